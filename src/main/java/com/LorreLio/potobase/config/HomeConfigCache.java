/*
 * Process-wide static holder for a timestamp, an ad interval and home config entities, with no
 * logic of its own.
 */
package com.LorreLio.potobase.config;

import com.LorreLio.potobase.home.viewmodel.HomeConfigEntity;

import java.util.List;

public class HomeConfigCache {
    public static long timestamp;

    public static int adInterval;

    public static List<HomeConfigEntity> entities;
}
