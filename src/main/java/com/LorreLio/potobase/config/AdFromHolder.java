/*
 * Holds two mutable static strings, null until assigned, read back through plain getters.
 */
package com.LorreLio.potobase.config;

public class AdFromHolder {

    public static String iconFrom = null;
    public static String topFrom = null;


    public static String getIconFrom() {
        return iconFrom;
    }

    public static String getTopFrom() {
        return topFrom;
    }
}
