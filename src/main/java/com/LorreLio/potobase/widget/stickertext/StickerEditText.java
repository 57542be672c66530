package com.LorreLio.potobase.widget.stickertext;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.widget.EditText;

import com.LorreLio.potobase.entity.FontDir;
import com.LorreLio.potobase.utils.FontDirHelper;

import de.morrox.fontinator.utilities.TypefaceLoader;

/**
 * The text of a text sticker with the style the text panel sets: font, bold, capitals, a scale
 * of the base text size, line spacing and a shadow.
 */
@SuppressLint("AppCompatCustomView")
public class StickerEditText extends EditText {

    private static final float BASE_TEXT_SIZE_SP = 28f;

    private FontDir fontDir;
    private boolean bold;
    private float scale = 1f;
    private float verticalSpacing;
    private float shadowDistanceScale;

    public StickerEditText(Context context) {
        super(context);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, BASE_TEXT_SIZE_SP);
    }

    public FontDir getFontDir() {
        return fontDir;
    }

    /**
     * Also sets the font's typeface; null keeps the current one.
     */
    public void setFontDir(FontDir fontDir) {
        this.fontDir = fontDir;
        if (fontDir != null) {
            setTypeface(FontDirHelper.resolveFont(fontDir));
        }
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
        getPaint().setFakeBoldText(bold);
        invalidate();
    }

    public void setTransform(TypefaceLoader.TRANSFORM transform) {
        setAllCaps(transform == TypefaceLoader.TRANSFORM.UPPERCASE);
    }

    public float getScale() {
        return scale;
    }

    /**
     * The text size as a multiple of the base size.
     */
    public void setScale(float scale) {
        this.scale = scale;
        setTextSize(TypedValue.COMPLEX_UNIT_SP, BASE_TEXT_SIZE_SP * scale);
    }

    public float getVerticalSpacing() {
        return verticalSpacing;
    }

    /**
     * Extra line spacing as a share of the line height; TextViewUtils.applyVerticalSpacing shows
     * it.
     */
    public void setVerticalSpacing(float verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
    }

    public float getShadow_distance_scale() {
        return shadowDistanceScale;
    }

    /**
     * Records the shadow offset as a share of the text size; TextViewUtils sets the shadow.
     */
    public void setShadowDistanceScale(float scale) {
        shadowDistanceScale = scale;
    }

    public float getShadow_radius() {
        return getShadowRadius();
    }

    public float getShadow_dx() {
        return getShadowDx();
    }

    public float getShadow_dy() {
        return getShadowDy();
    }

    public int getShadow_color() {
        return getShadowColor();
    }

    /**
     * The text was moved off screen while the keyboard is up; its cursor is hidden meanwhile.
     */
    public void onMovedOffscreen() {
        setCursorVisible(false);
    }

    public void onMovedBack() {
        setCursorVisible(true);
    }
}
