/*
 * Process-wide map from string keys to bitmaps, with every access synchronized on the one instance
 * so worker threads can read and fill it. get treats recycled entries as missing, so callers
 * rebuild them. release recycles everything stored, so any bitmap handed out earlier becomes
 * unusable.
 */
package com.LorreLio.potobase.editor.utils;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * The editor's cache of rendered bitmaps by key, kept until the editor closes.
 */
public class BitmapNativeManager {

    private static final BitmapNativeManager instance = new BitmapNativeManager();

    private final Map<String, Bitmap> bitmaps = new HashMap<>();

    public static BitmapNativeManager getInstance() {
        return instance;
    }

    public synchronized Bitmap get(String key) {
        Bitmap bitmap = bitmaps.get(key);
        return bitmap == null || bitmap.isRecycled() ? null : bitmap;
    }

    public synchronized void put(String key, Bitmap bitmap) {
        // Replacing an existing key does not recycle the bitmap it held.
        bitmaps.put(key, bitmap);
    }

    /**
     * Recycles and forgets every cached bitmap.
     */
    public synchronized void release() {
        for (Bitmap bitmap : bitmaps.values()) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        bitmaps.clear();
    }
}
