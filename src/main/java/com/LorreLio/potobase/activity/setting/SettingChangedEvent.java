package com.LorreLio.potobase.activity.setting;

/**
 * Posted on the primary bus when a setting is changed: the setting's key and its new value.
 */
public class SettingChangedEvent {
	public final String key;
	public final String value;

	public SettingChangedEvent(String key, String value) {
		this.key = key;
		this.value = value;
	}
}
