package com.LorreLio.potobase.widget.hsvpicker;

public interface OnSVChangeListener {

    /**
     * rgb is the colour at the touched saturation and value of the picker's hue.
     */
    void onSVChanged(int rgb, boolean fromUser);
}
