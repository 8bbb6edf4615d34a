/*
 * Carries the key/value map of a settings request; the constructor keeps the given map itself, not
 * a copy, so later changes by its holder show through getSettings.
 */
package com.bribedor.qds.connection.facade;

import java.util.Map;

/**
 * 
 * Special container which represents the command for settings config request. It includes the settings (key and value) that platform demands to apply.
 * 
 */
public class QDSSettingsConfigCommand extends QDSCommand {

	// Settings keys and values, which the platform demands to apply
	protected Map<String, String> settings;

	public QDSSettingsConfigCommand(Map<String, String> settings) {
		this.settings = settings;
	}

	public Map<String, String> getSettings() {
		return settings;
	}

	// Generates a representational string
	@Override
	public String toString() {
		// The map prints through its own toString, and a null map prints as the text "null".
		return super.toString() + ", [Child = [settings = " + settings + "]]}";
	}

}
