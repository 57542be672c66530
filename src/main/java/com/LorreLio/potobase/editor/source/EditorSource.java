package com.LorreLio.potobase.editor.source;

import android.graphics.Bitmap;
import android.net.Uri;

import com.LorreLio.potobase.entity.ImageEntity;

/**
 * The screen that owns the photo being edited, as the panels see it.
 */
public interface EditorSource {

    /**
     * A small rendering of the photo for previews, or null to decode getCurrentUri instead.
     */
    Bitmap getPreviewBitmap();

    /**
     * The decoded photo, or null before it is ready.
     */
    Uri getCurrentUri();

    ImageEntity getEntity();

    /**
     * The text panel is done; hasText tells whether the text was changed.
     */
    void onTextEditFinished(Object panel, boolean hasText);
}
