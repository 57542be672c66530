package com.LorreLio.potobase.postcard2.view;

import com.LorreLio.potobase.postcard2.model.PosterComponentBaseState;

/**
 * A part of a poster placed from its template: it takes its state and gives it back.
 */
public interface PosterComponent {

    void setState(PosterComponentBaseState state);

    PosterComponentBaseState getState();

    /** Clears what the component shows; nothing by default. */
    default void reset() {
    }

    /** Lets go of what the component holds; nothing by default. */
    default void release() {
    }
}
