package com.LorreLio.potobase.widget.recyclerview;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves the same space on every side of each item, so neighbours sit two spaces apart.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    /**
     * @param space in pixels
     */
    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    /**
     * @param spaceDp in dp, turned into pixels for context's display
     */
    public SpaceItemDecoration(Context context, int spaceDp) {
        this(Math.round(spaceDp * context.getResources().getDisplayMetrics().density));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(space, space, space, space);
    }
}
