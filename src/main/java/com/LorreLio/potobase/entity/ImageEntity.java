package com.LorreLio.potobase.entity;

import android.net.Uri;

import java.io.File;
import java.io.Serializable;

/**
 * One photo on the device (a MediaStore row or a camera shot): its file and pixel size.
 */
public class ImageEntity implements Serializable {

    private final String id;
    private final String url;
    private final int width;
    private final int height;
    private final boolean fromCamera;

    public ImageEntity(String id, String url, int width, int height, boolean fromCamera) {
        this.id = id;
        this.url = url;
        this.width = width;
        this.height = height;
        this.fromCamera = fromCamera;
    }

    /**
     * The file path.
     */
    public String getUrl() {
        return url;
    }

    public File getFile() {
        return new File(url);
    }

    public Uri getUri() {
        return Uri.fromFile(getFile());
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isFromCamera() {
        return fromCamera;
    }

    /**
     * The MediaStore id of the entity, or null for no entity.
     */
    public static String getIdForNative(ImageEntity entity) {
        return entity == null ? null : entity.id;
    }
}
