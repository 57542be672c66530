/*
 * Wraps a set of URL strings; the constructor replaces the initial empty set with the given one,
 * and toString prints it.
 */
package com.LorreLio.potobase.event;

import java.util.HashSet;

public class ImagePickerEvent {

    private HashSet<String> mUrlSet = new HashSet<String>();


    public ImagePickerEvent(HashSet<String> urlSet){
        this.mUrlSet = urlSet;
    }

    @Override
    public String toString() {
        return "EvImagePicker{" +
                "mUrlSet=" + mUrlSet +
                '}';
    }
}
