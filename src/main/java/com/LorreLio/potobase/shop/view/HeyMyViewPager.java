/*
 * Combines a DiscreteScrollView and an ExpandIndicatorView in a vertical layout inflated from
 * layout_heymyviewpager, and keeps the indicator tied to the scroll view's adapter and refreshes.
 */
package com.LorreLio.potobase.shop.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.widget.ExpandIndicatorView;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

public class HeyMyViewPager extends LinearLayout {

    private DiscreteScrollView scrollView;
    private ExpandIndicatorView indicator;

    public HeyMyViewPager(Context context) {
        super(context);
        initViews(context);
    }

    public HeyMyViewPager(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public HeyMyViewPager(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(21)
    public HeyMyViewPager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    /**
     * Every constructor ends here, so the layout is inflated and both children are looked up
     * whichever constructor is used.
     */
    private void initViews(Context context) {
        setOrientation(VERTICAL);
        inflate(context, R.layout.layout_heymyviewpager, this);
        scrollView = (DiscreteScrollView) findViewById(R.id.disscrollview);
        indicator = (ExpandIndicatorView) findViewById(R.id.expandindicatorview);
    }

    /**
     * The adapter goes in first, and then the indicator is linked to the scroll view that now
     * holds it.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        scrollView.setAdapter(adapter);
        indicator.setRecyclerView(scrollView);
    }

    /**
     * With no adapter only the indicator is redrawn; otherwise the data change is announced first
     * and the indicator is invalidated afterwards.
     */
    public void refresh() {
        if (scrollView.getAdapter() != null)
            scrollView.getAdapter().notifyDataSetChanged();
        indicator.invalidate();
    }
}
