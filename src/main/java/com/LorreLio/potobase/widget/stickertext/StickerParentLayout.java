package com.LorreLio.potobase.widget.stickertext;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.LorreLio.potobase.entity.StickerParentEntity;
import com.LorreLio.potobase.widget.pieceview.StickerView;

import java.util.ArrayList;

/**
 * The sticker stage over the photo. Pieces added without layout params are centred. While touches
 * are intercepted, the pieces get none and the stage's own touch listener sees them all.
 */
public class StickerParentLayout extends RelativeLayout implements StickerParent {

    private boolean touchIntercept;

    public StickerParentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchIntercept(boolean intercept) {
        touchIntercept = intercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return touchIntercept || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchIntercept || super.onTouchEvent(event);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        return params;
    }

    @Override
    public int getSize() {
        return getWidth();
    }

    /**
     * Every image sticker and every text sticker with text, bottom first.
     */
    public ArrayList<StickerParentEntity> getStickers() {
        ArrayList<StickerParentEntity> stickers = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof StickerView) {
                stickers.add(((StickerView) child).toEntity());
            } else if (child instanceof TextSticker && ((TextSticker) child).getComponentView() != null
                    && !TextUtils.isEmpty(((TextSticker) child).getComponentView().getText())) {
                stickers.add(((TextSticker) child).toEntity());
            }
        }
        return stickers;
    }
}
