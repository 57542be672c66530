/*
 * A RecyclerView holder that only keeps references to a row's switch, icon, title, content,
 * divider and arrow views. The constructor sets none of them, so whoever creates it must call the
 * setters with views from itemView before any getter is used, or the getters return null.
 */
package com.LorreLio.potobase.activity.setting;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class SwitchSettingHolder extends RecyclerView.ViewHolder {
	private SwitchCompat switchView;
	private ImageView icon;
	private TextView title;
	private TextView content;
	/**
	 * The divider and arrow can be set but have no getters in this class.
	 */
	private View divider;
	private View arrow;

	public SwitchSettingHolder(View itemView) {
		super(itemView);
	}

	public SwitchCompat getSwitch() {
		return this.switchView;
	}

	public void setSwitch(SwitchCompat mSwitch) {
		this.switchView = mSwitch;
	}

	public ImageView getIcon() {
		return icon;
	}

	public TextView getTitle() {
		return title;
	}

	public TextView getContent() {
		return content;
	}

	public void setIcon(ImageView icon) {
		this.icon = icon;
	}

	public void setTitle(TextView title) {
		this.title = title;
	}

	public void setDivider(View divider) {
		this.divider = divider;
	}

	public void setContent(TextView content) {
		this.content = content;
	}

	public void setArrow(View arrow) {
		this.arrow = arrow;
	}
}
