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
