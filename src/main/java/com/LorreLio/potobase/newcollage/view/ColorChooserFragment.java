/*
 * Builds the colour panel in code: twelve palette circles, then a rainbow circle, in the swatch
 * row, plus an opacity slider. The current colour starts from the color argument and changes only
 * through pick, which re-marks the swatches and reports to the HsvColorListener. The rainbow
 * circle sends that current colour to the CollageListener as the full picker's start. Both
 * listeners are found in onAttach and may be null, in which case the matching action does nothing.
 */
package com.LorreLio.potobase.newcollage.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseFragment;
import com.LorreLio.potobase.utils.AppSession;
import com.LorreLio.potobase.utils.display.DensityUtils;
import com.LorreLio.potobase.widget.hsvpicker.HsvColorListener;

/**
 * A row of colour swatches, a last swatch that asks for the full colour picker, and an opacity
 * slider (0..100). A swatch's colour goes out as a picker colour (HsvColorListener), the picker
 * request and the opacity to the CollageListener; each listener is the parent fragment, else the
 * activity. The colour picked last is kept in AppSession when the panel is hidden.
 */
public class ColorChooserFragment extends BaseFragment {

    private static final int[] PALETTE = {0xFFFFFFFF, 0xFF000000, 0xFF9E9E9E, 0xFFF44336, 0xFFFF9800,
            0xFFFFEB3B, 0xFF4CAF50, 0xFF00BCD4, 0xFF2196F3, 0xFF3F51B5, 0xFF9C27B0, 0xFFE91E63};

    /**
     * Set in onAttach from the parent fragment when it implements the interface, else from the
     * activity; null if neither does.
     */
    private CollageListener listener;
    private HsvColorListener colorListener;
    /**
     * The colour shown as picked; it starts from the argument and is what the picker request and
     * onPanelHidden use.
     */
    private int color;
    private LinearLayout swatches;

    public static ColorChooserFragment newInstance(int color, String from) {
        Bundle bundle = new Bundle();
        bundle.putInt("color", color);
        bundle.putString("from", from);
        ColorChooserFragment fragment = new ColorChooserFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The two listeners are looked up independently, so the colour listener and the
        // CollageListener can be different objects.
        if (getParentFragment() instanceof CollageListener) {
            listener = (CollageListener) getParentFragment();
        } else if (context instanceof CollageListener) {
            listener = (CollageListener) context;
        }
        if (getParentFragment() instanceof HsvColorListener) {
            colorListener = (HsvColorListener) getParentFragment();
        } else if (context instanceof HsvColorListener) {
            colorListener = (HsvColorListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_color_chooser, container, false);
        color = getArguments().getInt("color");
        swatches = findView(view, R.id.layout_swatches);
        int size = DensityUtils.dpToPx(32);
        // Palette circles are added first, so child i is PALETTE[i]; markSelected depends on that
        // order.
        for (final int swatch : PALETTE) {
            View item = new View(getActivity());
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(swatch);
            circle.setStroke(DensityUtils.dpToPx(1), 0xFF9E9E9E);
            item.setBackground(circle);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // A quarter of the size on every side, 8dp around a 32dp circle, leaves room for the
            // picked swatch's 1.25 scale.
            params.setMargins(size / 4, size / 4, size / 4, size / 4);
            swatches.addView(item, params);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pick(swatch);
                }
            });
        }
        // The rainbow circle sits after the palette, at index PALETTE.length, so markSelected
        // never marks it.
        View custom = new View(getActivity());
        GradientDrawable rainbow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF});
        rainbow.setShape(GradientDrawable.OVAL);
        custom.setBackground(rainbow);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.setMargins(size / 4, size / 4, size / 4, size / 4);
        swatches.addView(custom, params);
        custom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onColorChosen(color);
                }
            }
        });
        markSelected();
        ((SeekBar) findView(view, R.id.seek_opacity)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only moves made by the user are sent, so setting the progress in code sends
                // nothing.
                if (fromUser && listener != null) {
                    listener.onOpacityChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return view;
    }

    private void pick(int swatch) {
        color = swatch;
        markSelected();
        if (colorListener != null) {
            // The flag is true for every swatch tap; what it means is up to the listener.
            colorListener.onColorChanged(swatch, true);
        }
    }

    private void markSelected() {
        for (int i = 0; i < PALETTE.length; i++) {
            // A colour not in the palette, such as one from the full picker, leaves no swatch
            // marked; the marked swatch is also scaled to 1.25.
            swatches.getChildAt(i).setSelected(PALETTE[i] == color);
            swatches.getChildAt(i).setScaleX(PALETTE[i] == color ? 1.25f : 1f);
            swatches.getChildAt(i).setScaleY(PALETTE[i] == color ? 1.25f : 1f);
        }
    }

    /**
     * Saves the current colour in AppSession for later reads.
     */
    public void onPanelHidden() {
        AppSession.getInstance().setSelectedColor(color);
    }

    public interface CollageListener {
        /**
         * The full colour picker is asked for, starting from color.
         */
        void onColorChosen(int color);

        void onOpacityChanged(int opacity);
    }
}
