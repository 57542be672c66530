package com.LorreLio.potobase.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A set of sticker images from the assets, a download or the server's list.
 */
public class StickerBundle {

    private int id;
    private int isVip;
    private String icon;
    private MaterialOriginType.OriginType originType = MaterialOriginType.OriginType.ORIGIN_SERVER;
    private String packageName;
    private List<StickerImageInfoBundle> imageInfoList = new ArrayList<>();

    public StickerBundle() {
    }

    public StickerBundle(int id, MaterialOriginType.OriginType originType) {
        this.id = id;
        this.originType = originType;
    }

    /**
     * A bundle of the server's list, not on the device yet; icon is its cover URL.
     */
    public StickerBundle(int id, int isVip, String icon) {
        this.id = id;
        this.isVip = isVip;
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public int getIsVip() {
        return isVip;
    }

    /**
     * The cover URL of a server bundle.
     */
    public String getIcon() {
        return icon;
    }

    public MaterialOriginType.OriginType getOriginType() {
        return originType;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * The first image's Uri string, or null for a bundle with no images.
     */
    public String getCoverUri() {
        return imageInfoList.isEmpty() ? null : imageInfoList.get(0).getPath();
    }

    public List<StickerImageInfoBundle> getImageInfoList() {
        return imageInfoList;
    }
}
