package com.LorreLio.potobase.utils.font;

import android.graphics.Typeface;

import com.LorreLio.potobase.base.ResourceUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loaded typefaces by font file, and the number parsing the poster templates' config uses.
 */
public class FontCache {

    private static final FontCache instance = new FontCache();
    private static final Pattern PAIR = Pattern.compile("\\{\\s*(-?\\d+)\\s*,\\s*(-?\\d+)\\s*\\}");

    private final Map<String, Typeface> typefaces = new HashMap<>();

    public static FontCache getInstance() {
        return instance;
    }

    /**
     * The whole number in a string such as "1080" or "1080.0"; 0 when there is none.
     */
    public static int toInt(String value) {
        Integer result = toInteger(value);
        return result == null ? 0 : result;
    }

    /**
     * The whole number in a value's text; null when it holds none.
     */
    public static Integer toInteger(Object value) {
        if (value == null) {
            return null;
        }
        try {
            return (int) Double.parseDouble(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The two numbers of a "{x,y}" string, or null when it is not one.
     */
    public int[] getPosition(String value) {
        if (value == null) {
            return null;
        }
        Matcher matcher = PAIR.matcher(value);
        if (!matcher.find()) {
            return null;
        }
        return new int[]{Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2))};
    }

    /**
     * The font in file: an absolute path, else an asset under fonts/. When neither loads, the
     * system font of that family name, else the default font.
     */
    public synchronized Typeface getTypeface(String file, String name) {
        String key = file + "|" + name;
        Typeface typeface = typefaces.get(key);
        if (typeface == null) {
            typeface = load(file);
            if (typeface == null) {
                typeface = name == null ? Typeface.DEFAULT : Typeface.create(name, Typeface.NORMAL);
            }
            typefaces.put(key, typeface);
        }
        return typeface;
    }

    private static Typeface load(String file) {
        if (file == null) {
            return null;
        }
        try {
            if (new File(file).isAbsolute()) {
                return new File(file).exists() ? Typeface.createFromFile(file) : null;
            }
            return Typeface.createFromAsset(ResourceUtil.getAppContext().getAssets(), "fonts/" + file);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
