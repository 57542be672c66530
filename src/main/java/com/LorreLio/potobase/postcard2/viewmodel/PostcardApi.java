package com.LorreLio.potobase.postcard2.viewmodel;

import com.LorreLio.potobase.postcard2.model.PostCardInfoListEntity;
import com.LorreLio.potobase.utils.apimanager.RESTfulFactory;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface PostcardApi {
    /**
     * One page (from 1) of the catalogue rows an app of versionCode may show.
     */
    @GET("poster/list")
    Observable<RESTfulFactory.Reply<PostCardInfoListEntity>> getPostCardList(@Query("page") int page, @Query("size") int size, @Query("versionCode") int versionCode);

    /**
     * As getPostCardList, counting only the rows under tag.
     */
    @GET("poster/listByTag")
    Observable<RESTfulFactory.Reply<PostCardInfoListEntity>> getPostCardListByTag(@Query("page") int page, @Query("size") int size, @Query("versionCode") int versionCode, @Query("tag") String tag);

    /**
     * The catalogue's tags an app of versionCode may show, in catalogue order; the local
     * Downloaded tab is not among them.
     */
    @GET("poster/tags")
    Observable<RESTfulFactory.Reply<List<String>>> getPosterTags(@Query("versionCode") int versionCode);
}
