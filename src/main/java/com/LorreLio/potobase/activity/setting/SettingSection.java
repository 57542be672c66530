/*
 * Groups SettingItem rows under a title and indexes them as a flat list: position 0 is the header
 * and position n maps to items index n-1, so getCount is the item count plus one.
 */
package com.LorreLio.potobase.activity.setting;

import java.util.List;

public class SettingSection {
	private String title;
	private List<SettingItem> items;

	public boolean isHeaderPosition(int position) {
		return position == 0;
	}

	public SettingItem getItem(int position) {
		return items.get(position - 1);
	}

	public String getTitle() {
		return title;
	}

	public SettingSection(String title, List<SettingItem> items) {
		this.title = title;
		this.items = items;
	}

	public int getItemCount() {
		return items == null ? 0 : items.size();
	}

	public int getCount() {
		return getItemCount() + 1;
	}
}
