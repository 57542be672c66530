package com.LorreLio.potobase.postcard2.viewmodel;

import com.LorreLio.potobase.postcard2.model.PostCardDownloadEntity;
import com.LorreLio.potobase.utils.apimanager.RESTfulFactory;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface PostApi {
    /**
     * ids is the stored JSON of a tag's id list, {"title":...,"ids":[...]}. The reply lists each id
     * with deleted "1" when the catalogue no longer has it, else "0".
     */
    @GET("poster/queryDownloaded")
    Observable<RESTfulFactory.Reply<List<PostCardDownloadEntity>>> queryDownloaded(@Query("ids") String ids);
}
