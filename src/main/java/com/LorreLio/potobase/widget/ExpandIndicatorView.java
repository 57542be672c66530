/*
 * Receives scroll progress either as a ViewPager page listener or as a DiscreteScrollView scroll
 * listener, and turns each event into a fractional position for setPosition, which stores it and
 * redraws. onDraw reads the item count from whichever source is attached and centers the row. It
 * then draws the lines at the current and next index, sized and colored by the fraction of the
 * scroll.
 */
package com.LorreLio.potobase.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.utils.MathUtils;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

/**
 * Displays a row of dots representing pages of a ViewPager or items of a
 * DiscreteScrollView; the dot at the current position expands into a line.
 */
public class ExpandIndicatorView extends View implements ViewPager.OnPageChangeListener,
        DiscreteScrollView.ScrollListener<RecyclerView.ViewHolder> {
    private Paint circlePaint;
    private Paint linePaint;

    /**
     * These are pixel sizes computed from density in init: spacing is 10dp between dot steps,
     * dotSize is 8dp and dotRadius is 2dp.
     */
    private float dotSize, dotRadius, spacing;
    /**
     * The integer part is the current item and the fraction is how far the scroll has moved toward
     * the next. For example, 2.25 is a quarter of the way from item 2 to item 3.
     */
    private float position;

    /**
     * Only one source is used at a time, and getCount consults viewPager before recyclerView.
     */
    private ViewPager viewPager;
    private RecyclerView recyclerView;

    private int unselectedColor = 0xFFD8D8D8;
    private int selectedColor;

    public ExpandIndicatorView(Context context) {
        super(context);
        init(null);
    }

    public ExpandIndicatorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ExpandIndicatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @TargetApi(21)
    public ExpandIndicatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        selectedColor = getResources().getColor(R.color.poto_text_selected_blue);
        spacing = getResources().getDisplayMetrics().density * 10;
        dotSize = getResources().getDisplayMetrics().density * 8;
        dotRadius = getResources().getDisplayMetrics().density * 2;

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(unselectedColor);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        // A stroke width of twice dotRadius makes a line as thick as a dot, and round caps give
        // its ends the same curve as a dot.
        linePaint.setStrokeWidth(dotRadius * 2);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);

        setMinimumHeight((int) dotRadius);
    }

    public void setRecyclerView(RecyclerView recycler) {
        recyclerView = recycler;
        if (viewPager != null) {
            try {
                // This stops a previously attached ViewPager from also driving the position.
                // Errors during removal are printed and ignored.
                viewPager.removeOnPageChangeListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only a DiscreteScrollView sends scroll callbacks. A plain RecyclerView supplies the
        // count but never moves the indicator.
        if (recycler instanceof DiscreteScrollView) {
            ((DiscreteScrollView) recycler).addScrollListener(this);
        }
        viewPager = null;
        invalidate();
    }

    @Override
    public void onScroll(float scrollPosition, @NonNull RecyclerView.ViewHolder currentHolder, @NonNull RecyclerView.ViewHolder newHolder) {
        // scrollPosition is added to the current item index. For example, 0.3 on item 2 gives 2.3.
        setPosition(((DiscreteScrollView) recyclerView).getCurrentItem() + scrollPosition);
    }

    public void setPosition(float position) {
        this.position = position;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // ViewPager reports the left page and the offset toward the next one, so page 1 with
        // offset 0.5 places the indicator halfway between items 1 and 2.
        setPosition(position + positionOffset);
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private Paint getCirclePaint() {
        return circlePaint;
    }

    private Paint getLinePaint() {
        return linePaint;
    }

    /**
     * Returns 8 in the layout editor so previews show dots. Otherwise it returns 0 when no source
     * or adapter is attached, and onDraw then draws nothing.
     */
    private int getCount() {
        int count = 0;
        if (isInEditMode()) {
            count = 8;
        } else if (viewPager != null) {
            if (viewPager.getAdapter() != null) {
                count = viewPager.getAdapter().getCount();
            }
        } else if (recyclerView != null) {
            if (recyclerView.getAdapter() != null) {
                count = recyclerView.getAdapter().getItemCount();
            }
        }
        return count;
    }

    /**
     * Each RGB channel of the unselected and selected colors is blended with weight 1 - progress
     * for the first result and progress for the second. The two results mirror each other and
     * trade places as progress runs from 0 to 1. Color.rgb makes both fully opaque.
     */
    private int[] interpolateColors(float progress) {
        int[] result = new int[2];

        int startR = Color.red(unselectedColor);
        int startG = Color.green(unselectedColor);
        int startB = Color.blue(unselectedColor);

        int endR = Color.red(selectedColor);
        int endG = Color.green(selectedColor);
        int endB = Color.blue(selectedColor);

        result[0] = Color.rgb(
                Math.round(MathUtils.lerp(startR, endR, 1 - progress)),
                Math.round(MathUtils.lerp(startG, endG, 1 - progress)),
                Math.round(MathUtils.lerp(startB, endB, 1 - progress))
        );
        result[1] = Color.rgb(
                Math.round(MathUtils.lerp(startR, endR, progress)),
                Math.round(MathUtils.lerp(startG, endG, progress)),
                Math.round(MathUtils.lerp(startB, endB, progress))
        );
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) return;

        // The row spans one dot plus count - 1 gaps. For example, 5 items at density 2 give 16 + 4
        // * 20 = 96 px.
        float extraSpacing = spacing * (count - 1);
        float neededWidth = dotSize + extraSpacing;

        // These two translations center the row. Every later draw happens at x = 0, and the canvas
        // is shifted right after each draw instead of computing positions.
        canvas.translate(getWidth() / 2f, getHeight() / 2f);
        canvas.translate(-neededWidth / 2f, 0);


        // Truncation splits position into an index and a fraction. For example, 2.3 gives pos 2
        // and relativePosition 0.3.
        int pos = (int) position;

        float relativePosition = position - pos;

        // the dot at the current position and the next one are drawn as lines that shrink and grow
        for (int c = 0; c < count + 1; c++) {

            // The loop runs over count + 1 indices. Indices outside pos..pos+2 are plain dots,
            // each followed by one spacing shift. Index pos draws both lines and makes one larger
            // shift, and pos+1 and pos+2 match neither branch, so they draw and move nothing.
            if (c < pos || c > pos + 2) {
                Paint unselectedDotPaint = getCirclePaint();

                canvas.drawCircle(0, 0, dotRadius, unselectedDotPaint);

                canvas.translate(spacing, 0);
            } else if (c == pos) {
                Paint linePaint = getLinePaint();
                float progress = relativePosition;
                int[] colors = interpolateColors(progress);
                getLinePaint().setColor(colors[0]);

                float width = dotSize + spacing;
                float diff = width * 0.7f;
                // The weight 0.5 - |fraction - 0.5| is 0 at fractions 0 and 1 and peaks at 0.5
                // mid-scroll. This lets the length move between dotSize and 70% of dotSize +
                // spacing.
                float size = MathUtils.lerp(dotSize, diff, 0.5f - Math.abs(relativePosition - 0.5f));

                // The current line shrinks as the fraction grows. When its length rounds to 0, a
                // plain dot is drawn instead.
                int size1 = Math.round(size * (1 - progress));
                if (size1 == 0) {
                    canvas.drawCircle(0, 0, dotRadius, getCirclePaint());
                } else {
                    canvas.drawLine(0, 0, size1, 0, linePaint);
                }

                // When pos is at or beyond count - 1, drawing ends here, so no next line or
                // further dots follow.
                if (pos >= count + 1 - 2) return;

                getLinePaint().setColor(colors[1]);
                // The next line runs from x2 to width and grows leftward from the next slot as the
                // fraction rises. When x2 equals width, a dot is drawn there instead.
                int x2 = Math.round(width - size * progress);
                if (x2 == width && pos < count) {
                    canvas.drawCircle(width, 0, dotRadius, getCirclePaint());
                } else {
                    canvas.drawLine(x2, 0, width, 0, linePaint);
                }
                // This single shift moves past both lines before the remaining plain dots.
                canvas.translate(spacing + width, 0);
            }
        }
    }
}
