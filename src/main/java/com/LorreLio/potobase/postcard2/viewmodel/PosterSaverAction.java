package com.LorreLio.potobase.postcard2.viewmodel;

/**
 * The poster's save: SaverService's action and the broadcast it answers with.
 */
public class PosterSaverAction {
    public static final String ACTION = "com.LorreLio.potobase.saver.POSTER";
}
