/*
 * Adapts a super application, a super contact or a blocked event into one list row. Each
 * constructor copies display values once from its source into text1 as the title, text2 as a
 * subtitle, text3 and text4 as the time and date, image1 as the main icon and image2 as a badge; a
 * field the source does not supply stays null. The source is kept in load so a caller can get back
 * to it, and rows sort by text1 ignoring case.
 */
package com.zendanex.antidistraction.entities;

import android.graphics.drawable.Drawable;

import com.zendanex.antidistraction.util.UIUtil;

import java.util.Locale;

public class AntiDistractionMenuItem implements  Comparable<AntiDistractionMenuItem> {

	protected Drawable	image2;
	protected String	text1;
	protected String	text2;
	private String		text3;
	private String		text4;

	protected Drawable	image1;
	protected boolean	selected;
	/**
	 * Holds the object the row was built from; every constructor sets it.
	 */
	protected Loadable	load;

	/**
	 * Constructor
	 * 
	 * @param superApp
	 */
	public AntiDistractionMenuItem(UISuperApplication superApp) {
		load = superApp;
		text1 = superApp.getCoreSuperApplication().getApplicationName();
		image1 = superApp.getIcon();
	}

	/**
	 * Constructor
	 * 
	 * @param superContact
	 */
	public AntiDistractionMenuItem(UISuperContact superContact) {
		load = superContact;
		text1 = superContact.getCoreSuperContact().getName();
		text2 = superContact.getCoreSuperContact().getNumber();
		image1 = superContact.getImage();

	}

	/**
	 * Constructor
	 * 
	 * @param blockedEvent
	 */
	public AntiDistractionMenuItem(UIBlockedEvent blockedEvent) {
		load = blockedEvent;
		
		String name1 = blockedEvent.getCoreBlockedEvent().getName();
		
		String name2 = blockedEvent.getCoreBlockedEvent().getPhoneNumber();
		
		
		// Falls back to the phone number when UIUtil.hasValue rejects the name, so the title still
		// shows something for an unknown sender.
		if(UIUtil.hasValue(name1))
		{
			this.text1 = name1;
		}
		else
		{
			this.text1 = name2;
		}
		
		text2 = blockedEvent.getCoreBlockedEvent().getExtraInfo();
		
		text4 = blockedEvent.getFormattedDate();
		text3 = blockedEvent.getFormattedTime();
		image1 = blockedEvent.getTypeImage();
		// Takes whatever getNewImage returns, which is null for a seen event whose badge was never
		// loaded.
		image2 = blockedEvent.getNewImage();

	}

	// getters and setters

	public String getText1() {
		return text1;
	}

	public void setText1(String title) {
		this.text1 = title;
	}

	public String getText2() {
		return text2;
	}

	public void setText2(String discription) {
		this.text2 = discription;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public Drawable getImage1() {
		return image1;
	}

	public void setImage1(Drawable icon) {
		this.image1 = icon;
	}

	@Override
	public int compareTo(AntiDistractionMenuItem another) {
		// Lower-cases both titles with a fixed English locale so the order does not depend on the
		// device language; for example "apple" sorts before "Banana". Both items need a non-null
		// text1.
		return text1.toLowerCase(Locale.ENGLISH).compareTo(another.text1.toLowerCase(Locale.ENGLISH));
	}

	public Loadable getLoad() {
		return load;
	}

	public void setLoad(Loadable load) {
		this.load = load;
	}
	
	public String getText3() {
		return text3;
	}
	public void setText3(String text3) {
		this.text3 = text3;
	}
	public String getText4() {
		return text4;
	}
	public void setText4(String text4) {
		this.text4 = text4;
	}
	public Drawable getImage2() {
		return image2;
	}
	public void setImage2(Drawable image2) {
		this.image2 = image2;
	}

}
