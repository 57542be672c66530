/*
 * Adds an image sticker's id, Uri string and resource package to the stage placement it inherits.
 * The constructor sets rotation, scale and position through the parent's setters, so those stay
 * changeable afterwards, while the image fields are final.
 */
package com.LorreLio.potobase.entity;

/**
 * An image sticker on the stage.
 */
public class StickerEntity extends StickerParentEntity {

    private final int id;
    private final String imgPath;
    private final String imgPathPackageName;

    public StickerEntity(int id, String imgPath, String imgPathPackageName, float rotate, float scale,
                         float positionX, float positionY) {
        this.id = id;
        this.imgPath = imgPath;
        this.imgPathPackageName = imgPathPackageName;
        setRotate(rotate);
        setScale(scale);
        setPositionX(positionX);
        setPositionY(positionY);
    }

    public int getId() {
        return id;
    }

    /**
     * The image's Uri string.
     */
    public String getImgPath() {
        return imgPath;
    }

    public String getImgPathPackageName() {
        return imgPathPackageName;
    }
}
