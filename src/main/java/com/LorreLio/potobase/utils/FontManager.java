package com.LorreLio.potobase.utils;

import com.LorreLio.potobase.entity.FontBundle;
import com.LorreLio.potobase.entity.FontDir;
import com.LorreLio.potobase.entity.StickerBundle;
import com.LorreLio.potobase.entity.StickerImageInfoBundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Readies the material bundles the text and sticker panels list, and picks the server's bundles
 * that are not on the device yet.
 */
public class FontManager {

    private static final FontManager instance = new FontManager();

    public static FontManager getInstance() {
        return instance;
    }

    /**
     * Loads every font of the bundles into FontCache, so the panel shows them without waiting.
     */
    public void prepare(List<FontBundle> bundles) {
        for (FontBundle bundle : bundles) {
            for (FontDir font : bundle.getItems()) {
                FontDirHelper.resolveFont(font);
            }
        }
    }

    /**
     * The server's font bundles (FontBundle items of serverFonts) that are neither in known nor
     * downloaded; known may be null.
     */
    public List<FontBundle> buildBundles(List<FontBundle> known, List<?> serverFonts) {
        Set<Integer> ids = new HashSet<>();
        for (FontBundle bundle : FontDirHelper.getInstance().getLocalBundles()) {
            ids.add(bundle.getId());
        }
        if (known != null) {
            for (FontBundle bundle : known) {
                ids.add(bundle.getId());
            }
        }
        List<FontBundle> result = new ArrayList<>();
        if (serverFonts != null) {
            for (Object item : serverFonts) {
                if (item instanceof FontBundle && ids.add(((FontBundle) item).getId())) {
                    result.add((FontBundle) item);
                }
            }
        }
        return result;
    }

    /**
     * Drops the images whose files are gone, so the grid shows only images that can be placed.
     */
    public void prepareBundles(List<StickerBundle> bundles) {
        for (StickerBundle bundle : bundles) {
            Iterator<StickerImageInfoBundle> images = bundle.getImageInfoList().iterator();
            while (images.hasNext()) {
                if (!StickerManager.isImageAvailable(images.next())) {
                    images.remove();
                }
            }
        }
    }

    /**
     * The server's sticker bundles (StickerBundle items of packs) whose ids are not in known.
     */
    public List<StickerBundle> collectServerBundles(List<StickerBundle> known, List<?> packs) {
        Set<Integer> ids = new HashSet<>();
        for (StickerBundle bundle : known) {
            ids.add(bundle.getId());
        }
        List<StickerBundle> result = new ArrayList<>();
        if (packs != null) {
            for (Object item : packs) {
                if (item instanceof StickerBundle && ids.add(((StickerBundle) item).getId())) {
                    result.add((StickerBundle) item);
                }
            }
        }
        return result;
    }
}
