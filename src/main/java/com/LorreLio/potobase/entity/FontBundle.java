package com.LorreLio.potobase.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A set of fonts from the assets, a download or the server's list.
 */
public class FontBundle {

    private int id;
    private int isVip;
    private String icon;
    private MaterialOriginType.OriginType originType = MaterialOriginType.OriginType.ORIGIN_SERVER;
    private String packageName;
    private String coverUri;
    private List<FontDir> items = new ArrayList<>();

    public FontBundle() {
    }

    public FontBundle(int id, MaterialOriginType.OriginType originType, String coverUri) {
        this.id = id;
        this.originType = originType;
        this.coverUri = coverUri;
    }

    /**
     * A bundle of the server's list, not on the device yet; icon is its cover URL.
     */
    public FontBundle(int id, int isVip, String icon) {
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

    public String getIcon() {
        return icon;
    }

    public MaterialOriginType.OriginType getOriginType() {
        return originType;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getCoverUri() {
        return coverUri;
    }

    public List<FontDir> getItems() {
        return items;
    }
}
