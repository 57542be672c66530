package com.LorreLio.potobase.widget.rollheader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.LorreLio.potobase.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A header of pages that rolls on by itself: one page per item, and while rolling is allowed and
 * started it turns to the next page every ROLL_INTERVAL ms, skipping blocked items and wrapping
 * round after the last.
 */
public class RollHeaderView extends FrameLayout {

    public static final long ROLL_INTERVAL = 3000;

    /**
     * One page's item. The header takes the current item's height, or when that is not above 0,
     * its width divided by the aspect ratio.
     */
    public interface HeaderData {
        float getAspectRatio();

        float getHeaderHeight();
    }

    /**
     * Builds the pages. A ready item's page shows its image; any other page is handed to
     * bindHeaderView to show what stands in for it. Each page is a RelativeLayout from
     * item_roll_header and is passed to onHeaderLayoutChanged whenever it is laid out anew.
     */
    public abstract static class HeaderAdapter extends PagerAdapter {

        private final List<HeaderData> items;

        public HeaderAdapter(List<? extends HeaderData> items) {
            this.items = new ArrayList<HeaderData>(items);
        }

        /**
         * Takes a copy of the list; notifyDataSetChanged shows it.
         */
        public void setItems(List<? extends HeaderData> list) {
            items.clear();
            items.addAll(list);
        }

        public abstract boolean isItemReady(HeaderData data);

        /** Blocked items are passed over while rolling. */
        public abstract boolean isItemBlocked(HeaderData data);

        public abstract void bindImage(ImageView im, HeaderData data);

        public abstract void bindHeaderView(View view);

        public abstract void onHeaderLayoutChanged(RelativeLayout layout);

        public HeaderData getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final RelativeLayout page = (RelativeLayout) LayoutInflater.from(container.getContext())
                    .inflate(R.layout.item_roll_header, container, false);
            ImageView image = (ImageView) page.findViewById(R.id.roll_header_image);
            HeaderData data = items.get(position);
            if (isItemReady(data)) {
                bindImage(image, data);
            } else {
                image.setVisibility(View.GONE);
                bindHeaderView(page);
            }
            page.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    onHeaderLayoutChanged(page);
                }
            });
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private final ViewPager viewPager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private HeaderAdapter adapter;
    private boolean canRoll;

    private final Runnable rollTask = new Runnable() {
        @Override
        public void run() {
            if (!canRoll || adapter == null) return;
            int count = adapter.getCount();
            int current = viewPager.getCurrentItem();
            for (int step = 1; step < count; step++) {
                int next = (current + step) % count;
                if (!adapter.isItemBlocked(adapter.getItem(next))) {
                    viewPager.setCurrentItem(next, next > current);
                    break;
                }
            }
            handler.postDelayed(this, ROLL_INTERVAL);
        }
    };

    public RollHeaderView(Context context) {
        this(context, null);
    }

    public RollHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setId(R.id.roll_header_pager);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setData(HeaderAdapter adapter) {
        this.adapter = adapter;
        viewPager.setAdapter(adapter);
        requestLayout();
    }

    /**
     * Turning rolling off stops it at the next turn; turning it on doesn't start it.
     */
    public void setCanRoll(boolean canRoll) {
        this.canRoll = canRoll;
    }

    /**
     * Restarts the wait for the next turn; does nothing while rolling is not allowed.
     */
    public void startRoll() {
        handler.removeCallbacks(rollTask);
        if (canRoll) {
            handler.postDelayed(rollTask, ROLL_INTERVAL);
        }
    }

    public void stopRoll() {
        handler.removeCallbacks(rollTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopRoll();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY
                && adapter != null && adapter.getCount() > 0) {
            HeaderData data = adapter.getItem(viewPager.getCurrentItem());
            float height = data.getHeaderHeight();
            if (height <= 0 && data.getAspectRatio() > 0) {
                height = MeasureSpec.getSize(widthMeasureSpec) / data.getAspectRatio();
            }
            if (height > 0) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(height), MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
