/*
 * Callback for a sticker bundle picked in the sticker panel.
 */
package com.LorreLio.potobase.editor.color;

import com.LorreLio.potobase.entity.StickerImageInfoBundle;

/**
 * Hears the sticker panel.
 */
public interface ColorListener {

    void onStickerSelected(StickerImageInfoBundle info);
}
