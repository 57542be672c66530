package com.LorreLio.potobase.editor.event;

/**
 * The focus shape picked in the focus panel: FocusView.SHAPE_ROUND or SHAPE_LINEAR.
 */
public class FocusTypeEvent {

    private final int type;

    public FocusTypeEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
