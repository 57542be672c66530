package com.LorreLio.potobase.utils.newsvg;

/**
 * A layout of photo cells: its size in layout units and its shapes in drawing order.
 */
public class SvgLayout {

    private final float[] size;
    private final SvgElement[] elements;

    public SvgLayout(float width, float height, SvgElement[] elements) {
        this.size = new float[]{width, height};
        this.elements = elements;
    }

    /** {width, height} in layout units. */
    public float[] getSize() {
        return size;
    }

    public SvgElement[] getElements() {
        return elements;
    }
}
