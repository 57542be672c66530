/*
 * Mutable holder for one text sticker's text, font entry, colour, opacity, weight, gravity, shadow
 * and spacing, on top of the stage placement it inherits. Each field except transform is filled
 * through its own setter, and the numeric fields other than alpha start at 0 until set.
 */
package com.LorreLio.potobase.entity;

import de.morrox.fontinator.utilities.TypefaceLoader;

/**
 * A text sticker on the stage: its text and style. The scale is the text size against the base
 * size; the width ratio caps the line width as a share of the stage width.
 */
public class TextStickerEntity extends StickerParentEntity {

    private int id;
    private String text;
    /**
     * Null until a font is chosen through setFontDir.
     */
    private FontDir fontDir;
    private int color;
    /**
     * Starts fully opaque, unlike the other numeric fields, which start at 0.
     */
    private float alpha = 1f;
    private boolean bold;
    private int gravity;
    private float shadow_distance_scale;
    private float shadow_radius;
    private float shadow_dx;
    private float shadow_dy;
    private int shadow_color;
    private float verticalSpacing;
    private float widthRatio;
    /**
     * This class has no setter for transform, so it keeps NONE here.
     */
    private TypefaceLoader.TRANSFORM transform = TypefaceLoader.TRANSFORM.NONE;

    public void setId(int id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public FontDir getFontDir() {
        return fontDir;
    }

    public void setFontDir(FontDir fontDir) {
        this.fontDir = fontDir;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public int getGravity() {
        return gravity;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public float getShadow_distance_scale() {
        return shadow_distance_scale;
    }

    public void setShadow_distance_scale(float shadow_distance_scale) {
        this.shadow_distance_scale = shadow_distance_scale;
    }

    public void setShadow_radius(float shadow_radius) {
        this.shadow_radius = shadow_radius;
    }

    public void setShadow_dx(float shadow_dx) {
        this.shadow_dx = shadow_dx;
    }

    public void setShadow_dy(float shadow_dy) {
        this.shadow_dy = shadow_dy;
    }

    public void setShadow_color(int shadow_color) {
        this.shadow_color = shadow_color;
    }

    public float getVerticalSpacing() {
        return verticalSpacing;
    }

    public void setVerticalSpacing(float verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
    }

    public float getWidthRatio() {
        return widthRatio;
    }

    public void setWidthRatio(float widthRatio) {
        this.widthRatio = widthRatio;
    }

    public TypefaceLoader.TRANSFORM getTransform() {
        return transform;
    }
}
