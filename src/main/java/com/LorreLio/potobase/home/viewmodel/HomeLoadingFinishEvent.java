package com.LorreLio.potobase.home.viewmodel;

/**
 * Posted when a HomeViewModel refresh has ended, with or without new items.
 */
public class HomeLoadingFinishEvent {
}
