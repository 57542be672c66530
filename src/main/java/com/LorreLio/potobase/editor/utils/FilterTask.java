package com.LorreLio.potobase.editor.utils;

import android.graphics.Bitmap;

import com.LorreLio.potobase.entity.Filter2Proxy;

/**
 * Filters one snapshot on a worker thread. Results are cached in BitmapNativeManager under the
 * snapshot's key and the filter's name, so picking a filter again is instant.
 */
public class FilterTask {

    private Bitmap source;
    private final String key;

    public FilterTask(Bitmap source, String key) {
        this.source = source;
        this.key = key;
    }

    /**
     * Calls back on the worker thread: the filtered bitmap (the snapshot itself for a null
     * filter), or onFailed when there is no snapshot or the filtering throws.
     */
    public void apply(final Filter2Proxy filter, final FilterTaskCallback callback) {
        final Bitmap input = source;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (input == null) {
                    callback.onFailed();
                    return;
                }
                if (filter == null) {
                    callback.onFiltered(input.copy(Bitmap.Config.ARGB_8888, false));
                    return;
                }
                String cacheKey = key + "/" + filter.getName();
                Bitmap result = BitmapNativeManager.getInstance().get(cacheKey);
                try {
                    if (result == null) {
                        result = FilterApplier.apply(input, filter);
                        BitmapNativeManager.getInstance().put(cacheKey, result);
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    callback.onFailed();
                    return;
                }
                callback.onFiltered(result);
            }
        }).start();
    }

    /**
     * Frees the snapshot this task read; the results stay cached.
     */
    public void recycle() {
        if (source != null && !source.isRecycled()) {
            source.recycle();
        }
        source = null;
    }

    public interface FilterTaskCallback {
        void onFiltered(Bitmap filteredBitmap);

        void onFailed();
    }
}
