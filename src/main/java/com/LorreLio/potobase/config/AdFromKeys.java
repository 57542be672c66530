/*
 * Plain static string keys, grouped by where an ad source is recorded: home icon and top slots,
 * full-screen page, save and download.
 */
package com.LorreLio.potobase.config;

public class AdFromKeys {

    public static String homeAdIconFrom = "home_ad_icon_from";
    public static String homeAdTopFrom = "home_ad_top_from";

    public static String fullScreenAdPageShowedFrom = "event_name_full_screen_ad_page_showed_from";
    public static String saveAdFrom = "save_ad_from";
    public static String downloadAdFrom = "download_ad_from";
}
