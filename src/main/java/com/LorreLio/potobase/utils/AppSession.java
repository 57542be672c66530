package com.LorreLio.potobase.utils;

/**
 * What the app remembers while it runs: the text colour picked last.
 */
public class AppSession {

    private static final AppSession instance = new AppSession();

    private int selectedColor = 0xFFFFFFFF;

    public static AppSession getInstance() {
        return instance;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }
}
