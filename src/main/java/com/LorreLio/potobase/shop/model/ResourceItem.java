package com.LorreLio.potobase.shop.model;

/**
 * A store material (a sticker or font bundle) as the server lists it: binaryData is its package's
 * URL, isVip 1 for a Plus-only bundle; path is set once its package is on disk.
 */
public class ResourceItem {
    public int id;
    public String name;
    public String type;
    public String imageUrl;
    public String path;
    public String binaryData;
    public int ver;
    public int isVip;

    public int realmGet$id() {
        return id;
    }
}
