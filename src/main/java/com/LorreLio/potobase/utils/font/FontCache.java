package com.LorreLio.potobase.utils.font;

public class FontCache {

    /**
     * The value as an Integer: numbers as they are, text parsed; anything else is 0.
     */
    public static Integer toInteger(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return Integer.valueOf(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
