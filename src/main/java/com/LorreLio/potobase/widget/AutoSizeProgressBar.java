/*
 * A ProgressBar whose indeterminate drawable can be named by class in XML and is stretched over
 * the whole view. Each constructor calls loadAttributes after the superclass is set up, which
 * creates the named Drawable by reflection and installs it. onSizeChanged then resizes whatever
 * indeterminate drawable is set to the new width and height.
 */
package com.LorreLio.potobase.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.LorreLio.potobase.R;

public class AutoSizeProgressBar extends ProgressBar {

	public AutoSizeProgressBar(Context context) {
		super(context);
		loadAttributes(context, null);
	}

	public AutoSizeProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadAttributes(context, attrs);
	}

	public AutoSizeProgressBar(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		loadAttributes(context, attrs);
	}

	@TargetApi(21)
	public AutoSizeProgressBar(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		loadAttributes(context, attrs);
	}

	/**
	 * Does nothing when attrs is null, as in the code-only constructor. The drawableClass value
	 * must name a Drawable subclass with an accessible no-argument constructor. A missing class or
	 * a failed instantiation is printed, and the existing drawable stays.
	 */
	private void loadAttributes(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.AutoSizeProgressBar);
			String clazz = a.getString(R.styleable.AutoSizeProgressBar_drawableClass);
			if (!TextUtils.isEmpty(clazz)) {
				try {
					Class clz = Class.forName(clazz);
					Drawable drawable = (Drawable) clz.newInstance();
					setIndeterminateDrawable(drawable);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
			a.recycle();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (getIndeterminateDrawable() != null) {
			// The bounds cover the full view, padding included. For example, a 48x48 view gets
			// Rect(0, 0, 48, 48).
			getIndeterminateDrawable().setBounds(new Rect(0, 0, w, h));
		}
	}
}
