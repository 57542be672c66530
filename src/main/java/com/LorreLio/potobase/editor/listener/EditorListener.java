/*
 * Callback through which the font panel hands over a chosen typeface and its font entry.
 */
package com.LorreLio.potobase.editor.listener;

import android.graphics.Typeface;

import com.LorreLio.potobase.entity.FontDir;

/**
 * Hears the font panel.
 */
public interface EditorListener {

    void onFontSelected(Typeface typeface, FontDir fontDir);
}
