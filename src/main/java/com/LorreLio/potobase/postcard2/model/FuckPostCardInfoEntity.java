/*
 * Plain postcard template record with a cover lookup: getCoverUri returns cover.jpg inside
 * absolutePath if it exists, then a file named after the last part of imageUrl in the BitmapSaver
 * directory, which it creates if missing, and otherwise imageUrl itself.
 */
package com.LorreLio.potobase.postcard2.model;

import com.LorreLio.potobase.utils.StringUtils;
import com.LorreLio.potobase.utils.bitmap.BitmapSaver;

import java.io.File;

public class FuckPostCardInfoEntity {

    public int id;
    public String name;
    public String imageUrl;
    public String mainCoverValue;
    public int width,height;
    public String absolutePath;
    public String binaryData;
    public int ver;
    public int hasDownload;
    public int isVip;
    public int isNew;


    /**
     * 获取封面图片地址
     */
    public String getCoverUri() {
        String fileName = absolutePath;
        File file = null;
        if (!StringUtils.isEmpty(fileName)) {
            fileName += "/cover.jpg";
            file = new File(fileName);
            if (file.exists()) {
                return fileName;
            }
        }
        // A null or empty imageUrl is returned as it is.
        if (StringUtils.isEmpty(imageUrl)) return imageUrl;
        int pos = imageUrl.lastIndexOf("/");
        // pos > 0 rules out a URL with no slash (−1) or only a leading one.
        if (pos > 0) {
            fileName = BitmapSaver.getInstance().getPath();
            file = new File(fileName);
            if (!file.exists()) {  // 创建目录,用以保存下载下来的封面
                file.mkdirs();
            }
            fileName += File.separator + imageUrl.substring(pos);
            file = new File(fileName);
            if (file.exists()) {
                return fileName;
            }
        }
        return imageUrl;
    }



}
