/*
 * Builds the text style panel and forwards each control change to the parent fragment, but only
 * when that parent implements OperationListener; otherwise changes are ignored. The checkboxes
 * report on every toggle and the alignment buttons report through onClick. The three sliders share
 * one listener that routes by view id. The inflated root is kept so onPanelHidden can reset its
 * scroll.
 */
package com.LorreLio.potobase.editor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.SeekBar;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseFragment;

import de.morrox.fontinator.utilities.TypefaceLoader;

/**
 * The text style panel: bold, capitals, alignment, and size, opacity and letter spacing sliders
 * (0..100; size 50 is the base size). Changes go to the parent fragment.
 */
public class OperationFragment extends BaseFragment {

    public enum Alignment {
        LEFT,
        CENTER,
        RIGHT
    }

    private OperationListener listener;
    private View view;

    public static OperationFragment newInstance(int index) {
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        OperationFragment fragment = new OperationFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resolved again on every view creation, so it follows whichever parent hosts the panel at
        // that time.
        listener = getParentFragment() instanceof OperationListener ? (OperationListener) getParentFragment() : null;
        view = inflater.inflate(R.layout.fragment_text_operation, container, false);
        ((CompoundButton) findView(view, R.id.check_bold)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null) {
                    listener.onBoldChanged(isChecked);
                }
            }
        });
        ((CompoundButton) findView(view, R.id.check_upper)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null) {
                    // Unchecking the box sends NONE, not the previous transform.
                    listener.onTransformChanged(isChecked ? TypefaceLoader.TRANSFORM.UPPERCASE : TypefaceLoader.TRANSFORM.NONE);
                }
            }
        });
        setClickListeners(findView(view, R.id.align_left), findView(view, R.id.align_center), findView(view, R.id.align_right));
        listen((SeekBar) findView(view, R.id.seek_text_size));
        listen((SeekBar) findView(view, R.id.seek_text_alpha));
        listen((SeekBar) findView(view, R.id.seek_text_spacing));
        return view;
    }

    private void listen(SeekBar seekBar) {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Drops progress changes made in code, so setting a slider programmatically does
                // not echo back to the parent.
                if (!fromUser || listener == null) {
                    return;
                }
                // Any bar other than size and alpha is treated as spacing; listen is attached to
                // only these three bars.
                if (seekBar.getId() == R.id.seek_text_size) {
                    // The raw 0..100 progress is passed as is, with no scaling here.
                    listener.onSizeChanged(progress);
                } else if (seekBar.getId() == R.id.seek_text_alpha) {
                    listener.onAlphaChanged(progress);
                } else {
                    listener.onSpacingChanged(progress);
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

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Any id other than align_left or align_right maps to CENTER.
            listener.onAlignmentChanged(v.getId() == R.id.align_left ? Alignment.LEFT
                    : v.getId() == R.id.align_right ? Alignment.RIGHT : Alignment.CENTER);
        }
    }

    /**
     * The panel was collapsed: the next opening shows its top.
     */
    public void onPanelHidden() {
        // view is null before onCreateView, so the instanceof check also makes an early call do
        // nothing.
        if (view instanceof ScrollView) {
            view.scrollTo(0, 0);
        }
    }

    public interface OperationListener {
        void onBoldChanged(boolean enable);

        void onTransformChanged(TypefaceLoader.TRANSFORM transform);

        void onAlignmentChanged(Alignment alignment);

        /**
         * No control in this panel calls onAngleChanged, but implementers must still provide it.
         */
        void onAngleChanged(float angle);

        void onSizeChanged(float sizeScale);

        void onAlphaChanged(float alpha);

        void onSpacingChanged(float spacing);
    }
}
