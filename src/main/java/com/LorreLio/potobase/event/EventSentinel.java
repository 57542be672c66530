package com.LorreLio.potobase.event;

/**
 * Carries no data; its class alone identifies it.
 */
public class EventSentinel {
}
