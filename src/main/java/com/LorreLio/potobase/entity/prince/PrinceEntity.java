package com.LorreLio.potobase.entity.prince;

import java.io.Serializable;

/**
 * One photo cell of a collage or poster as the saver renders it (the "c_layout" list): the cell
 * and the photo's drawn rectangle, both {left, top, right, bottom} in fractions of the layout's
 * size, and the photo's file. The photo is drawn into its rectangle and clipped to the cell; a
 * cell with no photo has a null path and photo rectangle.
 */
public class PrinceEntity implements Serializable {

    private final float[] cell;
    private final String imagePath;
    private final float[] photo;

    public PrinceEntity(float[] cell, String imagePath, float[] photo) {
        this.cell = cell;
        this.imagePath = imagePath;
        this.photo = photo;
    }

    public float[] getCell() {
        return cell;
    }

    public String getImagePath() {
        return imagePath;
    }

    public float[] getPhoto() {
        return photo;
    }
}
