package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for discrete-scrollview's {@code DiscreteScrollView}: a horizontal RecyclerView that
 * comes to rest with one item centred, the current item. Items are taken to share one width (the
 * first child's), which sets the side padding that lets the first and last item reach the centre.
 * While it scrolls, scroll listeners learn how far the list has moved from the current item toward
 * a neighbour.
 */
public class DiscreteScrollView extends RecyclerView {

    private final List<ScrollListener<?>> scrollListeners = new ArrayList<>();
    private int currentItem;

    public DiscreteScrollView(Context context) {
        super(context);
        init();
    }

    public DiscreteScrollView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DiscreteScrollView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        setClipToPadding(false);
        new PagerSnapHelper().attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                dispatchScroll();
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) {
                    View centred = findCentredChild();
                    if (centred != null && getChildAdapterPosition(centred) != NO_POSITION) {
                        currentItem = getChildAdapterPosition(centred);
                    }
                    dispatchScroll();
                }
            }
        });
    }

    /** Adapter position of the centred item; it changes once an item has passed the centre. */
    public int getCurrentItem() {
        return currentItem;
    }

    @Override
    public void scrollToPosition(int position) {
        currentItem = position;
        super.scrollToPosition(position);
    }

    public void addScrollListener(@NonNull ScrollListener<?> scrollListener) {
        scrollListeners.add(scrollListener);
    }

    /**
     * Pads both sides by half the spare width, so any item can sit in the centre, and centres the
     * current item again. This is posted: a layout asked for while laying out would be dropped.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getChildCount() > 0) {
            final int side = Math.max(0, (getWidth() - getChildAt(0).getWidth()) / 2);
            if (side != getPaddingLeft() || side != getPaddingRight()) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        setPadding(side, getPaddingTop(), side, getPaddingBottom());
                        if (getLayoutManager() instanceof LinearLayoutManager) {
                            ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(currentItem, 0);
                        }
                    }
                });
            }
        }
    }

    @Nullable
    private View findCentredChild() {
        View best = null;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float distance = Math.abs(centreX(child) - getWidth() / 2f);
            if (distance < bestDistance) {
                best = child;
                bestDistance = distance;
            }
        }
        return best;
    }

    private static float centreX(View child) {
        return (child.getLeft() + child.getRight()) / 2f;
    }

    /**
     * Tells the listeners the scroll fraction: 0.3 means the list is 0.3 of an item width past the
     * current item toward the next one (negative: toward the previous one).
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void dispatchScroll() {
        View centred = findCentredChild();
        if (centred == null || centred.getWidth() == 0) return;
        int centredPosition = getChildAdapterPosition(centred);
        if (centredPosition == NO_POSITION) return;
        float position = centredPosition + (getWidth() / 2f - centreX(centred)) / centred.getWidth();
        float fraction = position - currentItem;
        if (Math.abs(fraction) >= 1f || findViewHolderForAdapterPosition(currentItem) == null) {
            currentItem = centredPosition;
            fraction = position - currentItem;
        }
        int target = fraction > 0 ? currentItem + 1 : fraction < 0 ? currentItem - 1 : currentItem;
        ViewHolder current = findViewHolderForAdapterPosition(currentItem);
        ViewHolder next = findViewHolderForAdapterPosition(target);
        if (current == null || next == null) return;
        for (ScrollListener listener : new ArrayList<>(scrollListeners)) {
            listener.onScroll(fraction, current, next);
        }
    }

    /** Told on every scroll step, and after each layout, where the list stands. */
    public interface ScrollListener<T extends ViewHolder> {

        void onScroll(float scrollPosition, @NonNull T currentHolder, @NonNull T newCurrent);
    }
}
