/*
 * Keeps the sticker's state from the start of a gesture and, on each move, applies the change
 * measured from that start. begin must run at the down, before any update, because update divides
 * by the start distance and adds to the start rotation and scale. Distances and angles are
 * measured from the sticker's centre in its parent's coordinates, so a drag that circles the
 * centre turns the sticker, and one that moves away from it enlarges the sticker.
 */
package com.LorreLio.potobase.widget.gesture;

import com.LorreLio.potobase.widget.stickertext.StickerEditText;
import com.LorreLio.potobase.widget.stickertext.TextSticker;

/**
 * Applies TouchHandler's gestures to a text sticker: a move shifts it, turn-and-scale rotates it
 * and scales its text about its centre, the width gesture scales its line width.
 */
public class GestureDelegate {

    private final TextSticker sticker;
    private double startDistance;
    private double startAngle;
    private float startScale;
    private float startRotation;

    public GestureDelegate(TextSticker sticker) {
        this.sticker = sticker;
    }

    void begin(int mode, float x, float y) {
        float cx = centerX();
        float cy = centerY();
        // The floor of 1 px keeps update's ratio finite when the down lands on the centre itself.
        startDistance = Math.max(1, Math.hypot(x - cx, y - cy));
        startAngle = Math.atan2(y - cy, x - cx);
        startRotation = sticker.getRotation();
        StickerEditText text = sticker.getComponentView();
        startScale = text == null ? 1f : text.getScale();
        if (mode == TouchHandler.WIDTH) {
            // The width gesture scales from the width captured here, so the ratio in update
            // applies to the width at the start of the gesture.
            sticker.captureBaseWidth();
        }
    }

    void update(int mode, float x, float y, float lastX, float lastY) {
        float cx = centerX();
        float cy = centerY();
        // For example, a start distance of 100 px and a finger now 150 px from the centre give a
        // ratio of 1.5, so a start scale of 1.2 becomes 1.8, within the 0.3 to 5 clamp.
        float ratio = (float) (Math.hypot(x - cx, y - cy) / startDistance);
        if (mode == TouchHandler.MOVE) {
            sticker.setTranslationX(sticker.getTranslationX() + x - lastX);
            sticker.setTranslationY(sticker.getTranslationY() + y - lastY);
        } else if (mode == TouchHandler.SCALE_ROTATE) {
            StickerEditText text = sticker.getComponentView();
            if (text != null) {
                text.setScale(Math.max(0.3f, Math.min(5f, startScale * ratio)));
            }
            // The angle the finger has swept about the centre since the down, converted from
            // radians to degrees, is added to the rotation at the start.
            sticker.setRotation(startRotation + (float) Math.toDegrees(Math.atan2(y - cy, x - cx) - startAngle));
        } else {
            sticker.setWidthScale(ratio);
        }
    }

    private float centerX() {
        // The sticker's pivot in parent coordinates: its layout position plus pivot plus the
        // translation the move gesture has added.
        return sticker.getLeft() + sticker.getPivotX() + sticker.getTranslationX();
    }

    private float centerY() {
        return sticker.getTop() + sticker.getPivotY() + sticker.getTranslationY();
    }
}
