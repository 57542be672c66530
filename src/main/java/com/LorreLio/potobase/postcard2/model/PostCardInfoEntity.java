/*
 * Realm-persisted, Serializable postcard template record with the same fields and cover lookup as
 * FuckPostCardInfoEntity. getCoverUri reads absolutePath and imageUrl through the realmGet$
 * accessors; it checks cover.jpg under absolutePath, then a file named after the last part of
 * imageUrl in the BitmapSaver directory, creating that directory if needed, and falls back to
 * imageUrl. The realmGet$/realmSet$ pairs implement the Realm proxy interface by reading and
 * writing the public fields directly.
 */
package com.LorreLio.potobase.postcard2.model;

import com.LorreLio.potobase.utils.StringUtils;
import com.LorreLio.potobase.utils.bitmap.BitmapSaver;

import io.realm.RealmObject;
import io.realm.com_LorreLio_potobase_postcard2_model_PostCardInfoEntityRealmProxyInterface;

import java.io.File;
import java.io.Serializable;

/**
 * Implementing the proxy interface routes field access through the realmGet$/realmSet$ methods
 * below.
 */
public class PostCardInfoEntity extends RealmObject implements com_LorreLio_potobase_postcard2_model_PostCardInfoEntityRealmProxyInterface, Serializable {

    public int id;
    public String name;
    public String imageUrl;
    public String mainCoverValue;
    public int width;
    public int height;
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
        // Read through the accessor rather than the field; here the accessor simply returns the
        // field.
        String fileName = realmGet$absolutePath();
        File file = null;
        if (!StringUtils.isEmpty(fileName)) {
            fileName += "/cover.jpg";
            file = new File(fileName);
            if (file.exists()) {
                return fileName;
            }
        }
        // A null or empty imageUrl is returned unchanged, so callers may get null back.
        if (StringUtils.isEmpty(realmGet$imageUrl())) return realmGet$imageUrl();
        // pos > 0 below excludes URLs with no slash or only a leading one.
        int pos = realmGet$imageUrl().lastIndexOf("/");
        if (pos > 0) {
            fileName = BitmapSaver.getInstance().getPath();
            file = new File(fileName);
            // Creates the cover directory as a side effect even when no cached file exists yet.
            if (!file.exists()) {  // 创建目录,用以保存下载下来的封面
                file.mkdirs();
            }
            // substring(pos) keeps the slash, e.g. "/x.jpg" for ".../c/x.jpg".
            fileName += File.separator + realmGet$imageUrl().substring(pos);
            file = new File(fileName);
            if (file.exists()) {
                return fileName;
            }
        }
        return realmGet$imageUrl();
    }




    /**
     * Each accessor pair reads or writes the public field of the same name, with no conversion.
     */
    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public void realmSet$id(int i) {
        this.id = i;
    }

    @Override
    public int realmGet$width() {
        return width;
    }

    @Override
    public void realmSet$width(int i) {
        this.width = i;
    }

    @Override
    public int realmGet$height() {
        return height;
    }

    @Override
    public void realmSet$height(int i) {
        this.height = i;
    }

    @Override
    public int realmGet$ver() {
        return ver;
    }

    @Override
    public void realmSet$ver(int i) {
        this.ver = i;
    }

    @Override
    public int realmGet$hasDownload() {
        return hasDownload;
    }

    @Override
    public void realmSet$hasDownload(int i) {
        this.hasDownload = i;
    }

    @Override
    public int realmGet$isVip() {
        return isVip;
    }

    @Override
    public void realmSet$isVip(int i) {
        this.isVip = i;
    }

    @Override
    public int realmGet$isNew() {
        return isNew;
    }

    @Override
    public void realmSet$isNew(int i) {
        this.isNew = i;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$name(String s) {
        this.name = s;
    }

    @Override
    public String realmGet$imageUrl() {
        return imageUrl;
    }

    @Override
    public void realmSet$imageUrl(String s) {
        this.imageUrl = s;
    }

    @Override
    public String realmGet$mainCoverValue() {
        return mainCoverValue;
    }

    @Override
    public void realmSet$mainCoverValue(String s) {
        this.mainCoverValue = s;
    }

    @Override
    public String realmGet$absolutePath() {
        return absolutePath;
    }

    @Override
    public void realmSet$absolutePath(String s) {
        this.absolutePath = s;
    }

    @Override
    public String realmGet$binaryData() {
        return binaryData;
    }

    @Override
    public void realmSet$binaryData(String s) {
        this.binaryData = s;
    }
}
