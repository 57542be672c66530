package com.LorreLio.potobase.entity;

import java.io.Serializable;

/**
 * One sticker image of a bundle: its Uri string and pixel size.
 */
public class StickerImageInfoBundle implements Serializable {

    private final int id;
    private final String path;
    private final String packageName;
    private final int width;
    private final int height;
    private final boolean needBlack;

    public StickerImageInfoBundle(int id, String path, String packageName, int width, int height,
                                  boolean needBlack) {
        this.id = id;
        this.path = path;
        this.packageName = packageName;
        this.width = width;
        this.height = height;
        this.needBlack = needBlack;
    }

    public int getId() {
        return id;
    }

    /**
     * A Uri string, e.g. file:///android_asset/stickers/basic/1.png.
     */
    public String getPath() {
        return path;
    }

    /**
     * The package whose resources hold the image; null for this app.
     */
    public String getPackageName() {
        return packageName;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * True for white line art that the grid shows tinted black.
     */
    public boolean isNeedBlack() {
        return needBlack;
    }
}
