package com.LorreLio.potobase.widget.stickertext;

/**
 * A piece on the sticker stage that a StickerEvent names.
 */
public interface StickerComponent {
}
