/*
 * A store row variant with a title and a text_all view above a horizontal RecyclerView, built in
 * setupViews from fields inherited from StoreMainListItemView. Its main work is sharing touch
 * gestures with the vertical list that contains it. A scroll listener and a touch listener both
 * call requestDisallowInterceptTouchEvent on the parent and share the inherited scrolling flag, so
 * sideways drags stay in the row and clearly vertical ones can go to the parent. Clicks on
 * text_all are forwarded to the inherited clickListener when one is set.
 */
package com.LorreLio.potobase.shop.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.shop.data.StoreItemData;
import com.LorreLio.potobase.utils.click.ClickListener;
import com.LorreLio.potobase.widget.recyclerview.WrapContentLinearLayoutManager;

public class LatestStoreMainListItemView extends StoreMainListItemView {

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup) {
        return holderFactory.create(viewGroup, R.layout.item_home_resource, true, false);
    }


    public LatestStoreMainListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    public LatestStoreMainListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews(context);
    }

    @TargetApi(21)
    public LatestStoreMainListItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupViews(context);
    }

    @Override
    protected void setupViews(Context context) {
        inflate(context, R.layout.view_store_main_list_item, this);
        topLayout = (RelativeLayout) findViewById(R.id.top_layout);
        title = (TextView) findViewById(R.id.title);
        textAll = (TextView) findViewById(R.id.text_all);
        recycleView = (RecyclerView) findViewById(R.id.recycle_view);
        // A horizontal, unreversed layout makes the row scroll sideways inside the vertical parent
        // list.
        recycleView.setLayoutManager(new WrapContentLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        contentAdapter = new ContentAdapter(context);

        recycleView.setAdapter(contentAdapter);

        // While the row is dragging or settling, scrolling is set and the parent is blocked from
        // intercepting, so the outer list cannot cut the motion short; reaching idle clears the
        // flag and releases the parent.
        recycleView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    scrolling = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    scrolling = false;
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        recycleView.setOnTouchListener(new OnTouchListener() {
            private int downX;
            private int downY;
            public boolean onTouch(View v, MotionEvent event) {
                // Interception is blocked first on every event, and the ACTION_MOVE branch may
                // release it again for vertical moves.
                getParent().requestDisallowInterceptTouchEvent(true);

                int moveTempX = (int) event.getRawX();
                int moveTempY = (int) event.getRawY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = moveTempX;
                        downY = moveTempY;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Zero in both coordinates means there is no start point yet (no
                        // ACTION_DOWN seen, or reset by ACTION_UP), so this move becomes the start
                        // point.
                        if (downY != 0 || downX != 0) {
                            // 间距
                            int deltaY = moveTempY - downY;
                            // A move counts as vertical only when the vertical travel exceeds 1.2
                            // times the horizontal: dx 10 and dy 15 give 12 < 15, vertical; dx 20
                            // and dy 15 give 24, horizontal. A vertical move goes to the parent
                            // unless the row is still scrolling.
                            if (Math.abs(moveTempX - downX) * 1.2 < Math.abs(deltaY)) {
                                if (!scrolling) {
                                    getParent().requestDisallowInterceptTouchEvent(false);
                                } else {
                                    getParent().requestDisallowInterceptTouchEvent(true);
                                }
                            } else {
                                getParent().requestDisallowInterceptTouchEvent(true);
                            }

                        } else {
                            downY = moveTempY;
                            downX = moveTempX;
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        downY = 0;
                        downX = 0;
                        break;
                }
                // Returning false leaves the event unconsumed, so the RecyclerView still handles
                // it itself.
                return false;
            }
        });
        // The view passed on is text_all itself, so a listener can tell which view was clicked.
        textAll.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                if (clickListener != null) {
                    clickListener.onClick(view);
                }
            }
        });
    }


    interface ActionListener {
        void onAction(StoreItemData itemData, String action, String materialId);
    }
}
