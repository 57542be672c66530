/*
 * Keeps the four adjust values of one confirmed step and replays them on a photo through the
 * shared BitmapProcessor.
 */
package com.LorreLio.potobase.editor.entity;

import android.graphics.Bitmap;

import com.LorreLio.potobase.utils.BitmapProcessor;

/**
 * Brightness, contrast, saturation and temperature, each 0..100 with 50 neutral.
 */
public class AdjustEditor extends Editor {

    private final int brightness;
    private final int contrast;
    private final int saturation;
    private final int temperature;

    public AdjustEditor(int brightness, int contrast, int saturation, int temperature) {
        this.brightness = brightness;
        this.contrast = contrast;
        this.saturation = saturation;
        this.temperature = temperature;
    }

    @Override
    public Bitmap apply(Bitmap source) {
        // This is the same processor call the adjust panel previews with, so a replay on the
        // full-size photo matches what the panel showed.
        return BitmapProcessor.getInstance().adjust(source, brightness, contrast, saturation, temperature);
    }
}
