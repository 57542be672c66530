/*
 * Carries a view's screen bounds through a Parcel. fromView reads the bounds. writeToParcel writes
 * four ints and CREATOR reads them back in the same order: left, top, width, height.
 */
package com.LorreLio.potobase.utils;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * A view's bounds on screen, carried in intents for enter transitions.
 */
public class Position implements Parcelable {

    public final int left;
    public final int top;
    public final int width;
    public final int height;

    public Position(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    public static Position fromView(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // The width and height are 0 until the view has been laid out.
        return new Position(location[0], location[1], view.getWidth(), view.getHeight());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in createFromParcel.
        dest.writeInt(left);
        dest.writeInt(top);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    public static final Creator<Position> CREATOR = new Creator<Position>() {
        @Override
        public Position createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads line up with the constructor's
            // parameters.
            return new Position(in.readInt(), in.readInt(), in.readInt(), in.readInt());
        }

        @Override
        public Position[] newArray(int size) {
            return new Position[size];
        }
    };
}
