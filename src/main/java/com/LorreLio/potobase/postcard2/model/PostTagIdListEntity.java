package com.LorreLio.potobase.postcard2.model;

import java.util.List;

/**
 * The ids listed under one poster tag, stored as JSON {"title":TAG,"ids":[...]}; this JSON is
 * also what PostApi.queryDownloaded sends.
 */
public class PostTagIdListEntity {
    private String title;
    private List<Integer> ids;

    public PostTagIdListEntity(String title, List<Integer> ids) {
        this.title = title;
        this.ids = ids;
    }

    public List<Integer> getIds() {
        return ids;
    }
}
