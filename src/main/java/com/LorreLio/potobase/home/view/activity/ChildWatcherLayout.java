/*
 * RelativeLayout that reports each child added through addView and each child removed through
 * removeView to a ViewAddedListener, after the framework change is done. The listener starts as a
 * no-op, and setViewAddedListener swaps a null argument for another no-op, so the overrides call
 * it without null checks.
 */
package com.LorreLio.potobase.home.view.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class ChildWatcherLayout extends RelativeLayout {

    /**
     * Default no-op, so changes before any listener is set need no special case.
     */
    public ViewAddedListener viewAddedListener = new ViewAddedListener() {
        @Override
        public void onViewAdded(View child) {

        }

        @Override
        public void onViewRemoved(View child) {

        }
    };


    public ChildWatcherLayout(Context context) {
        super(context);
    }

    public ChildWatcherLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChildWatcherLayout(Context context, AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public ChildWatcherLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * Only removals through removeView(View) are reported; removeViewAt and removeAllViews do not
     * pass through here.
     */
    @Override
    public void removeView(View view) {
        super.removeView(view);
        viewAddedListener.onViewRemoved(view);
    }

    /**
     * ViewGroup's other addView overloads, including the one inflation uses, funnel into this
     * three-argument form, so they are all reported.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        viewAddedListener.onViewAdded(child);

    }


    public void setViewAddedListener(ViewAddedListener viewAddedListener) {
        if (null == viewAddedListener)
            this.viewAddedListener = new ViewAddedListener() {
                @Override
                public void onViewAdded(View child) {

                }

                @Override
                public void onViewRemoved(View child) {

                }
            };
        else
            this.viewAddedListener = viewAddedListener;
    }

    public interface ViewAddedListener {
        void onViewAdded(View child);
        void onViewRemoved(View view);

    }
}
