package com.LorreLio.potobase.entity;

import com.LorreLio.potobase.utils.FontDirHelper;
import com.LorreLio.potobase.utils.font.FontInfo;

import java.io.Serializable;

/**
 * One font of a bundle: its file (an asset name under fonts/ or an absolute path) and bundle id.
 */
public class FontDir implements Serializable {

    private final int id;
    private final String fileName;

    public FontDir(int id, String fileName) {
        this.id = id;
        this.fileName = fileName;
    }

    public int getId() {
        return id;
    }

    public String getFileName() {
        return fileName;
    }

    public FontInfo getFont() {
        return FontDirHelper.getFontInfo(this);
    }
}
