package com.LorreLio.potobase.entity;

/**
 * Where a sticker or font bundle comes from.
 */
public class MaterialOriginType {

    public enum OriginType {
        /** In the app's assets. */
        ORIGIN_ASSET,
        /** Downloaded from the server and unpacked. */
        ORIGIN_DOWNLOADED,
        /** Listed by the server, not downloaded yet. */
        ORIGIN_SERVER
    }
}
