package com.LorreLio.potobase.widget.pieceview;

/**
 * One straight edge ("staff") of the photo cells in a layout, in fractions of the layout's size.
 * Orientation 0 is an upright edge (left or right of a cell) at an x fraction spanning a range of
 * y; orientation 1 is a level edge (top or bottom) at a y fraction spanning a range of x. The
 * origin is where the layout puts it; the current position is where the user has dragged it.
 */
public class StaffEntity {

    /** The layout's four borders; they never move. */
    public static final StaffEntity LEFT = new StaffEntity(0, 0, 0, 1);
    public static final StaffEntity TOP = new StaffEntity(1, 0, 0, 1);
    public static final StaffEntity RIGHT = new StaffEntity(0, 1, 0, 1);
    public static final StaffEntity BOTTOM = new StaffEntity(1, 1, 0, 1);

    private final int orientation;
    private final float originPer;
    private float currentPer;
    private float spanStartPer;
    private float spanEndPer;

    public StaffEntity(int orientation, float originPer, float spanStartPer, float spanEndPer) {
        this.orientation = orientation;
        this.originPer = originPer;
        this.currentPer = originPer;
        this.spanStartPer = spanStartPer;
        this.spanEndPer = spanEndPer;
    }

    public int getOrientation() {
        return orientation;
    }

    public float getOriginPer() {
        return originPer;
    }

    public float getCurrentPer() {
        return currentPer;
    }

    public void setCurrentPer(float currentPer) {
        this.currentPer = currentPer;
    }

    public float getSpanStartPer() {
        return spanStartPer;
    }

    public void setSpanStartPer(float spanStartPer) {
        this.spanStartPer = spanStartPer;
    }

    public float getSpanEndPer() {
        return spanEndPer;
    }

    public void setSpanEndPer(float spanEndPer) {
        this.spanEndPer = spanEndPer;
    }

    @Override
    public String toString() {
        return "Staff{" + orientation + " at " + currentPer + ", " + spanStartPer + ".." + spanEndPer + '}';
    }
}
