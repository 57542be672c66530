package com.LorreLio.potobase.widget.pieceview;

import com.LorreLio.potobase.event.EventBus;
import com.LorreLio.potobase.event.FocusClearedEvent;
import com.squareup.otto.Subscribe;

/**
 * The stage's one focused piece. Each piece owns a manager registered on the primary bus while
 * the piece is attached; a focus change goes out as a FocusChange, and every manager then has its
 * piece apply the new focus. When the stage loses its focus a FocusClearedEvent follows, for the
 * screen to close what belonged to the focused piece.
 */
public class FocusManager {

    public static FocusablePiece focusedPiece;

    private final FocusablePiece piece;

    public FocusManager(FocusablePiece piece) {
        this.piece = piece;
    }

    /**
     * Gives this manager's piece the focus.
     */
    public void dispatchFocus() {
        focusedPiece = piece;
        EventBus.getPrimaryBus().post(new FocusChange());
    }

    /**
     * No piece has the focus any more.
     */
    public static void clearFocusedPiece() {
        focusedPiece = null;
        EventBus.getPrimaryBus().post(new FocusChange());
        EventBus.getPrimaryBus().post(new FocusClearedEvent());
    }

    @Subscribe
    public void onFocusChanged(FocusChange change) {
        piece.applyFocus();
    }

    /**
     * The bus event that focusedPiece changed.
     */
    public static class FocusChange {
    }
}
