package com.LorreLio.potobase.widget.hsvpicker;

/**
 * Hears a colour picker.
 */
public interface HsvColorListener {

    /**
     * The colour as it is being picked, alpha in the top byte.
     */
    void onColorChanged(int color, boolean isFinished);

    /**
     * The picker was closed; selected is true when the colour was confirmed.
     */
    void onColorSelected(boolean selected, int color);
}
