package com.LorreLio.potobase.utils;

/**
 * Process-wide setup run by PotoApplication before the default realm is opened. Nothing needs
 * setting up on this host.
 */
public class AppSetup {

    public static void init() {
    }
}
