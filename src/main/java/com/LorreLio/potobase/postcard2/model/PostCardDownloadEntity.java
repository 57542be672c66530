/*
 * Plain data holder pairing a postcard id with a deleted string.
 */
package com.LorreLio.potobase.postcard2.model;

public class PostCardDownloadEntity {

    public int id;
    public String deleted;

}
