package com.LorreLio.potobase.event;

/**
 * Posted when the splash screen's ad closes while the splash is paused; it carries no data.
 */
public class SplashAdClosedEvent {
}
