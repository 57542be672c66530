/*
 * Holds a private Theme readable through getTheme; the no-argument constructor leaves it null.
 */
package com.LorreLio.potobase.event;

import com.LorreLio.potobase.entity.poster.Theme;

public class ThemeEvent {

    private Theme theme;

    public ThemeEvent(){


    }

    public Theme getTheme() {
        return theme;
    }
}
