package com.LorreLio.potobase.guide;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.LorreLio.potobase.R;

/**
 * A one-line tip shown next to a control. A tap outside dismisses it; what a tap on the tip does
 * is set with setClickListener.
 */
public class GuidePopup extends PopupWindow {

    /** Shows the tip below the control. */
    public static final int BELOW = 1;
    /** Shows the tip above the control. */
    public static final int ABOVE = 2;

    private final TextView textView;
    private int direction = BELOW;

    public GuidePopup(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_guide, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView = getContentView().findViewById(R.id.guide_text);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }

    public void setClickListener(View.OnClickListener listener) {
        getContentView().setOnClickListener(listener);
    }

    /**
     * BELOW or ABOVE.
     */
    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setText(String text) {
        textView.setText(text);
    }

    /**
     * Centres the tip on rect (in window coordinates, as from getGlobalVisibleRect), on the side
     * setDirection chose, kept inside the window's left edge.
     */
    public void show(View anchor, Rect rect) {
        View content = getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int x = Math.max(0, rect.centerX() - content.getMeasuredWidth() / 2);
        int y = direction == ABOVE ? rect.top - content.getMeasuredHeight() : rect.bottom;
        showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }
}
