package com.LorreLio.potobase.widget.hsvpicker;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.SeekBar;

/**
 * Combines a hue bar and a saturation/value area, and takes alpha from a SeekBar it listens to.
 * Every change is reported as color with alpha in the top byte.
 */
public class HSVPicker extends FrameLayout implements SeekBar.OnSeekBarChangeListener, OnHueChangeListener, OnSVChangeListener {

    private SVPicker svPicker;
    private HuePicker huePicker;


    private HsvColorListener listener;

    private int color;
    private int alpha = 255;



    public HSVPicker(@NonNull Context context) {
        super(context);
        init(context);
    }


    public HSVPicker(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @TargetApi(21)
    public HSVPicker(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        huePicker = new HuePicker(context);
        huePicker.setOnHueChangeListener(this);

        svPicker = new SVPicker(context);
        svPicker.setOnSVChangeListener(this);

        LayoutParams hueParams = new LayoutParams(LayoutParams.MATCH_PARENT, HuePicker.viewHeight);
        huePicker.setLayoutParams(hueParams);

        LayoutParams svParams = new LayoutParams(LayoutParams.MATCH_PARENT, SVPicker.viewHeight);
        svParams.topMargin = (HuePicker.viewHeight + HuePicker.barHeight) / 2;
        svPicker.setLayoutParams(svParams);
        // huePicker is added last so it draws over svPicker.
        addView(svPicker);
        addView(huePicker);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // progress becomes the alpha byte, so the SeekBar range should be 0..255. Larger values
        // spill past bit 31.
        alpha = progress;
        notifyColorChanged();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onHueChanged(int hue, boolean fromUser) {
        // A hue change from code keeps the stored color, and only a user change replaces it with
        // the new hue at the saturation and value picked in svPicker. Its alpha is then
        // overwritten in notifyColorChanged.
        if (fromUser) {
            color = svPicker.updateHue(0xFF000000 | hue);
            notifyColorChanged();
        } else {
            notifyColorChanged();
        }


    }

    @Override
    public void onSVChanged(int rgb, boolean fromUser) {

        // The opaque result goes back to svPicker and becomes the color reported.
        color = 0xFF000000 | rgb;
        svPicker.updateColor(color, fromUser);
        notifyColorChanged();
    }

    public void setInitialColor(int color) {

        // The pickers take the color opaque, and alpha comes from the caller's top byte.
        this.color = 0xFF000000 | color;
        huePicker.setInitialColor(this.color);
        svPicker.setInitialColor(this.color);
        updateAlpha(color);
    }


    // applies the current alpha to the color and reports it
    private void notifyColorChanged() {
        // & binds tighter than |, so this is (color & 0x00FFFFFF) | (alpha << 24). For example,
        // 0xFF336699 with alpha 128 gives 0x80336699.
        color = color & 0x00FFFFFF | (alpha << 24);
        if (listener != null) {
            listener.onColorChanged(color, true);
        }
    }

    private void updateAlpha(int color) {
        alpha = (color & 0xff000000) >>> 24;
    }

    public void setSelectedColor(int color) {
        // Neither alpha nor the listener is touched here.
        color = 0xFF000000 | color;
        this.color = color;
        huePicker.setUpdateInitialColor(color);
        svPicker.setUpdateInitialColor(color);


    }

    public void setOnHSVChangeListener(HsvColorListener onHSVChangeListener) {
        listener = onHSVChangeListener;
    }
}
