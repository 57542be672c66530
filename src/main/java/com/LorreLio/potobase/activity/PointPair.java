package com.LorreLio.potobase.activity;

import android.graphics.Point;

/**
 * Posted with the two points a cover animates between when one screen hands over to the next.
 */
public class PointPair {
    public Point startPoint;
    public Point endPoint;

}
