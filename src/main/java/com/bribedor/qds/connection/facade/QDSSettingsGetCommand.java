package com.bribedor.qds.connection.facade;

import java.util.List;

/**
 * 
 * Special container which represents the command for settings get request. It includes the list of keys that platform demands values for.
 * 
 */
public class QDSSettingsGetCommand extends QDSCommand {

	// List of setting keys, for which the platform demands values
	protected List<String> settingKeys;

	public QDSSettingsGetCommand(List<String> settingKeys) {
		// The list is stored as given, not copied, so later changes by the caller show up here.
		this.settingKeys = settingKeys;
	}

	public List<String> getSettingKeys() {
		return settingKeys;
	}

	public void setSettingKeys(List<String> settingKeys) {
		this.settingKeys = settingKeys;
	}

	// Generates a representational string
	@Override
	public String toString() {
		// The child fields are appended, and then the closing brace that QDSCommand.toString
		// leaves off.
		return super.toString() + ", [Child = [settingKeys = " + settingKeys + "]]}";
	}

}
