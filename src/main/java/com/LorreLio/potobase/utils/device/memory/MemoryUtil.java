/*
 * Reads the system's available memory from ActivityManager and returns a chosen share of it.
 */
package com.LorreLio.potobase.utils.device.memory;

import android.app.ActivityManager;
import android.content.Context;

public class MemoryUtil {

    /**
     * The system's available memory in bytes, scaled by factor.
     */
    public static long getAvailableMemory(Context context, float factor) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        // The product is taken in float and cut to whole bytes, so a factor of 0.25 on 1000 bytes
        // gives 250.
        return (long) (info.availMem * factor);
    }
}
