package com.LorreLio.potobase.editor.event;

/**
 * Asks for the photo as it was when the panel opened.
 */
public class ImageResetEvent extends ImageStatusEvent {
}
