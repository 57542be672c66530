/*
 * A RelativeLayout that inflates a tip layout holding a text view and an icon, then lets callers
 * switch between a light and a dark look. Every constructor runs init, which inflates the layout
 * into this view and looks up both children. setType relies on the ids text_tip and icon being
 * present in that layout, since otherwise findViewById leaves the fields null.
 */
package com.LorreLio.potobase.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.LorreLio.potobase.R;

public class NetworkErrorTipView extends RelativeLayout {

    public static final int LIGHT_TYPE = 0;
    public static final int DARK_TYPE = 1;

    private TextView tipView;
    private ImageView iconView;

    public NetworkErrorTipView(Context context) {
        super(context);
        init(context);
    }

    public NetworkErrorTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NetworkErrorTipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @TargetApi(21)
    public NetworkErrorTipView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context);
    }

    /**
     * 设置外观类型
     */
    public void setType(int type) {
        // LIGHT_TYPE uses a black icon, translucent black text and no background. DARK_TYPE uses a
        // white icon, white text and a translucent black background. Any other value changes
        // nothing.
        switch (type) {
            case LIGHT_TYPE:
                iconView.setImageResource(R.drawable.icon_refresh_black);
                tipView.setTextColor(Color.parseColor("#80000000"));
                setBackgroundColor(Color.TRANSPARENT);

                break;
            case DARK_TYPE:
                iconView.setImageResource(R.drawable.icon_refresh_white);
                tipView.setTextColor(Color.WHITE);
                setBackgroundColor(Color.parseColor("#99000000"));
                break;
        }
    }

    protected void init(Context context) {
        // The layout is attached as children of this view, so the findViewById calls below search
        // inside it.
        View view = inflate(context, R.layout.view_net_error_tip, this);
        tipView = (TextView) findViewById(R.id.text_tip);
        iconView = (ImageView) findViewById(R.id.icon);
    }
}
