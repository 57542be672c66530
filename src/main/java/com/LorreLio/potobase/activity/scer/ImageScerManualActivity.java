package com.LorreLio.potobase.activity.scer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import com.LorreLio.potobase.base.BaseActivity;

/**
 * A screen that opens from a thumbnail and decides itself when its content grows: it lays out its
 * content first and then calls startTransition with the place the thumbnail's image lands on. The
 * thumbnail's bitmap comes through ImageScerActivity's pictureCache as transitionBitmap.
 */
public abstract class ImageScerManualActivity extends BaseActivity {

    /**
     * The thumbnail's bitmap, shown until the screen's own image is ready; null when none was
     * handed over.
     */
    protected Bitmap transitionBitmap;
    private ScrollableLayout scrollableLayout;

    /**
     * Hands the thumbnail's place (position on screen and size) and bitmap (may be null) to the
     * screen the intent starts.
     */
    public static void putTransitionExtras(Intent intent, Point position, Point size, Bitmap bitmap) {
        if (bitmap != null) {
            String key = String.valueOf(System.nanoTime());
            ImageScerActivity.pictureCache.put(key, bitmap);
            intent.putExtra("scer_picid", key);
        }
        intent.putExtra("scer_bounds", new Rect(position.x, position.y, position.x + size.x,
                position.y + size.y));
    }

    @Override
    protected void bindViews() {
        scrollableLayout = new ScrollableLayout(this);
        setContentView(scrollableLayout);
        String key = getIntent().getStringExtra("scer_picid");
        transitionBitmap = key == null ? null : ImageScerActivity.pictureCache.remove(key);
        attachContentView(scrollableLayout);
    }

    @Override
    protected void setupViews() {
    }

    @Override
    protected void loadData() {
        onContentReady();
    }

    /**
     * Grows the content so that the area at position (on screen) with size starts on the
     * thumbnail's bounds and ends in place; onEditorEntered follows, at once when there are no
     * bounds.
     */
    protected void startTransition(Point position, Point size) {
        Rect thumb = getIntent().getParcelableExtra("scer_bounds");
        Rect from = null;
        if (thumb != null && !thumb.isEmpty() && size.x > 0 && size.y > 0) {
            Point origin = ImageScerActivity.getViewLocation(scrollableLayout);
            float sx = thumb.width() / (float) size.x;
            float sy = thumb.height() / (float) size.y;
            int left = thumb.left - (int) ((position.x - origin.x) * sx);
            int top = thumb.top - (int) ((position.y - origin.y) * sy);
            from = new Rect(left, top, left + (int) (scrollableLayout.getWidth() * sx),
                    top + (int) (scrollableLayout.getHeight() * sy));
        }
        scrollableLayout.growFrom(from, new ScrollableLayout.TransitionListener() {
            @Override
            public void onTransitionStart() {
            }

            @Override
            public void onTransitionEnd() {
                onEditorEntered();
            }
        });
    }

    @Override
    public void finish() {
        onEditorHidden();
        super.finish();
    }

    /**
     * The content is attached and the subclass may set its views up.
     */
    protected abstract void onContentReady();

    /**
     * The content has grown into place.
     */
    public abstract void onEditorEntered();

    /**
     * The screen is leaving.
     */
    public abstract void onEditorHidden();

    /**
     * The view the entered content is shown in, null before onEditorEntered.
     */
    public abstract View getContentView();

    /**
     * Adds the screen's own layout to container.
     */
    public abstract void attachContentView(ScrollableLayout container);
}
