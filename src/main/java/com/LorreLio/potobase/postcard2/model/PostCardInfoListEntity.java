package com.LorreLio.potobase.postcard2.model;

import java.util.List;

/**
 * Gson model of one page of the poster catalogue, the data of a poster/list reply:
 * {"list":[row, ...]}, each row a PostCardInfoEntity.
 */
public class PostCardInfoListEntity {
    public List<PostCardInfoEntity> list;
}
