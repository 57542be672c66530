package com.LorreLio.potobase.event;

/**
 * Holds no state; subscribers can match only on its type.
 */
public class EventToken {
}
