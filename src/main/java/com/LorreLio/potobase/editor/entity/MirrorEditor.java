/*
 * Replays a confirmed mirror step by rebuilding its matrix and passing it, with the mirror type,
 * to BitmapProcessor.
 */
package com.LorreLio.potobase.editor.entity;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.LorreLio.potobase.utils.BitmapProcessor;
import com.LorreLio.potobase.widget.mirrorview.MirrorImageView;

/**
 * The kept side and the mirror matrix on unit coordinates, as its nine values.
 */
public class MirrorEditor extends Editor {

    private final MirrorImageView.MirrorType type;
    private final float[] values;

    public MirrorEditor(MirrorImageView.MirrorType type, float[] values) {
        this.type = type;
        this.values = values;
    }

    @Override
    public Bitmap apply(Bitmap source) {
        Matrix matrix = new Matrix();
        // The nine stored values must be in the order Matrix.setValues reads them.
        matrix.setValues(values);
        return BitmapProcessor.getInstance().process(source, type, matrix);
    }
}
