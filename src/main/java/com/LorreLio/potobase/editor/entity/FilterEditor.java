package com.LorreLio.potobase.editor.entity;

import android.graphics.Bitmap;

import com.LorreLio.potobase.editor.utils.FilterApplier;
import com.LorreLio.potobase.entity.Filter2Proxy;

/**
 * A filter at a strength from 0 to 1; a null filter leaves the photo as it is.
 */
public class FilterEditor extends Editor {

    private final Filter2Proxy filter;
    private final float strength;

    public FilterEditor(Filter2Proxy filter, float strength) {
        this.filter = filter;
        this.strength = strength;
    }

    @Override
    public Bitmap apply(Bitmap source) {
        return FilterApplier.applyFilter(source, filter, strength);
    }
}
