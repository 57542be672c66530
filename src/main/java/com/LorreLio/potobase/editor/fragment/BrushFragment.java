/*
 * Turns taps on the effect, undo and redo buttons, and user moves of two sliders, into operation
 * codes with a pixel value, all sent to one listener. A blur flag remembers whether the blur
 * effect is picked, which decides whether the second slider reports a grid size or a blur radius.
 * reset() puts the effect and sliders back to their defaults without reporting them.
 * updateRedoUndo lets the host enable the undo and redo buttons from its stroke history.
 */
package com.LorreLio.potobase.editor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseFragment;
import com.LorreLio.potobase.utils.display.DensityUtils;

/**
 * The brush panel. It reports operations: 0 stroke width, 1 grid block size, 2 blur radius (all in
 * pixels), 3 undo, 4 redo, 5 grid, 6 blur, 7 eraser. The second slider sets the block size or the
 * blur radius, as the effect picked.
 */
public class BrushFragment extends BaseFragment {

    public static final int OP_WIDTH = 0, OP_GRID = 1, OP_BLUR_RADIUS = 2, OP_UNDO = 3, OP_REDO = 4,
            OP_EFFECT_GRID = 5, OP_EFFECT_BLUR = 6, OP_EFFECT_ERASER = 7;
    /**
     * Defaults are in dp. The sliders hold dp minus 4, since a slider at 0 means 4 dp.
     */
    private static final int DEFAULT_WIDTH_DP = 24, DEFAULT_EFFECT_DP = 12;

    private BrushValueListener valueListener;
    private View view;
    private boolean blur;

    public static BrushFragment newInstance(int index) {
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        BrushFragment fragment = new BrushFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_edit_brush, container, false);
        setClickListeners(findView(view, R.id.brush_grid), findView(view, R.id.brush_blur),
                findView(view, R.id.brush_eraser), findView(view, R.id.brush_undo), findView(view, R.id.brush_redo));
        listen((SeekBar) findView(view, R.id.seek_brush_width), true);
        listen((SeekBar) findView(view, R.id.seek_brush_effect), false);
        // Sets the controls to their defaults now that the views exist.
        reset();
        return view;
    }

    private void listen(SeekBar seekBar, final boolean width) {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Slider progress p sends dpToPx(p + 4), so the smallest size is 4 dp; for
                    // example, the default width progress 20 sends 24 dp in pixels. Moves made
                    // from code are not sent.
                    send(width ? OP_WIDTH : (blur ? OP_BLUR_RADIUS : OP_GRID), DensityUtils.dpToPx(progress + 4));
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

    public void setValueListener(BrushValueListener valueListener) {
        this.valueListener = valueListener;
    }

    /**
     * Grid picked, sliders at the brush's defaults, nothing to undo or redo.
     */
    public void reset() {
        // Before onCreateView there are no views to set; onCreateView calls this once the view is
        // made.
        if (view != null) {
            blur = false;
            markEffect(R.id.brush_grid);
            ((SeekBar) findView(view, R.id.seek_brush_width)).setProgress(DEFAULT_WIDTH_DP - 4);
            ((SeekBar) findView(view, R.id.seek_brush_effect)).setProgress(DEFAULT_EFFECT_DP - 4);
            // Nothing has been drawn yet after a reset, so neither undo nor redo is offered.
            updateRedoUndo(false, false);
        }
    }

    public void updateRedoUndo(boolean hasUndoPaths, boolean hasRedoPaths) {
        if (view != null) {
            findView(view, R.id.brush_undo).setEnabled(hasUndoPaths);
            findView(view, R.id.brush_redo).setEnabled(hasRedoPaths);
        }
    }

    private void markEffect(int id) {
        for (int effect : new int[]{R.id.brush_grid, R.id.brush_blur, R.id.brush_eraser}) {
            findView(view, effect).setSelected(effect == id);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.brush_grid:
            case R.id.brush_blur:
            case R.id.brush_eraser:
                // The eraser also clears blur, so with the eraser picked the second slider reports
                // OP_GRID.
                blur = v.getId() == R.id.brush_blur;
                markEffect(v.getId());
                // Effect picks carry no number, so the value is 0.
                send(v.getId() == R.id.brush_grid ? OP_EFFECT_GRID : (blur ? OP_EFFECT_BLUR : OP_EFFECT_ERASER), 0);
                break;
            case R.id.brush_undo:
                send(OP_UNDO, 0);
                break;
            case R.id.brush_redo:
                send(OP_REDO, 0);
                break;
        }
    }

    private void send(int operation, int value) {
        if (valueListener != null) {
            valueListener.onBrushValueChanged(operation, value);
        }
    }

    public interface BrushValueListener {
        void onBrushValueChanged(int operation, int value);
    }
}
