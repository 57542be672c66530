package com.LorreLio.potobase.utils.newsvg;

import com.caverock.androidsvg.SvgRect;

/**
 * A shape of an SVG layout, with its bounds in the layout's units.
 */
public abstract class SvgElement {

    private final SvgRect bounds;

    protected SvgElement(SvgRect bounds) {
        this.bounds = bounds;
    }

    public SvgRect getBounds() {
        return bounds;
    }
}
