/*
 * Builds a layered liquid effect from four children made in onFinishInflate: two fills anchored to
 * the bottom, the upper one 0.03 of the height taller, and a wave strip resting on each. An
 * endless ValueAnimator runs only while the layout is both inflated and attached, and each update
 * sets the waves' phases and heights from the wall clock. Colours given before inflation are
 * stored and applied once the children exist.
 */
package com.LorreLio.cthulhu.chargescreen.wave;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.percent.PercentRelativeLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.LorreLio.potobase.R;

public class WaveLayout extends PercentRelativeLayout {
    private SimpleWaveView backWave;
    private SimpleWaveView frontWave;
    private SimpleFillView topFill;
    private SimpleFillView bottomFill;
    private float basePercent = 0.5f;
    private boolean attached = false;
    private ValueAnimator animator;

    private int topColor = 0x70FF0000;
    private int bottomColor = 0x70FFFF00;
    private int fillColor = 0x33FF0000;
    private long backPeriod = 4200L;
    private long frontPeriod = 5400L;
    private long wavePeriod = 11000L;

    public WaveLayout(Context context) {
        super(context);
    }

    public WaveLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaveLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void setColors(int top, int bottom, int fillColor) {
        this.topColor = top;
        this.bottomColor = bottom;
        this.fillColor = fillColor;

        // Before onFinishInflate the children are null, so the colours are only stored and applied
        // later by onFinishInflate.
        if (topFill != null) {
            // The front wave shares fillColor with the top fill so they read as one shape; the
            // back wave takes the bottom gradient's top colour so it joins that fill's upper edge.
            frontWave.setColor(this.fillColor);
            topFill.setColors(fillColor, fillColor);
            backWave.setColor(topColor);
            bottomFill.setColors(this.topColor, this.bottomColor);
        }

    }

    /**
     * Reuses the view's percent params if it has them; otherwise width matches the parent and
     * height 0 is left for heightPercent.
     */
    private void alignBottom(View view, float heightPercent) {
        PercentRelativeLayout.LayoutParams params;
        if (view.getLayoutParams() instanceof PercentRelativeLayout.LayoutParams) {
            params = (PercentRelativeLayout.LayoutParams) view.getLayoutParams();
        } else {
            params = new PercentRelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        }
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, TRUE);
        params.getPercentLayoutInfo().heightPercent = heightPercent;
        view.setLayoutParams(params);
    }

    private void placeAbove(View view, View bottomView, float heightPercent) {
        PercentRelativeLayout.LayoutParams params = new PercentRelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        // ABOVE needs the bottom view's id, which is why the fills get ids in onFinishInflate.
        params.addRule(RelativeLayout.ABOVE, bottomView.getId());
        params.getPercentLayoutInfo().heightPercent = heightPercent;
        params.getPercentLayoutInfo().widthPercent = 1f;
        view.setLayoutParams(params);
    }

    /**
     * Must run after onFinishInflate, since it lays out the fills created there. Example: 0.5
     * gives the bottom fill half the height and the top fill 0.53.
     */
    public void setBaseLinePercent(float percent) {
        basePercent = percent;
        float topPercent = basePercent + 0.03f;
        alignBottom(topFill, topPercent);
        alignBottom(bottomFill, basePercent);
        requestLayout();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        if (animator != null) {
            animator.cancel();
        }
        animator = null;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        topFill = new SimpleFillView(getContext());
        topFill.setId(R.id.k);
        bottomFill = new SimpleFillView(getContext());
        bottomFill.setId(R.id.o);
        frontWave = new SimpleWaveView(getContext());
        backWave = new SimpleWaveView(getContext());


        frontWave.setColor(0x33FF0000);
        topFill.setColors(0x33FF0000, 0x33FF0000);
        frontWave.setWaveCount(1.3f);
        backWave.setWaveCount(1f);

        // Children draw in the order added, so the bottom fill and back wave cover the top fill
        // and front wave.
        addView(topFill);
        addView(frontWave);
        addView(bottomFill);
        addView(backWave);

        // As in setBaseLinePercent, the top fill is 0.03 taller than the bottom fill.
        alignBottom(topFill, basePercent + 0.03f);
        alignBottom(bottomFill, basePercent);

        placeAbove(frontWave, topFill, 0.05f);
        placeAbove(backWave, bottomFill, 0.05f);
        setColors(topColor, bottomColor, fillColor);
        // startAnimation also runs on attach; only the later of the two calls finds both
        // conditions met.
        startAnimation();
    }

    private void startAnimation() {
        if (attached && topFill != null) {
            if (animator == null) {
                animator = ValueAnimator.ofFloat(0f, 1f);
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.setDuration(10000L);
                animator.setInterpolator(new DecelerateInterpolator());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        updateWaves();
                    }
                });
            }

            if (!animator.isRunning()) {
                animator.start();
            }
        }
    }

    private void updateWaves() {
        float percent;
        long now = System.currentTimeMillis();


        // Each phase is the clock's position within its period: 4200 ms per tile for the back
        // wave, 5400 ms for the front.
        percent = (now % backPeriod) / (float) backPeriod;
        backWave.setMovePercent(percent);

        percent = (now % frontPeriod) / (float) frontPeriod;
        frontWave.setMovePercent(percent);

        percent = (now % wavePeriod) / (float) wavePeriod;
        if (percent > 0.5) {
            percent = 1f - percent;
        }
        percent *= 2f;
        backWave.setWavePercent(percent);
        // The front wave is lifted a third of the way to full height: at 0.6 the back wave scales
        // by 0.64 and the front by 0.76 after setWavePercent's mapping.
        frontWave.setWavePercent(percent + (1f - percent) / 3f);
        invalidate();
    }
}
