package com.LorreLio.potobase.postcard2.view;

import android.content.Context;
import android.graphics.Canvas;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.ResourceUtil;
import com.LorreLio.potobase.newcollage.view.widget.emperor.PrinceView;

/**
 * A poster's photo cell: until it has a photo it is tinted, so the user sees where photos go.
 */
public class PosterPrinceView extends PrinceView {

    public PosterPrinceView(Context context) {
        super(context);
    }

    @Override
    protected void drawEmpty(Canvas canvas) {
        canvas.drawColor(ResourceUtil.getColor2(R.color.poster_cell_empty));
    }
}
