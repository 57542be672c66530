/*
 * Retrofit GET endpoints returning JSON through RxJava Observables; getStatistic is sent with type
 * 1 when a session starts and 2 when it ends.
 */
package com.LorreLio.potobase.base;

import org.json.JSONObject;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface PushApi {
    @GET("user/statistic")
    Observable<JSONObject> getStatistic(@Query("type")int type, @Query("push_token") String token);

    @GET("user/getPush")
    Observable<JSONObject> getPush(@Query("type")int type, @Query("messageid") String messageid);
}
