package com.LorreLio.potobase.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that reports how far its content has scrolled, in pixels. Row heights are noted as
 * rows pass by, so the distance counts the rows above the first visible one.
 */
public class OnScrollListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * onScroll gets the distance scrolled; onScrollOffsetChanged gets the matching top of the
     * list's first row (0 at rest, negative once scrolled), where a view laid over that row goes.
     */
    public interface OnScrollListListener {
        void onScroll(int scrollY);

        default void onScrollOffsetChanged(int yOffset) {
        }
    }

    private final SparseIntArray rowHeights = new SparseIntArray();
    private OnScrollListListener listener;
    private int lastScrollY;

    public OnScrollListView(Context context) {
        super(context);
        super.setOnScrollListener(this);
    }

    public OnScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public void setOnScrollerListener(OnScrollListListener listener) {
        this.listener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (getChildCount() == 0) return;
        for (int i = 0; i < getChildCount(); i++) {
            rowHeights.put(firstVisibleItem + i, getChildAt(i).getHeight());
        }
        View first = getChildAt(0);
        int scrollY = -first.getTop();
        for (int i = 0; i < firstVisibleItem; i++) {
            scrollY += rowHeights.get(i);
        }
        if (scrollY == lastScrollY) return;
        lastScrollY = scrollY;
        if (listener != null) {
            listener.onScroll(scrollY);
            listener.onScrollOffsetChanged(-scrollY);
        }
    }
}
