package com.LorreLio.potobase.shop.data;

import com.LorreLio.potobase.shop.model.ResourceItem;

/**
 * The material a store row's action is about.
 */
public class StoreItemData {
    public ResourceItem item;
}
