package com.LorreLio.potobase.activity.setting;

import java.util.List;

/**
 * One single-choice setting: a title, a description, a unique key and its options. Subclasses
 * decide in onSelect what a selection does.
 */
public abstract class ChoiceSetting {
	/**
	 * 标题
	 */
	private String title;
	/**
	 * 描述
	 */
	private String description;
	/**
	 * 当前选项
	 */
	private ChoiceOption selected;
	/**
	 * 唯一的key
	 */
	private String key;
	/**
	 * 选项列表
	 */
	private List<ChoiceOption> options;

	public List<ChoiceOption> getOptions() {
		return options;
	}

	public void selectPosition(int position) {
		ChoiceOption option = getOption(position);
		onSelect(option);
	}

	public abstract void onSelect(ChoiceOption option);

	public ChoiceSetting(String title, String description, String key, List<ChoiceOption> options) {
		this.title = title;
		this.description = description;
		this.key = key;
		this.options = options;
	}

	public String getKey() {
		return key;
	}

	/**
	 * Requires setSelected to have been called with a non-null option first.
	 */
	public boolean isSelected(ChoiceOption option) {
		return selected.equals(option);
	}

	public boolean isHeaderPosition(int position) {
		return position == 0;
	}

	public boolean isLastPosition(int position) {
		return position == getOptionCount();
	}

	/**
	 * Position 0 is the header, so position 1 gives the first option. Returns null instead of
	 * throwing for the header, an out-of-range position or a null list.
	 */
	public ChoiceOption getOption(int position) {
		ChoiceOption option = null;
		try {
			option = options.get(position - 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return option;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public int getOptionCount() {
		return options == null ? 0 : options.size();
	}

	/**
	 * The options plus one header row.
	 */
	public int getItemCount() {
		return getOptionCount() + 1;
	}

	public void setSelected(ChoiceOption selected) {
		this.selected = selected;
	}
}
