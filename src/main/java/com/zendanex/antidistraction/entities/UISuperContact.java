/*
 * Pairs a CoreSuperContact with an image for display; the image is set separately, starts null,
 * and is read by the menu item's contact constructor.
 */
package com.zendanex.antidistraction.entities;

import android.graphics.drawable.Drawable;

import com.zendanex.core.antidistraction.entities.CoreSuperContact;

public class UISuperContact implements Loadable{

	private CoreSuperContact coreSuperContact;
	private Drawable				image;
	
	public UISuperContact(CoreSuperContact coreSuperContact) {	
		setCoreSuperContact(coreSuperContact);
		
	}
	
	

	// Getters and Setters
	
	public Drawable getImage() {
		return image;
	}

	public void setImage(Drawable image) {
		this.image = image;
	}

	public CoreSuperContact getCoreSuperContact() {
		return coreSuperContact;
	}

	public void setCoreSuperContact(CoreSuperContact coreSuperContact) {
		this.coreSuperContact = coreSuperContact;
	}

}
