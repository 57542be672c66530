/*
 * Holds a named 20-float colour matrix and builds the fixed list of preset filters. The
 * constructor keeps the given array itself, so later changes to that array show through, while
 * getMatrix hands out a copy.
 */
package com.LorreLio.potobase.entity;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * A colour filter: a name and a 4x5 colour matrix in ColorMatrix order (rows r, g, b, a; columns r,
 * g, b, a and an offset in 0..255).
 */
public class Filter2Proxy implements Serializable {

    private final String name;
    private final float[] matrix;

    public Filter2Proxy(String name, float[] matrix) {
        this.name = name;
        this.matrix = matrix;
    }

    public String getName() {
        return name;
    }

    public float[] getMatrix() {
        // Returns a copy, so a caller can blend the values in place without altering this filter.
        return matrix.clone();
    }

    /**
     * The filters the editor offers, in panel order.
     */
    public static List<Filter2Proxy> presets() {
        // Arrays.asList gives a fixed-size list, so add and remove throw, and each call builds new
        // filter objects. In Mono each colour row's weights sum to 1, so white (255, 255, 255)
        // stays 255. In Invert each channel becomes 255 minus itself, so 200 becomes 55.
        return Arrays.asList(
                new Filter2Proxy("Mono", new float[]{
                        0.299f, 0.587f, 0.114f, 0, 0,
                        0.299f, 0.587f, 0.114f, 0, 0,
                        0.299f, 0.587f, 0.114f, 0, 0,
                        0, 0, 0, 1, 0}),
                new Filter2Proxy("Sepia", new float[]{
                        0.393f, 0.769f, 0.189f, 0, 0,
                        0.349f, 0.686f, 0.168f, 0, 0,
                        0.272f, 0.534f, 0.131f, 0, 0,
                        0, 0, 0, 1, 0}),
                new Filter2Proxy("Cool", new float[]{
                        0.85f, 0, 0, 0, 0,
                        0, 1, 0, 0, 10,
                        0, 0, 1.15f, 0, 25,
                        0, 0, 0, 1, 0}),
                new Filter2Proxy("Warm", new float[]{
                        1.15f, 0, 0, 0, 20,
                        0, 1.05f, 0, 0, 5,
                        0, 0, 0.8f, 0, 0,
                        0, 0, 0, 1, 0}),
                new Filter2Proxy("Fade", new float[]{
                        0.75f, 0.1f, 0.1f, 0, 35,
                        0.1f, 0.75f, 0.1f, 0, 35,
                        0.1f, 0.1f, 0.75f, 0, 35,
                        0, 0, 0, 1, 0}),
                new Filter2Proxy("Invert", new float[]{
                        -1, 0, 0, 0, 255,
                        0, -1, 0, 0, 255,
                        0, 0, -1, 0, 255,
                        0, 0, 0, 1, 0}));
    }
}
