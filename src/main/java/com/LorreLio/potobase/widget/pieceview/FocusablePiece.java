package com.LorreLio.potobase.widget.pieceview;

/**
 * A piece on the sticker stage that can hold the stage's one focus.
 */
public interface FocusablePiece {

    /**
     * Shows or hides the piece's focus frame and handles after FocusManager.focusedPiece changed.
     */
    void applyFocus();
}
