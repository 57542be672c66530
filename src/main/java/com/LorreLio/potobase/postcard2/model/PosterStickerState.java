package com.LorreLio.potobase.postcard2.model;

/**
 * A poster's calendar, as its template's config.json gives it. Sizes are in pixels of a design
 * designWidth wide; the spacings are fractions of the calendar's width. The fonts are a font file
 * and name for the weekday labels and another for the day numbers (null: the default face).
 */
public class PosterStickerState extends PosterComponentBaseState {
    public float designWidth;
    public float spacingX;
    public float spacingY;
    public float fontSize;
    public float calNumFontSize;
    public String fontFile;
    public String fontName;
    public String calNumFontFile;
    public String calNumFontName;
    /** Labels in capitals. */
    public boolean upperCase;
    /** A line under the labels, of lineColor (an ARGB int) and lineSize pixels. */
    public boolean hasLine;
    public int lineColor;
    public float lineSize;
}
