package com.LorreLio.potobase.utils.newsvg;

public class SvgLoader {

    private static final SvgLoader instance = new SvgLoader();

    public static SvgLoader getInstance() {
        return instance;
    }

    public void init() {
    }
}
