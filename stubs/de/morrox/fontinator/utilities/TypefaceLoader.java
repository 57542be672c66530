package de.morrox.fontinator.utilities;

/**
 * Stand-in for Fontinator's {@code TypefaceLoader}; the app uses only its text transforms.
 */
public class TypefaceLoader {

    /** How a view's text is shown: as typed ({@code NONE}) or in capitals. */
    public enum TRANSFORM {
        NONE,
        UPPERCASE
    }
}
