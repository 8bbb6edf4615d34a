/*
 * Plain name and number holder, with a static encoder to its preferences string.
 */
package com.zendanex.core.antidistraction.entities;

/**
 * Holds a contact's phone number and display name.
 */
public class CoreSuperContact {

	private String name;
	private String number;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public static String formatToPreferencesStorable(CoreSuperContact contact) {
		// Stored form is number, then "#@", then name, the order getSuperNumbers reads back.
		return contact.number + "#@" + contact.name;
	}
}
