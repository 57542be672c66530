/*
 * Immutable pairing of an int index with a Filter2Proxy, both set once in the constructor.
 */
package com.LorreLio.potobase.event;

import com.LorreLio.potobase.entity.Filter2Proxy;

public class FilterEvent {

    public final int index;
    public final Filter2Proxy filter;

    public FilterEvent(int index,Filter2Proxy filter){
        this.index = index;
        this.filter = filter;
    }
}
