package com.LorreLio.potobase.entity.prince;

import com.LorreLio.potobase.entity.ImageEntity;

import java.io.Serializable;

/**
 * One photo cell of a collage or poster as the saver renders it (the "c_layout" list): the cell
 * and the photo's drawn rectangle, both {left, top, right, bottom} in fractions of the layout's
 * size, and the photo. The photo is drawn into its rectangle and clipped to the cell; a
 * cell with no photo has a null image and photo rectangle.
 */
public class PrinceEntity implements Serializable {

    private final float[] cell;
    private final ImageEntity image;
    private final float[] photo;

    public PrinceEntity(float[] cell, ImageEntity image, float[] photo) {
        this.cell = cell;
        this.image = image;
        this.photo = photo;
    }

    public float[] getCell() {
        return cell;
    }

    public ImageEntity getImage() {
        return image;
    }

    public float[] getPhoto() {
        return photo;
    }
}
