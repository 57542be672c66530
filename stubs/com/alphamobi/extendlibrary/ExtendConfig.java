package com.alphamobi.extendlibrary;

/**
 * Stand-in for the extend library's {@code ExtendConfig}: holds the id the app sets at start.
 */
public class ExtendConfig {

    public static String id;
}
