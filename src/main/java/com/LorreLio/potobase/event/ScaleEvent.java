/*
 * Immutable carrier for a single float scale value.
 */
package com.LorreLio.potobase.event;

public class ScaleEvent {

    public final float scale;

    public ScaleEvent(float scale){
        this.scale = scale;
    }
}
