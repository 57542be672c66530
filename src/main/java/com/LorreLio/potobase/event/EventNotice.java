package com.LorreLio.potobase.event;

/**
 * Empty type; only its class is meaningful.
 */
public class EventNotice {
}
