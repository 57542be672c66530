package com.LorreLio.potobase.activity.scer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.LorreLio.potobase.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * A screen that opens from a thumbnail: its content grows from the thumbnail's bounds to the
 * whole screen, and the thumbnail's bitmap is handed over through pictureCache so the screen can
 * show it before its own image loads.
 */
public abstract class ImageScerActivity extends BaseActivity {

    /**
     * Bitmaps handed from one screen to the next, keyed by the "scer_picid" extra.
     */
    public static final Map<String, Bitmap> pictureCache = new HashMap<>();

    private ScrollableLayout scrollableLayout;
    private Point startPoint;
    private Point endPoint;

    /**
     * Hands the view's bitmap and its bounds on screen to the screen the intent starts.
     */
    public static void putImageInfo(Intent intent, ImageView imageView) {
        if (imageView.getDrawable() instanceof BitmapDrawable) {
            String key = String.valueOf(System.nanoTime());
            pictureCache.put(key, ((BitmapDrawable) imageView.getDrawable()).getBitmap());
            intent.putExtra("scer_picid", key);
        }
        Bundle bundle = new Bundle();
        putViewBounds(bundle, imageView);
        intent.putExtras(bundle);
    }

    /**
     * The view's bounds on screen, as "scer_bounds".
     */
    public static void putViewBounds(Bundle bundle, View view) {
        Point location = getViewLocation(view);
        bundle.putParcelable("scer_bounds", new Rect(location.x, location.y,
                location.x + view.getWidth(), location.y + view.getHeight()));
    }

    public static Point getViewLocation(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Point(location[0], location[1]);
    }

    @Override
    protected void bindViews() {
        scrollableLayout = new ScrollableLayout(this);
        setContentView(scrollableLayout);
        onCreateContent(scrollableLayout);
    }

    @Override
    protected void setupViews() {
        initViews();
    }

    /**
     * Grows the content from the thumbnail's bounds, then shows the handed bitmap.
     */
    @Override
    protected void loadData() {
        initData();
        Rect bounds = getIntent().getParcelableExtra("scer_bounds");
        scrollableLayout.growFrom(bounds, new ScrollableLayout.TransitionListener() {
            @Override
            public void onTransitionStart() {
                ImageScerActivity.this.onTransitionStart();
            }

            @Override
            public void onTransitionEnd() {
                ImageScerActivity.this.onTransitionEnd();
            }
        });
        String key = getIntent().getStringExtra("scer_picid");
        onImageReady(key == null ? null : pictureCache.remove(key));
    }

    /**
     * Where the cover animates from and to when this screen hands over to the next one; null
     * points mean no animation.
     */
    public void setAnimationPoints(Point start, Point end) {
        startPoint = start;
        endPoint = end;
    }

    /**
     * The cover's size, or the animation's end point once one is set.
     */
    public Point getImageSize() {
        View cover = getCoverView();
        return endPoint != null ? endPoint : new Point(cover.getWidth(), cover.getHeight());
    }

    /**
     * The cover's place on screen, or the animation's start point once one is set.
     */
    public Point getImagePosition() {
        return startPoint != null ? startPoint : getViewLocation(getCoverView());
    }

    public abstract void onCreateContent(ScrollableLayout layout);

    public abstract View getCoverView();

    protected void initViews() {
    }

    protected void initData() {
    }

    public void onImageReady(Bitmap bitmap) {
    }

    public void onTransitionStart() {
    }

    public void onTransitionEnd() {
    }
}
