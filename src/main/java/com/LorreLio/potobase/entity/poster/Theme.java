package com.LorreLio.potobase.entity.poster;

/**
 * The poster theme a session works on, known by its template id.
 */
public class Theme {

    private final int themeId;

    public Theme(int themeId) {
        this.themeId = themeId;
    }

    public int getThemeId() {
        return themeId;
    }
}
