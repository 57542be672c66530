package com.LorreLio.potobase.widget.stickertext;

/**
 * A stage that sizes and places its stickers: positions are fractions of getSize().
 */
public interface StickerParent {

    /**
     * The stage width in pixels, 0 before layout.
     */
    int getSize();
}
