package com.LorreLio.potobase.entity;

import java.io.Serializable;

/**
 * A piece on the sticker stage as the saver replays it: its offset from the stage centre as a
 * fraction of the stage width, its rotation in degrees and its scale.
 */
public abstract class StickerParentEntity implements Serializable {

    private float positionX;
    private float positionY;
    private float rotate;
    private float scale = 1f;

    public float getPositionX() {
        return positionX;
    }

    public void setPositionX(float positionX) {
        this.positionX = positionX;
    }

    public float getPositionY() {
        return positionY;
    }

    public void setPositionY(float positionY) {
        this.positionY = positionY;
    }

    public float getRotate() {
        return rotate;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }
}
