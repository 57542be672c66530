/*
 * Background settings for a poster component: color or image path with scaling mode, blur flag,
 * color and radius, and a filter.
 */
package com.LorreLio.potobase.postcard2.model;

import com.LorreLio.potobase.entity.Filter2Proxy;

public class PosterBackgroundState extends PosterComponentBaseState {
    public int color;
    public String imagePath;
    public String imagemode; // 缩放模式
    public boolean bBlur; //  是否模糊
    public int blurColor; //  模糊颜色
    public int blurRadius; //  模糊半径
    public Filter2Proxy filter;

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
