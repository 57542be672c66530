/*
 * Empty class: instances carry no state, so only the type distinguishes them.
 */
package com.LorreLio.potobase.event;

public class EventTrigger {
}
