package com.LorreLio.potobase.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.LorreLio.potobase.widget.stickertext.StickerEditText;

/**
 * Text styling shared by the text panel and the text sticker.
 */
public class TextViewUtils {

    private static final TextViewUtils instance = new TextViewUtils();
    private static final int SHADOW_COLOR = 0x80000000;

    public static TextViewUtils getInstance() {
        return instance;
    }

    /**
     * offset is added to the base size: -0.25 gives three quarters of it.
     */
    public void applyTextScale(StickerEditText view, float offset) {
        view.setScale(1f + offset);
    }

    /**
     * Letter spacing in ems.
     */
    public void applyLetterSpacing(TextView view, float spacing) {
        view.setLetterSpacing(spacing);
    }

    /**
     * Colours a text, or the texts and icons inside a group.
     */
    public void applyColor(View view, int color) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof ImageView) {
            ((ImageView) view).setColorFilter(color);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                applyColor(((ViewGroup) view).getChildAt(i), color);
            }
        }
    }

    /**
     * A soft shadow offset down and right by scale times the text size; 0 removes it.
     */
    public void applyShadowDistanceScale(StickerEditText view, float scale) {
        view.setShadowDistanceScale(scale);
        float distance = scale * view.getTextSize();
        view.setShadowLayer(scale == 0 ? 0 : Math.max(1f, distance), distance, distance, SHADOW_COLOR);
    }

    /**
     * Extra space between lines as a share of the line height.
     */
    public void applyVerticalSpacing(TextView view, float spacing) {
        view.setLineSpacing(0, 1f + spacing);
    }

    public static int getHorizontalPadding(TextView view) {
        return view.getTotalPaddingLeft() + view.getTotalPaddingRight();
    }
}
