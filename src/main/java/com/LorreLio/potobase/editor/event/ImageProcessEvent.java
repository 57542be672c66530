package com.LorreLio.potobase.editor.event;

/**
 * Turns and flips the photo on screen: values are the angle in degrees, then the x and y scale
 * (-1 flips), applied in that order.
 */
public class ImageProcessEvent extends ImageStatusEvent {

    private final float[] values;

    public ImageProcessEvent(float angle, float scaleX, float scaleY) {
        values = new float[]{angle, scaleX, scaleY};
    }

    public float[] getValues() {
        return values.clone();
    }
}
