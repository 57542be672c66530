package de.morrox.fontinator;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import de.morrox.fontinator.utilities.TypefaceLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Fontinator's {@code FontTextView}: a TextView whose font is named by an asset file,
 * with extra letter spacing and an upper-case transform.
 */
public class FontTextView extends TextView {

    /** Loaded fonts by asset name, shared by all views. */
    private static final Map<String, Typeface> FONTS = new HashMap<>();

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Uses the font file {@code fonts/<font>} from the app's assets (a name holding a '/' is taken
     * as the whole asset path). A font that is not there leaves the current typeface.
     */
    public void setFont(String font) {
        Typeface typeface;
        synchronized (FONTS) {
            typeface = FONTS.get(font);
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(getContext().getAssets(),
                            font.contains("/") ? font : "fonts/" + font);
                } catch (RuntimeException e) {
                    return;
                }
                FONTS.put(font, typeface);
            }
        }
        setTypeface(typeface);
    }

    /**
     * Extra space between letters in dp, turned into the em-based letter spacing of the current
     * text size; set the text size first. For example 1.15 at 11dp text is about 0.1 em.
     */
    public void setLetterSpace(float space) {
        float px = space * getResources().getDisplayMetrics().density;
        setLetterSpacing(px / getTextSize());
    }

    /** {@code UPPERCASE} shows the text in capitals; {@code NONE} shows it as set. */
    public void setUpperCase(TypefaceLoader.TRANSFORM transform) {
        setAllCaps(transform == TypefaceLoader.TRANSFORM.UPPERCASE);
    }
}
