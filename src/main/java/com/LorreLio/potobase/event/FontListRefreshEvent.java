package com.LorreLio.potobase.event;

/**
 * Asks the font panel to reload its font list; it carries no data.
 */
public class FontListRefreshEvent {
}
