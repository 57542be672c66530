/*
 * Builds FontBundle lists for the font panel and resolves each FontDir to a Typeface.
 * getBuiltInBundles puts every .ttf or .otf name under the assets' fonts/ folder into one bundle,
 * and getLocalBundles makes one bundle per numbered download folder, with an optional cover. Both
 * go through isFont, and all typefaces come from FontCache, keyed by the FontDir's file name.
 */
package com.LorreLio.potobase.utils;

import android.graphics.Typeface;

import com.LorreLio.potobase.base.ResourceUtil;
import com.LorreLio.potobase.entity.FontBundle;
import com.LorreLio.potobase.entity.FontDir;
import com.LorreLio.potobase.entity.MaterialOriginType;
import com.LorreLio.potobase.utils.bitmap.BitmapSaver;
import com.LorreLio.potobase.utils.font.FontCache;
import com.LorreLio.potobase.utils.font.FontInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Finds the font bundles on the device: the built-in one from the assets' fonts/ folder and the
 * downloaded ones, each a folder under the "font" download folder named by its bundle id.
 */
public class FontDirHelper {

    /**
     * Built-in FontDir items carry this id as well as their bundle.
     */
    public static final int BUILT_IN_ID = 0;
    private static final float TEXT_SIZE_SP = 18f;
    private static final FontDirHelper instance = new FontDirHelper();

    public static FontDirHelper getInstance() {
        return instance;
    }

    public List<FontBundle> getBuiltInBundles() {
        // The built-in bundle has no cover image.
        FontBundle bundle = new FontBundle(BUILT_IN_ID, MaterialOriginType.OriginType.ORIGIN_ASSET, null);
        try {
            // The names are relative to fonts/, so built-in items hold bare file names, while
            // downloaded items hold absolute paths.
            String[] files = ResourceUtil.getAppContext().getAssets().list("fonts");
            Arrays.sort(files);
            for (String file : files) {
                if (isFont(file)) {
                    bundle.getItems().add(new FontDir(BUILT_IN_ID, file));
                }
            }
        } catch (IOException e) {
            // list fails before any item is added, so a failure returns the single bundle empty.
            e.printStackTrace();
        }
        List<FontBundle> bundles = new ArrayList<>();
        bundles.add(bundle);
        return bundles;
    }

    public List<FontBundle> getLocalBundles() {
        List<FontBundle> bundles = new ArrayList<>();
        // listFiles gives null when the folder is missing or can't be read, and an empty list is
        // returned.
        File[] folders = new File(BitmapSaver.getInstance().getFolderPath("font")).listFiles();
        if (folders == null) {
            return bundles;
        }
        Arrays.sort(folders);
        for (File folder : folders) {
            Integer id = FontCache.toInteger(folder.getName());
            File[] files = folder.listFiles();
            // A folder is skipped when toInteger gives null for its name or its files can't be
            // listed.
            if (id == null || files == null) {
                continue;
            }
            Arrays.sort(files);
            FontBundle bundle = new FontBundle(id, MaterialOriginType.OriginType.ORIGIN_DOWNLOADED,
                    cover(files));
            for (File file : files) {
                if (isFont(file.getName())) {
                    bundle.getItems().add(new FontDir(id, file.getAbsolutePath()));
                }
            }
            bundles.add(bundle);
        }
        return bundles;
    }

    private static String cover(File[] files) {
        for (File file : files) {
            if (file.getName().startsWith("cover.")) {
                return "file://" + file.getAbsolutePath();
            }
        }
        return null;
    }

    private static boolean isFont(String name) {
        // The match ignores case, so "A.TTF" counts as a font.
        String lower = name.toLowerCase();
        return lower.endsWith(".ttf") || lower.endsWith(".otf");
    }

    public static FontInfo getFontInfo(FontDir fontDir) {
        return new FontInfo(fontDir.getFileName(), resolveFont(fontDir), null);
    }

    /**
     * The text size in sp that a font's row shows its sample in.
     */
    public static float getTextSize(FontDir fontDir) {
        // fontDir is not read, so every font gets the same size.
        return TEXT_SIZE_SP;
    }

    public static Typeface resolveFont(FontDir fontDir) {
        // The file name is the cache key for both bare asset names and absolute paths.
        return FontCache.getInstance().getTypeface(fontDir.getFileName(), null);
    }
}
