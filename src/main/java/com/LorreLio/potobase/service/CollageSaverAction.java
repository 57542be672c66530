package com.LorreLio.potobase.service;

/**
 * The collage's save: SaverService's action and the broadcast it answers with.
 */
public class CollageSaverAction {
    public static final String ACTION = "com.LorreLio.potobase.saver.COLLAGE";
}
