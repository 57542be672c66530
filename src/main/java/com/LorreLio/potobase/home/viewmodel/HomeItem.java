package com.LorreLio.potobase.home.viewmodel;

import com.LorreLio.potobase.shop.model.ResourceItem;

/**
 * One promo item of the server's home.json: a "package" (the VIP offer) or a "resource" (a store
 * material, in data).
 */
public class HomeItem {
    private String type;
    private String imageUrl;
    private ResourceItem data;

    public String getType() {
        return type;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public ResourceItem getData() {
        return data;
    }
}
