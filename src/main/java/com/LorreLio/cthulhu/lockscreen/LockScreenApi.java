package com.LorreLio.cthulhu.lockscreen;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface LockScreenApi {
    /**
     * The lock-screen config for an install whose referrer source is from (0 when none).
     */
    @GET("lock/config")
    Observable<LockScreenResponse> fetchLockConfig(@Query("from") int from);
}
