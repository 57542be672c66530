/*
 * RelativeLayout that stays VISIBLE to the framework, and so keeps its layout space, while it
 * tracks the requested visibility itself. While hidden, it intercepts every touch meant for its
 * children and then declines to handle it, so the touch passes on to the views behind it.
 */
package com.LorreLio.potobase.home.view.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class InvisibleVisibleViewGroup extends RelativeLayout {
    private boolean visible = true;

    public InvisibleVisibleViewGroup(Context context) {
        super(context);
    }

    public InvisibleVisibleViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InvisibleVisibleViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public InvisibleVisibleViewGroup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // 始终保持 VISIBLE，隐藏时只把透明度置 0 并禁用点击
    @Override
    public void setVisibility(int visibility) {
        // INVISIBLE and GONE both count as hidden. Showing again re-enables clicks but leaves
        // alpha at 0, so the caller has to restore alpha.
        super.setVisibility(View.VISIBLE);
        this.visible = visibility == View.VISIBLE;
        if (!visible) {
            setAlpha(0f);
            this.setClickable(false);
            this.setEnabled(false);
        } else {
            this.setClickable(true);
            this.setEnabled(true);
        }
    }

    /**
     * Returns only the tracked flag, without the ancestor checks of the framework version.
     */
    @Override
    public boolean isShown() {
        return visible;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!visible) return true;
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (!visible) return false;
        return super.onTouchEvent(event);
    }
}
