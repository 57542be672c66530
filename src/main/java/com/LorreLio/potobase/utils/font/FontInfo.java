package com.LorreLio.potobase.utils.font;

import android.graphics.Typeface;

/**
 * A font ready to show: its file, typeface and the sample text its row shows (null to show the
 * font's own name).
 */
public class FontInfo {

    private final String file;
    private final Typeface typeface;
    private final String sampleText;

    public FontInfo(String file, Typeface typeface, String sampleText) {
        this.file = file;
        this.typeface = typeface;
        this.sampleText = sampleText;
    }

    public String getFile() {
        return file;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public String getSampleText() {
        return sampleText;
    }
}
