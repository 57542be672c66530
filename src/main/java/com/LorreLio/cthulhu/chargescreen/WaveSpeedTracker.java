package com.LorreLio.cthulhu.chargescreen;

import com.LorreLio.potobase.base.ResourceUtil;

/**
 * Lazily created shared instance. A value of -1 means no sample has been stored.
 */
public class WaveSpeedTracker {
    private float firstValue = -1f;
    private float secondValue = -1f;

    public static WaveSpeedTracker instance;
    private long lastTime;
    private long startTime;

    private WaveSpeedTracker() {

    }

    public static WaveSpeedTracker getInstance() {
        if (instance == null) {
            instance = new WaveSpeedTracker();
        }
        return instance;
    }

    public void reset() {
        firstValue = -1f;
        secondValue = -1f;
    }


    /**
     * The first sample after reset fixes the start; every later one overwrites the latest. A
     * negative first value leaves the slot empty. Once the value has moved from the start, the
     * speed since the start (value per minute, time in ms) is stored for loadSpeed.
     */
    public void addSample(long time, float value) {
        synchronized (WaveSpeedTracker.class) {
            if (firstValue < 0f) {
                this.firstValue = value;
                startTime = time;
            } else {
                secondValue = value;
                lastTime = time;
                if (secondValue != firstValue) {
                    ResourceUtil.getSharedPreferences2("setting").edit()
                            .putFloat("speed", (secondValue - firstValue) * 60000f / (lastTime - startTime)).apply();
                }
            }
        }
    }

    /**
     * Returns -1 when no speed is stored.
     */
    public static  float loadSpeed()
    {
       return ResourceUtil.getSharedPreferences2("setting").getFloat("speed",-1f);
    }
}
