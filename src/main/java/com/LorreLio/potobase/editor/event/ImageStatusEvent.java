package com.LorreLio.potobase.editor.event;

/**
 * A change to the photo on screen that the crop panel asks for.
 */
public abstract class ImageStatusEvent {
}
