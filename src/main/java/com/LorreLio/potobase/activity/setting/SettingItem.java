/*
 * Holds the data for one settings row: a row type, a title, enabled and checked flags, content
 * text, and either a click listener or a subtitle, optional extra text and a bottom flag. There
 * are no setters, so a row's values change only by building a new SettingItem.
 */
package com.LorreLio.potobase.activity.setting;

import android.text.TextUtils;
import android.view.View;

public class SettingItem {
	private boolean checked, enabled, bottom = false;
	private int type;
	private String title, content, subtitle, extraText;
	private View.OnClickListener listener;

	/**
	 * This constructor is for clickable rows; subtitle and extraText stay null and bottom stays
	 * false.
	 */
	public SettingItem(int type, String title, boolean enabled, boolean checked, String contentText, View.OnClickListener click) {
		this.type = type;
		this.title = title;
		this.enabled = enabled;
		this.checked = checked;
		this.content = contentText;
		this.listener = click;
	}

	public SettingItem(int type, String title, boolean enabled, boolean checked, String contentText, String subtitle, boolean bottom) {
		this.type = type;
		this.title = title;
		this.enabled = enabled;
		this.checked = checked;
		this.content = contentText;
		this.listener = null;
		this.subtitle = subtitle;
		this.bottom = bottom;
	}

	/**
	 * Delegates to the seven-argument constructor, which sets the listener to null, and then adds
	 * extraText.
	 */
	public SettingItem(int type, String title, boolean enabled, boolean checked, String contentText, String subtitle, String extraText, boolean bottom) {
		this(type, title, enabled, checked, contentText, subtitle, bottom);
		this.extraText = extraText;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getExtraText() {
		return extraText;
	}

	public boolean isBottom() {
		return bottom;
	}

	/**
	 * TextUtils.isEmpty counts both null and "" as no subtitle.
	 */
	public boolean hasSubtitle() {
		return !TextUtils.isEmpty(subtitle);
	}

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public boolean isChecked() {
		return checked;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public String getContent() {
		return content;
	}

	public View.OnClickListener getClickListener() {
		return listener;
	}
}
