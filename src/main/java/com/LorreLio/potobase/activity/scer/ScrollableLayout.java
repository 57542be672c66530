package com.LorreLio.potobase.activity.scer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Rect;
import android.widget.FrameLayout;

/**
 * The content frame of an ImageScerActivity: it grows its content from a thumbnail's bounds to
 * its own.
 */
public class ScrollableLayout extends FrameLayout {

    public interface TransitionListener {
        void onTransitionStart();

        void onTransitionEnd();
    }

    public ScrollableLayout(Context context) {
        super(context);
    }

    /**
     * Once laid out, scales and moves the content from bounds (on screen) to its own place; with
     * no bounds the transition ends at once.
     */
    public void growFrom(final Rect bounds, final TransitionListener listener) {
        listener.onTransitionStart();
        if (bounds == null || bounds.isEmpty()) {
            listener.onTransitionEnd();
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                getLocationOnScreen(location);
                setPivotX(0);
                setPivotY(0);
                setScaleX(bounds.width() / (float) Math.max(getWidth(), 1));
                setScaleY(bounds.height() / (float) Math.max(getHeight(), 1));
                setTranslationX(bounds.left - location[0]);
                setTranslationY(bounds.top - location[1]);
                animate().scaleX(1).scaleY(1).translationX(0).translationY(0).setDuration(300)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                listener.onTransitionEnd();
                            }
                        }).start();
            }
        });
    }
}
