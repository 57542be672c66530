package com.LorreLio.potobase.home.viewmodel;

/**
 * One key/value pair of the "config" list in the server's home.json, such as as_interval.
 */
public class HomeConfigEntity {
    public String key;
    public String value;
}
