package com.LorreLio.potobase.editor.entity;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * One confirmed tool step, with the settings that redo it on a photo of any size. The saver
 * replays the list in order on the full-size photo.
 */
public abstract class Editor implements Serializable {

    /**
     * The step done on source, as a new bitmap.
     */
    public abstract Bitmap apply(Bitmap source);
}
