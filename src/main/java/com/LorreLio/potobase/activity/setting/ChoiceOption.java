package com.LorreLio.potobase.activity.setting;

/**
 * One option of a ChoiceSetting: the key that is saved and the text shown for it.
 */
public class ChoiceOption {
	private final String key;
	private final String text;

	public ChoiceOption(String key, String text) {
		this.key = key;
		this.text = text;
	}

	public String getKey() {
		return key;
	}

	public String getText() {
		return text;
	}
}
