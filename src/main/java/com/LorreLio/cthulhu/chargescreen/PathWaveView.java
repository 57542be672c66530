/*
 * Draws two filled waves that scroll sideways along the bottom of the view: a background wave in a
 * flat colour and a front wave in a vertical gradient, each with its baseline at a fixed fraction
 * of the height. An endlessly repeating ObjectAnimator calls setUpdateFrame, which takes the
 * scroll phases and wave height from the wall clock, marks the paths dirty and invalidates. onDraw
 * then has rebuildPaths rebuild both paths once and draws each one shifted by its phase. The
 * gradient depends on the height, so onSizeChanged recreates it through initIfReady. A new shader
 * is cross-faded in over five seconds while transitioning is set.
 */
package com.LorreLio.cthulhu.chargescreen;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class PathWaveView extends View
{

    private Paint paint;
    private Paint bgPaint;
    private Path basePath;
    private Path bgPath;

    /**
     * pathDirty makes rebuildPaths regenerate both paths and is set by size changes and by every
     * frame; needsInit asks initIfReady for a new gradient and is set when the height changes.
     */
    private boolean pathDirty = true;
    private boolean needsInit = true;

    private float baseOffset = 0f;
    private float bgOffset = 0f;
    /**
     * Wave height factor in 0..1, written by setUpdateFrame and read by scaleWidth and buildWave;
     * starting at 1 gives full height before the first frame.
     */
    private float amplitude = 1f;

    private LinearGradient shader;
    /**
     * The outgoing gradient during a transition; onDraw paints it over the new one until the
     * animator's end listener clears it.
     */
    private LinearGradient prevShader;
    private int bgColor;
    private int prevBgColor;
    private ValueAnimator colorAnimator;
    private ObjectAnimator waveAnimator;

    private boolean transitioning = false;

    /**
     * Baselines as fractions of the height; at height 1920 the front wave sits at 1814 px and the
     * background wave at 1834 px.
     */
    private float baseTopRatio = 0.9447917f;
    private float bgTopRatio = 0.95520836f;

    private int gradientStart = 0x70FF0040;
    private int gradientEnd = 0x70FF9000;
    private int defaultBgColor = 0x33FA0065;

    /**
     * Milliseconds for each wave to scroll one full view width, and for the height factor to rise
     * and fall once.
     */
    private long basePeriod = 2100L;
    private long bgPeriod = 2700L;
    private long amplitudePeriod = 5500L;


    public PathWaveView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();

    }

    public PathWaveView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PathWaveView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();

    }

    private void init()
    {

    }


    private Paint getBgPaint()
    {
        if (bgPaint == null)
        {
            bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            bgPaint.setStyle(Paint.Style.FILL);
            bgPaint.setColor(defaultBgColor);
        }
        return bgPaint;
    }


    private Paint getPaint()
    {
        if (paint == null)
        {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
        }
        return paint;
    }


    /**
     * Control-point offset: 70 px per 540 px of half-width at full amplitude, so width 1080 gives
     * 70 px at amplitude 1.
     */
    private float scaleWidth(float width)
    {
        return amplitude * (width / 2f) * 70f / 540f;
    }


    private void initIfReady()
    {
        // The gradient is placed in pixels from the height, so it can't be built before the view
        // has a size; needsInit stays set until then.
        if (getHeight() != 0 && getWidth() != 0)
        {
            if (needsInit)
            {
                updateShader();
            }
            needsInit = false;
        }
    }


    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        startWaveAnimation();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Cancelled before it is dropped, so a reattach starts the only running one.
        if (waveAnimator != null)
        {
            waveAnimator.cancel();
        }
        waveAnimator = null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh)
        {
            pathDirty = true;
        }
        // Any size change invalidates the paths, but only a new height moves the gradient's ends.
        if (h != oldh)
        {
            needsInit = true;
        }
        initIfReady();
        rebuildPaths();
    }


    /**
     * Invoked by the ObjectAnimator through the property name "updateFrame". Phases come from
     * System.currentTimeMillis, so each repeats on its own period. Example: clock mod 5500 = 3850
     * gives 0.7, folded to 0.3, doubled to 0.6; the factor rises 0→1→0 over 5500 ms.
     */
    public void setUpdateFrame(float now)
    {
        long currentValue = System.currentTimeMillis();
        baseOffset = (currentValue % basePeriod) / (float) basePeriod;
        bgOffset = (currentValue % bgPeriod) / (float) bgPeriod;
        amplitude = (currentValue % amplitudePeriod) / (float) amplitudePeriod;
        if (amplitude > 0.5)
        {
            amplitude = 1f - amplitude;
        }

        amplitude *= 2f;

        pathDirty = true;

        invalidate();
    }


    private void startWaveAnimation()
    {
        if (waveAnimator == null)
        {
            // ObjectAnimator looks up setUpdateFrame from this property name, so renaming that
            // setter stops the waves; the animated values only pace the frames.
            waveAnimator = ObjectAnimator.ofFloat(this, "updateFrame", 0.0001f, 0.05f);
            waveAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            waveAnimator.setDuration(10000L);
            waveAnimator.setInterpolator(new DecelerateInterpolator());
        }
        if (!waveAnimator.isRunning())
        {
            waveAnimator.start();
        }
    }


    private ValueAnimator getAnimator()
    {
        if (colorAnimator == null)
        {
            // Fade progress from 0.05 to 1; onDraw turns it into the outgoing fill's alpha, 242 at
            // the start and 0 at the end.
            colorAnimator = ValueAnimator.ofFloat(0.05f, 1f);
            colorAnimator.setDuration(5000L);
            colorAnimator.setInterpolator(new DecelerateInterpolator());
            colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator animation)
                {
                    invalidate();
                }
            });
            colorAnimator.addListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animation)
                {
                    transitioning = true;
                }

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    transitioning = false;
                    prevShader = null;
                }

                @Override
                public void onAnimationCancel(Animator animation)
                {
                }

                @Override
                public void onAnimationRepeat(Animator animation)
                {
                }
            });

        }

        return colorAnimator;
    }


    private void updateShader()
    {
        // Cancel must come first: Android's cancel also calls onAnimationEnd, which clears
        // prevShader, so the current shader is saved only after that.
        if (getAnimator().isRunning())
        {
            getAnimator().cancel();
        }
        if (shader != null)
        {
            prevShader = shader;
        }
        prevBgColor = bgColor;
        bgColor = defaultBgColor;

        getBgPaint().setColor(bgColor);
        // Runs from the front wave's baseline to the bottom edge; CLAMP keeps the start colour
        // above the baseline where crests rise.
        shader = new LinearGradient(0f, baseTopRatio * getHeight(), 0f, getHeight(), gradientStart, gradientEnd, Shader.TileMode.CLAMP);
        getPaint().setShader(shader);

        // Without an old shader or while not shown, the new fill replaces the old at once.
        if (prevShader != null && isShown())
        {

            getAnimator().start();
        }
        else
        {
            prevShader = null;
        }
    }


    // Builds two wave periods spanning twice the view width so the path can be scrolled horizontally.
    private synchronized void buildWave(Path path, boolean direction, float baseLineY)
    {
        float viewWidth = getWidth();
        float viewHeight = getHeight();

        float curveWidth = viewWidth / 2f;


        // Starts at the bottom-left corner and climbs to the baseline, so closing the shape fills
        // everything under the curve.
        path.moveTo(0f, viewHeight);
        path.lineTo(0f, baseLineY);

        float controlShift = scaleWidth(viewWidth);
        float middleShift;

        // The front wave's first half-period dips below the baseline while the background wave's
        // first half rises above it, putting the two out of phase.
        if (direction)
        {
            middleShift = -controlShift;
        }
        else
        {

            // The full shift (at amplitude 1) * (1 + amplitude) / 2, so amplitude 0 still gives
            // half of it. At width 1080 and amplitude 0.5 this is 52.5 px, against 35 px for the
            // base wave.
            middleShift = (viewWidth / 2f) * 70f / 540f * ((1f - amplitude) / 2f + amplitude);
        }

        // Each quadTo spans half a width with its control point mid-span, alternating sides; four
        // make two periods of length viewWidth, so any shift of 0..1 width shows a seamless wave.
        float sliceWidth = curveWidth / 2f;

        path.quadTo(sliceWidth, baseLineY - middleShift, curveWidth, baseLineY);

        path.quadTo(sliceWidth + curveWidth, baseLineY + middleShift, viewWidth, baseLineY);

        path.quadTo(sliceWidth + viewWidth, baseLineY - middleShift, viewWidth + curveWidth, baseLineY);

        path.quadTo(sliceWidth + (viewWidth + curveWidth), middleShift + baseLineY, viewWidth + viewWidth, baseLineY);

        path.lineTo(viewWidth + viewWidth, viewHeight);

        path.close();
    }


    private synchronized void rebuildPaths()
    {

        // At zero size nothing is built and pathDirty stays set, so the first rebuild after layout
        // still happens.
        if (getHeight() != 0 && getWidth() != 0 && pathDirty)
        {


            if (basePath == null)
            {
                basePath = new Path();
            }
            else
            {
                // rewind empties the path but keeps its storage, avoiding a new Path every frame.
                basePath.rewind();
            }

            if (bgPath == null)
            {
                bgPath = new Path();
            }
            else
            {
                bgPath.rewind();
            }


            float baseLineY = baseTopRatio * getHeight();
            buildWave(basePath, true, baseLineY);
            float bgBaseY = bgTopRatio * getHeight();
            buildWave(bgPath, false, bgBaseY);

            pathDirty = false;
        }
    }


    private Path getBaseWave()
    {
        rebuildPaths();
        return basePath;
    }

    private Path getBgWave()
    {
        rebuildPaths();
        return bgPath;
    }


    @Override
    protected void onDraw(final Canvas canvas)
    {
        super.onDraw(canvas);


        int alpha = 0;

        // Keeps the second period, which reaches twice the width, inside the view.
        canvas.clipRect(0, 0, getWidth(), getHeight());


        canvas.save();

        // Shifts left by phase × width; bgOffset 0.25 on a 1080 px view moves the wave 270 px.
        canvas.translate(-bgOffset * getWidth(), 0f);

        if (transitioning)
        {
            float opacity = (float) colorAnimator.getAnimatedValue();
            alpha = Math.round(255f * (1f - opacity));
        }

        Paint bgPaint = getBgPaint();
        canvas.drawPath(getBgWave(), bgPaint);
        if (transitioning)
        {

            // The layer spans twice the width because the translated path does; the old colour
            // drawn in it at the fading alpha covers the new one.
            canvas.saveLayerAlpha(0f, 0f, getWidth() * 2f, getHeight(), alpha, Canvas.ALL_SAVE_FLAG);
            bgPaint.setColor(prevBgColor);
            canvas.drawPath(getBgWave(), bgPaint);
            canvas.restore();
            // The shared paint goes back to the current colour, and below to the current shader,
            // for later draws.
            bgPaint.setColor(bgColor);
        }
        canvas.restore();

        canvas.save();
        canvas.translate(-baseOffset * getWidth(), 0f);
        Paint paint = getPaint();
        canvas.drawPath(getBaseWave(), paint);
        if (transitioning)
        {
            canvas.saveLayerAlpha(0f, 0f, getWidth() * 2f, getHeight(), alpha, Canvas.ALL_SAVE_FLAG);
            paint.setShader(prevShader);
            canvas.drawPath(getBaseWave(), paint);
            canvas.restore();
            paint.setShader(shader);
        }
        canvas.restore();
    }


}
