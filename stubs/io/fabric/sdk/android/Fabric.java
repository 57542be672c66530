package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric's {@code Fabric}: starting kits does nothing; the same instance comes back
 * on every call.
 */
public class Fabric {

    private static final Fabric INSTANCE = new Fabric();

    public static Fabric with(Context context, Kit<?>... kits) {
        return INSTANCE;
    }
}
