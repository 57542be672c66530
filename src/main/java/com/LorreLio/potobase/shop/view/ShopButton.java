package com.LorreLio.potobase.shop.view;

import android.content.Context;
import android.support.annotation.StringRes;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * The store's action button: a centred title that says what a tap will do.
 */
public class ShopButton extends AppCompatTextView {

    public ShopButton(Context context) {
        this(context, null);
    }

    public ShopButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setTitle(@StringRes int resId) {
        setText(resId);
    }
}
