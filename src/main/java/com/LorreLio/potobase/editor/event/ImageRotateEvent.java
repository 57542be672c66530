package com.LorreLio.potobase.editor.event;

/**
 * Turns the view of the photo by 90 degrees: direction 1 one way, 2 the other.
 */
public class ImageRotateEvent extends ImageStatusEvent {

    private final int direction;

    public ImageRotateEvent(int direction) {
        this.direction = direction;
    }

    public int getDirection() {
        return direction;
    }
}
