/*
 * Sits between an HSVPicker and whoever hosts the panel, passing each colour change through while
 * remembering the latest colour. When the done button is pressed, that colour goes out as the
 * selected one. The opacity slider drives the picker directly, and the panel only resets it
 * whenever a colour is shown.
 */
package com.LorreLio.potobase.widget.hsvpicker;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseFragment;

/**
 * The custom colour panel: an HSVPicker with an opacity slider and a done button. The colour goes
 * to the parent fragment, else the activity, as it changes and once more when done.
 */
public class HsvPickerFragment extends BaseFragment implements HsvColorListener {

    private HsvColorListener listener;
    private HSVPicker picker;
    private SeekBar alphaBar;
    private int color;

    public static HsvPickerFragment newInstance(int color) {
        Bundle bundle = new Bundle();
        bundle.putInt("color", color);
        HsvPickerFragment fragment = new HsvPickerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment is checked first, so a hosting fragment takes the callbacks even
        // when its activity also listens.
        if (getParentFragment() instanceof HsvColorListener) {
            listener = (HsvColorListener) getParentFragment();
        } else if (context instanceof HsvColorListener) {
            listener = (HsvColorListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hsv_picker, container, false);
        picker = findView(view, R.id.hsv_picker);
        alphaBar = findView(view, R.id.seek_hsv_alpha);
        // The picker itself handles the slider's changes; this class never reads the slider's
        // progress.
        alphaBar.setOnSeekBarChangeListener(picker);
        picker.setOnHSVChangeListener(this);
        // The colour from newInstance is shown once the views exist. A setColor call made before
        // this only stores the colour, which this line then replaces.
        setColor(getArguments().getInt("color"));
        setClickListeners(findView(view, R.id.btn_hsv_done));
        return view;
    }

    /**
     * Shows the colour, opaque, with the slider at full opacity.
     */
    public void setColor(int color) {
        // The alpha byte is forced to full; for example, 0x00336699 becomes 0xFF336699.
        this.color = 0xFF000000 | color;
        if (picker != null) {
            picker.setInitialColor(this.color);
            alphaBar.setProgress(255);
        }
    }

    @Override
    public void onColorChanged(int color, boolean isFinished) {
        // Storing the colour here lets the done button report the latest colour the picker sent.
        this.color = color;
        if (listener != null) {
            listener.onColorChanged(color, isFinished);
        }
    }

    @Override
    public void onColorSelected(boolean selected, int color) {
        if (listener != null) {
            listener.onColorSelected(selected, color);
        }
    }

    @Override
    public void onClick(View v) {
        // The only view given to setClickListeners is the done button, so any click confirms the
        // latest colour.
        onColorSelected(true, color);
    }
}
