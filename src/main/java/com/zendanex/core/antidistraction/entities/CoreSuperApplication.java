package com.zendanex.core.antidistraction.entities;

/**
 * Holds an application's package and display name.
 */
public class CoreSuperApplication {

	private String applicationPackage;
	private String applicationName;

	// constructors
	public CoreSuperApplication() {
	}

	/**
	 * Only the package is set here; the name stays null until setApplicationName is called.
	 */
	public CoreSuperApplication(String packageName) {
		this.setApplicationPackage(packageName);
	}

	// properties
	public String getApplicationName() {
		return applicationName;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public String getApplicationPackage() {
		return applicationPackage;
	}

	public void setApplicationPackage(String applicationPackage) {
		this.applicationPackage = applicationPackage;
	}

	// static
	public static CoreSuperApplication parseFromPreferencesStorable(String storedValue) {
		// Reads the form formatToPreferencesStorable writes; a value with no "#@" is all package.
		String[] parts = storedValue.split("#@", 2);
		CoreSuperApplication app = new CoreSuperApplication();
		app.setApplicationPackage(parts[0]);
		if (parts.length > 1) {
			app.setApplicationName(parts[1]);
		}
		return app;
	}

	public static String formatToPreferencesStorable(CoreSuperApplication app) {
		// Stored form is package, then "#@", then name; a null part is written as the text "null".
		return app.applicationPackage + "#@" + app.applicationName;
	}

	// override
	@Override
	public boolean equals(Object app) {
		// Equality uses the application name only; the package is not compared. Two null names
		// are equal.
		if (!(app instanceof CoreSuperApplication)) {
			return false;
		}
		CoreSuperApplication soApp = (CoreSuperApplication) app;
		return this.applicationName == null ? soApp.applicationName == null : this.applicationName.equals(soApp.applicationName);
	}

}
