package com.LorreLio.potobase.utils.network;

/**
 * Posted when NetworkManager's poster tags have arrived from the server.
 */
public class PosterListEvent {
}
