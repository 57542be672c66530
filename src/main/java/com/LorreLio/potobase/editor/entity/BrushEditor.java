package com.LorreLio.potobase.editor.entity;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;

import com.LorreLio.potobase.widget.mosaic.MosaicView;

import java.util.ArrayList;
import java.util.List;

/**
 * The brush strokes in the coordinates of the canvas they were drawn on, and that canvas's size.
 * Each stroke keeps its own effect and widths, so the paints add nothing to keep.
 */
public class BrushEditor extends Editor {

    private final int canvasWidth;
    private final int canvasLeft;
    private final int canvasTop;
    private final ArrayList<MosaicView.MosaicPath> paths;

    public BrushEditor(Paint pathPaint, Paint mosaicPaint, Rect canvasRect, List<MosaicView.MosaicPath> paths) {
        canvasWidth = canvasRect.width();
        canvasLeft = canvasRect.left;
        canvasTop = canvasRect.top;
        this.paths = new ArrayList<>(paths);
    }

    @Override
    public Bitmap apply(Bitmap source) {
        return MosaicView.render(source, paths, canvasLeft, canvasTop,
                (float) source.getWidth() / canvasWidth);
    }
}
