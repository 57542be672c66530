package com.LorreLio.potobase.home.viewmodel;

/**
 * Posted when HomeViewModel's items have changed.
 */
public class HomeRefreshEvent {
}
