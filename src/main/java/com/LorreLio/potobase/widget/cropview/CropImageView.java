/*
 * Cuts a rectangle out of the image shown in this ImageView. getCroppedBitmap takes the bitmap
 * from the current drawable through getBitmap, stretches it to the view's current width and
 * height, and crops that scaled copy, so x, y, w and h are in view pixels.
 */
package com.LorreLio.potobase.widget.cropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

public class CropImageView extends ImageView {

	/** 
	 * Member Fields
	 -----------------------------------------------------------------------------*/
	private final String tag = getClass().getSimpleName();

	//---------------------------------------------------------------------------------------------------
	/**
	 * Constructor
	 * @param context
	 * @param attrs
	 */
	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	//---------------------------------------------------------------------------------------------------
	private void init() {
	}

	//---------------------------------------------------------------------------------------------------
	/**
	 * 保证裁剪的位置和大小不会超过限制（缩放到视图大小后的位图尺寸）
	 * @param x 起始裁剪坐标点
	 * @param y 起始裁剪坐标点
	 * @param w 裁剪宽度
	 * @param h 裁剪高度
	 * @return 裁剪后的位图
	 */
	public Bitmap getCroppedBitmap(int x, int y, int w, int h) {
		// The result stays null when w or h is zero, no bitmap drawable is shown, the rectangle
		// runs past the scaled bitmap, or any value is negative.
		Bitmap cropImage = null;
		if (w != 0 && h != 0) {
			Bitmap bitmap = getBitmap();
			Bitmap bitmapScaled = bitmap != null ? Bitmap.createScaledBitmap(bitmap, getWidth(), getHeight(), true) : null;

			if (bitmap != null) {
				// Rejects rectangles past the right or bottom edge; in a 400 by 300 view, x 350
				// with w 100 reaches 450 and returns null.
				if (x + w > bitmapScaled.getWidth() || y + h > bitmapScaled.getHeight()) {
					Log.i(tag, "getCroppedBitmap > width or height is invalid !");
					return cropImage;
				}
				if (x >= 0 && y >= 0 && w > 0 && h > 0) {
					cropImage = Bitmap.createBitmap(bitmapScaled, x, y, w, h);
				}
			}
		}
		return cropImage;
	}

	//---------------------------------------------------------------------------------------------------
	private Bitmap getBitmap() {
		Bitmap bitmap = null;
		Drawable drawable = getDrawable();
		if (drawable != null) {
			// Only a BitmapDrawable yields a bitmap; any other drawable, or none, gives null.
			if (drawable instanceof BitmapDrawable) {
				bitmap = ((BitmapDrawable) drawable).getBitmap();
			}
		}
		return bitmap;
	}
}
