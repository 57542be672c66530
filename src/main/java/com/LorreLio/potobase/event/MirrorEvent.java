/*
 * Carries one MirrorImageView.MirrorType value in a public, mutable field set by the constructor.
 */
package com.LorreLio.potobase.event;

import com.LorreLio.potobase.widget.mirrorview.MirrorImageView;

public class MirrorEvent {

    public MirrorImageView.MirrorType mirrorType;

    public MirrorEvent(MirrorImageView.MirrorType mirrorType){
        this.mirrorType = mirrorType;
    }
}
