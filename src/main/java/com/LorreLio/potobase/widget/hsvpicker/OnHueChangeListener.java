package com.LorreLio.potobase.widget.hsvpicker;

public interface OnHueChangeListener {

    /**
     * hue is the opaque RGB colour of the hue at full saturation and value.
     */
    void onHueChanged(int hue, boolean fromUser);
}
