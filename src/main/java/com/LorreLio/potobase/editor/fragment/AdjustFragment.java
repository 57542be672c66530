/*
 * Holds the four adjust values in one array that outlives the panel's views and restores the
 * sliders from it when the view is made. User slider moves go to the listener as an index and a
 * value. The host passes values back through previewAdjust, which redraws the photo from a base
 * bitmap captured on the first preview, so moves never stack on an already adjusted image. reset()
 * returns all values to 50 and drops the base, and the getters hand the final values to whoever
 * builds the step.
 */
package com.LorreLio.potobase.editor.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseFragment;
import com.LorreLio.potobase.utils.BitmapProcessor;

/**
 * The adjust panel: brightness, contrast, saturation and temperature sliders, 0..100 with 50 at
 * the middle leaving the photo as it is.
 */
public class AdjustFragment extends BaseFragment {

    /**
     * Indexes into values, and also the adjust codes sent to the listener.
     */
    public static final int BRIGHTNESS = 0, CONTRAST = 1, SATURATION = 2, TEMPERATURE = 3;
    private static final int NEUTRAL = 50;

    private final int[] values = {NEUTRAL, NEUTRAL, NEUTRAL, NEUTRAL};
    private final SeekBar[] seekBars = new SeekBar[4];
    private AdjustValueListener valueListener;
    /**
     * The photo as it was when the first preview since reset() started.
     */
    private Bitmap base;

    public static AdjustFragment newInstance(int index) {
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        AdjustFragment fragment = new AdjustFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_adjust, container, false);
        int[] ids = {R.id.seek_brightness, R.id.seek_contrast, R.id.seek_saturation, R.id.seek_temperature};
        for (int i = 0; i < ids.length; i++) {
            final int adjust = i;
            seekBars[i] = findView(view, ids[i]);
            // Restores values kept from before the view was recreated.
            seekBars[i].setProgress(values[i]);
            seekBars[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user moves are reported, so the setProgress calls here and in reset()
                    // send nothing.
                    if (fromUser && valueListener != null) {
                        valueListener.onAdjustValueChanged(adjust, progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }
        return view;
    }

    public void setValueListener(AdjustValueListener valueListener) {
        this.valueListener = valueListener;
    }

    /**
     * Sliders back to the middle; the next preview starts from the photo then on screen.
     */
    public void reset() {
        for (int i = 0; i < values.length; i++) {
            values[i] = NEUTRAL;
            // The sliders exist only after onCreateView; before that, only the values change.
            if (seekBars[i] != null) {
                seekBars[i].setProgress(NEUTRAL);
            }
        }
        base = null;
    }

    /**
     * Sets one value and shows the photo with all four in the target.
     */
    public void previewAdjust(ImageView target, int adjust, int value) {
        values[adjust] = value;
        // The base is taken once, from the photo then shown, and later previews start from it. For
        // example, brightness 70 then 60 both apply to the same base, rather than 60 on top of 70.
        if (base == null && target.getDrawable() instanceof BitmapDrawable) {
            base = ((BitmapDrawable) target.getDrawable()).getBitmap();
        }
        // With no bitmap on screen, the value is kept but nothing is drawn.
        if (base != null) {
            target.setImageBitmap(BitmapProcessor.getInstance().adjust(base, values[BRIGHTNESS],
                    values[CONTRAST], values[SATURATION], values[TEMPERATURE]));
        }
    }

    public int getBrightness() {
        return values[BRIGHTNESS];
    }

    public int getContrast() {
        return values[CONTRAST];
    }

    public int getSaturation() {
        return values[SATURATION];
    }

    public int getTemperature() {
        return values[TEMPERATURE];
    }

    public interface AdjustValueListener {
        void onAdjustValueChanged(int adjust, int value);
    }
}
