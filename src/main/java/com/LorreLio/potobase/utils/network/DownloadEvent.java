package com.LorreLio.potobase.utils.network;

/**
 * Posted when a poster template has been downloaded and stored.
 */
public class DownloadEvent {
}
