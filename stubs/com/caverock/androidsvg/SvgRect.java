package com.caverock.androidsvg;

/**
 * Stand-in for the SVG library's {@code SvgRect}: a rectangle in layout units, given by its four
 * edges.
 */
public class SvgRect {

    private final float left, top, right, bottom;

    public SvgRect(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getRight() {
        return right;
    }

    public float getBottom() {
        return bottom;
    }
}
