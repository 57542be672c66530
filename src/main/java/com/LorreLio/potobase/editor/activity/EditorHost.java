package com.LorreLio.potobase.editor.activity;

/**
 * The screen that hosts the editor's panels.
 */
public interface EditorHost {

    /**
     * The sticker bundle the screen was opened for, which the sticker panel selects; -1 for none.
     */
    int getSelectedStickerId();
}
