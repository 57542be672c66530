package com.LorreLio.potobase.postcard2.model;

/**
 * Where a poster component sits: its left and top edges and its size, in fractions of the
 * poster's width and height.
 */
public class PosterComponentBaseState {
    public float leftPercent;
    public float topPercent;
    public float widthPercent;
    public float heightPercent;
}
