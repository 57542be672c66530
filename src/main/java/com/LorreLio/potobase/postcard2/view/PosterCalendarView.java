/*
 * Renders the current month as a calendar grid from a PosterStickerState passed to setState, which
 * sets the fonts, line settings, percent sizes and label case. onLayout turns the laid-out width
 * into spacings, text sizes and a scale, and moves the view to the state's percent offsets inside
 * its parent. drawCalendar reads those fields on every draw. It takes the month length and first
 * weekday from the static Calendar helpers at the bottom, so the grid follows the device date at
 * draw time. setState has to run before layout and drawing, because both read the sticker.
 */
package com.LorreLio.potobase.postcard2.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.StringRes;
import android.support.percent.PercentLayoutHelper;
import android.support.percent.PercentRelativeLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.ResourceUtil;
import com.LorreLio.potobase.postcard2.model.PosterComponentBaseState;
import com.LorreLio.potobase.postcard2.model.PosterStickerState;
import com.LorreLio.potobase.utils.font.FontCache;

import java.util.Calendar;

/**
 * Draws the current month as a calendar: a row of weekday labels, an optional separator line, then
 * day numbers in up to six week rows. All sizes come from the sticker state and are scaled to the
 * laid-out width.
 */
public class PosterCalendarView extends View implements PosterComponent {

    /**
     * These are the default labels; setState replaces them with the plain or upper-case set. Index
     * 0 is Sunday, matching the Calendar.DAY_OF_WEEK order the grid uses.
     */
    private String[] weekDayLabels = {
            getText(R.string.weekDay_abbrev_Sunday),
            getText(R.string.weekDay_abbrev_Monday),
            getText(R.string.weekDay_abbrev_Tuesday),
            getText(R.string.weekDay_abbrev_Wednesday),
            getText(R.string.weekDay_abbrev_Thursday),
            getText(R.string.weekDay_abbrev_Friday),
            getText(R.string.weekDay_abbrev_Saturday)
    };
    private Paint paint = new Paint();
    /**
     * Pixel distances and text sizes derived in onLayout; they stay zero until onLayout runs with
     * a sticker set.
     */
    private float columnSpacing;
    private float rowSpacing;
    private float textSize;
    private float calNumTextSize;
    private PosterStickerState sticker;
    private boolean useMargins = false;

    /**
     * Width divided by designWidth, used by drawCalendar to scale the small pixel indents of the
     * day numbers.
     */
    private float scale;

    public PosterCalendarView(Context context) {
        super(context);
    }

    public PosterCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PosterCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PosterCalendarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * With useMargins true, setState also writes the left and top percents into the layout
     * margins.
     */
    public PosterCalendarView(Context context, boolean useMargins) {
        super(context);
        this.useMargins = useMargins;
    }

    /**
     * Does nothing before setState has run.
     * Example: a width of 540 and a designWidth of 1080 give a scale of 0.5, so a fontSize of 40
     * becomes 20. A spacingX of 0.14 gives a column spacing of 75.6.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (sticker == null) {
            return;
        }
        int dWidth = right - left;
        float scale = (float) dWidth / sticker.designWidth;
        columnSpacing = dWidth * sticker.spacingX;
        rowSpacing = dWidth * sticker.spacingY;
        textSize = sticker.fontSize * scale;
        calNumTextSize = sticker.calNumFontSize * scale;
        this.scale = scale;

        // setX and setY put the view's visual top-left at a fraction of the parent size, whatever
        // margins setState applied. Example: a parent width of 1000 and a leftPercent of 0.1 give
        // x = 100.
        if (getParent() != null) {
            float percentX = sticker.leftPercent;
            setX(((ViewGroup) getParent()).getWidth() * percentX);
            float percentY = sticker.topPercent;
            setY(((ViewGroup) getParent()).getHeight() * percentY);
        }

    }

    @Override
    public void release() {

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawCalendar(canvas);
    }

    private String getText(@StringRes int res) {
        return ResourceUtil.getResources2().getString(res);
    }

    /**
     * Labels sit on a baseline at rowSpacing, and each day row is one rowSpacing lower. Columns
     * are multiples of columnSpacing, Sunday text is red and other days black. Example: with a
     * rowSpacing of 50 and no line, labels are at y 50 and the first day row at 100.
     */
    private void drawCalendar(Canvas canvas) {
        int width = canvas.getWidth();
        float deltaY = rowSpacing;
        paint.setTextSize(textSize);
        // When FontCache returns null, the paint keeps whatever typeface it already had.
        Typeface typeface = FontCache.getInstance().getTypeface(sticker.fontFile, sticker.fontName);
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
        for (int i = 0; i < 7; i++) {
            String label = weekDayLabels[i];
            if (i == 0) {
                paint.setColor(Color.RED);
            } else {
                paint.setColor(Color.BLACK);
            }

            canvas.drawText(label, columnSpacing * i, deltaY, paint);
        }

        if (sticker.hasLine) {
            // The line sits half a row below the labels, which also pushes every day row down by
            // that half row; with a rowSpacing of 50 the line is at 75 and the first day row at
            // 125.
            deltaY += rowSpacing * 0.5;
            paint.setColor(sticker.lineColor);
            paint.setStrokeWidth(sticker.lineSize);
            canvas.drawLine(0, deltaY, width, deltaY, paint);
        }

        int currentMaxDay = getCurrentMonthDay();
        int currentDay = 1;
        int weekday = getFirstWeekDayInMonth();
        int dayX = 0;
        paint.setColor(Color.RED);
        paint.setTextSize(calNumTextSize);
        paint.setTypeface(FontCache.getInstance().getTypeface(sticker.calNumFontFile, sticker.calNumFontName));
        // Visits at most seven cells by six rows, and stops as soon as the month's last day has
        // been drawn.
        for (int i = 0; i < 7 * 6; i++) {
            // Each row start drops one row, paints the Sunday cell red and resets x to an indent
            // of 8 scaled pixels before day 10 or 3 after it; at a scale of 0.5 that is 4 or 1.
            if (i % 7 == 0) {
                if (currentDay < 10) {
                    dayX = (int) (8 * scale);
                } else {
                    dayX = (int) (3 * scale);
                }
                deltaY += rowSpacing;
                paint.setColor(Color.RED);
            } else {
                // dayX is an int, so the compound addition drops the fraction of columnSpacing at
                // each step: from 4 with a spacing of 75.6 the x values run 4, 79, 154.
                dayX += columnSpacing;
                // The shift happens once, at the first two-digit day, and carries on for the rest
                // of that row because dayX accumulates.
                if (currentDay == 10) {
                    dayX -= (int) (5 * scale);
                }
                paint.setColor(Color.BLACK);
            }
            // Cells before weekday - 1 stay empty; for a month starting on Wednesday (DAY_OF_WEEK
            // 4), cells 0 to 2 are skipped and day 1 is drawn in cell 3.
            if (i >= weekday - 1) {
                canvas.drawText(String.valueOf(currentDay), dayX, deltaY, paint);
                currentDay++;
            }

            if (currentDay > currentMaxDay) {
                break;
            }
        }


    }


    @Override
    public void setState(PosterComponentBaseState state) {
        // The percent sizes go into new PercentRelativeLayout params with a zero base size, and
        // they take effect when the parent is a PercentRelativeLayout.
        assert state instanceof PosterStickerState;
        this.sticker = (PosterStickerState) state;
        PercentRelativeLayout.LayoutParams percentLayoutParams = new PercentRelativeLayout.LayoutParams(0, 0);
        PercentLayoutHelper.PercentLayoutInfo info = percentLayoutParams.getPercentLayoutInfo();
        if (useMargins) {
            info.leftMarginPercent = state.leftPercent;
            info.topMarginPercent = state.topPercent;
        }
        info.widthPercent = state.widthPercent;
        info.heightPercent = state.heightPercent;

        setLayoutParams(percentLayoutParams);

        // The label set is chosen on every call, so a later state without upperCase brings back
        // the plain labels.
        if (sticker.upperCase) {
            weekDayLabels = new String[]{
                    getText(R.string.weekDay_abbrev_upper_Sunday),
                    getText(R.string.weekDay_abbrev_upper_Monday),
                    getText(R.string.weekDay_abbrev_upper_Tuesday),
                    getText(R.string.weekDay_abbrev_upper_Wednesday),
                    getText(R.string.weekDay_abbrev_upper_Thursday),
                    getText(R.string.weekDay_abbrev_upper_Friday),
                    getText(R.string.weekDay_abbrev_upper_Saturday)
            };
        } else {
            weekDayLabels = new String[]{
                    getText(R.string.weekDay_abbrev_Sunday),
                    getText(R.string.weekDay_abbrev_Monday),
                    getText(R.string.weekDay_abbrev_Tuesday),
                    getText(R.string.weekDay_abbrev_Wednesday),
                    getText(R.string.weekDay_abbrev_Thursday),
                    getText(R.string.weekDay_abbrev_Friday),
                    getText(R.string.weekDay_abbrev_Saturday)
            };
        }
    }

    @Override
    public PosterComponentBaseState getState() {
        return sticker;
    }

    /**
     * The method moves to day 1 and rolls back one day. roll changes only the day field, so it
     * wraps to the last day of the same month instead of going into the previous month; in a
     * 30-day month it returns 30.
     */
    public static int getCurrentMonthDay() {
        Calendar ca = Calendar.getInstance();

        ca.set(Calendar.DAY_OF_MONTH, 1);
        ca.roll(Calendar.DAY_OF_MONTH, -1);

        return ca.get(Calendar.DATE);
    }

    /**
     * Returns 1 for Sunday through 7 for Saturday, which is the numbering drawCalendar offsets by
     * one.
     */
    public static int getFirstWeekDayInMonth() {
        Calendar ca = Calendar.getInstance();
        ca.set(Calendar.DAY_OF_MONTH, 1);
        return ca.get(Calendar.DAY_OF_WEEK);

    }
}
