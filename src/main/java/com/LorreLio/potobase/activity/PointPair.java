package com.LorreLio.potobase.activity;

import android.graphics.Point;

/**
 * A bus event with the start and end points of a screen's enter animation.
 */
public class PointPair {

    public final Point startPoint;
    public final Point endPoint;

    public PointPair(Point startPoint, Point endPoint) {
        this.startPoint = startPoint;
        this.endPoint = endPoint;
    }
}
