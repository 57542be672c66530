/*
 * Holds one StickerComponent reference in a public field assigned at construction.
 */
package com.LorreLio.potobase.event;

import com.LorreLio.potobase.widget.stickertext.StickerComponent;

public class StickerEvent {

    public StickerComponent sticker;

    public StickerEvent(StickerComponent sticker){
        this.sticker = sticker;
    }

}
