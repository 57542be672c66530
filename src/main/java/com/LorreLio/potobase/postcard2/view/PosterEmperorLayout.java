/*
 * Adapts EmperorLayout for posters. Item views are PosterPrinceView instances that fill the
 * parent. A reset empties the inherited item list, selection and item views before refreshing.
 * getReversedEntities returns the superclass list with its order flipped in place, and
 * setTouchIntercept lets a caller make the layout take every touch away from its children.
 */
package com.LorreLio.potobase.postcard2.view;

import android.content.Context;
import android.support.percent.PercentRelativeLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.LorreLio.potobase.entity.prince.PrinceEntity;
import com.LorreLio.potobase.newcollage.view.widget.emperor.EmperorLayout;
import com.LorreLio.potobase.newcollage.view.widget.emperor.PrinceView;

import java.util.ArrayList;
import java.util.Collections;

public class PosterEmperorLayout extends EmperorLayout {
    private boolean interceptTouch = false;

    public PosterEmperorLayout(Context context) {
        super(context);
    }

    public PosterEmperorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PosterEmperorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected PrinceView createItemView() {
        PrinceView pv = new PosterPrinceView(getContext());
        pv.setLayoutParams(new PercentRelativeLayout.LayoutParams(PercentRelativeLayout.LayoutParams.MATCH_PARENT, PercentRelativeLayout.LayoutParams.MATCH_PARENT));
        return pv;
    }

    @Override
    protected void resetLayout() {
        princeList.clear();
        selectedPrince = null;
        clearPrinceViews();
        refreshPrinces();
    }

    @Override
    public ArrayList<PrinceEntity> getReversedEntities() {
        ArrayList<PrinceEntity> entities = super.getReversedEntities();
        if(entities != null){
            // Reverses the returned list itself, so a null result passes through unchanged.
            Collections.reverse(entities);
        }
        return entities;
    }

    public void setTouchIntercept(boolean intercept) {
        interceptTouch = intercept;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When interceptTouch is true, every event is intercepted, so child item views get no
        // touches and the events go to this layout's onTouchEvent; false leaves the decision to
        // the superclass.
        return interceptTouch ? true : super.onInterceptTouchEvent(ev);
    }
}
