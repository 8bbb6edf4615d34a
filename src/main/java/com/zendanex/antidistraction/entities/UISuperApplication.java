/*
 * Pairs a CoreSuperApplication with an icon for display; the icon is set separately and starts
 * null.
 */
package com.zendanex.antidistraction.entities;

import android.graphics.drawable.Drawable;

import com.zendanex.core.antidistraction.entities.CoreSuperApplication;

public class UISuperApplication implements Loadable {

	private CoreSuperApplication	coreSuperApplication;
	private Drawable				icon;

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public UISuperApplication(CoreSuperApplication coreSuperApplication) {
		setCoreSuperApplication(coreSuperApplication);
	}

	public CoreSuperApplication getCoreSuperApplication() {
		return coreSuperApplication;
	}

	public void setCoreSuperApplication(CoreSuperApplication coreSuperApplication) {
		this.coreSuperApplication = coreSuperApplication;
	}

	@Override
	public boolean equals(Object o) {
		// Two wrappers are equal when their core applications share a name, even if the core
		// objects differ; the argument must be a UISuperApplication with a core application set.
		UISuperApplication another = (UISuperApplication) o;
		return getCoreSuperApplication().getApplicationName().equals(another.getCoreSuperApplication().getApplicationName());
	}

	

}
