package com.LorreLio.potobase.event;

/**
 * Posted when no piece on the stage has the focus any more; it carries no data.
 */
public class FocusClearedEvent {
}
