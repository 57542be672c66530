package com.LorreLio.potobase.service;

/**
 * The editor's save: SaverService's action and the broadcast it answers with.
 */
public class SaverActions {
    public static final String ACTION = "com.LorreLio.potobase.saver.EDITOR";
}
