/*
 * Queries only the display name and number columns of the phone data, so a contact with two
 * numbers gives two items with the same name. The cached list lives as long as the loader, so
 * contacts added later appear only in a new loader. The filter matches the name, while the tick
 * compares the item's getText2 with the saved numbers.
 */
package com.zendanex.antidistraction.async;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.zendanex.antidistraction.entities.AntiDistractionMenuItem;
import com.zendanex.antidistraction.entities.UISuperContact;
import com.zendanex.antidistraction.util.AntiDistractionPreferences;
import com.zendanex.core.antidistraction.entities.CoreSuperContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Loads the phone's contact numbers as menu items sorted by name, ticked when the number is a saved
 * super contact. The contacts are read once; every load (the first one too) returns those same
 * items whose name contains the search filter, with the ticks of all of them read again from the
 * preferences.
 */
public class ContactsListLoader implements ListLoader {

	Context context;
	String searchFilter;
	List<AntiDistractionMenuItem> allContacts;

	public ContactsListLoader(Context context) {
		this(context, null);
	}

	public ContactsListLoader(Context context, String searchFilter) {
		this.context = context;
		this.searchFilter = searchFilter;
	}

	public void setSearchFilter(String searchFilter) {
		this.searchFilter = searchFilter;
	}

	@Override
	public List<AntiDistractionMenuItem> loadList() throws Exception {
		if (allContacts == null) {
			List<AntiDistractionMenuItem> contacts = new ArrayList<AntiDistractionMenuItem>();
			// Columns are read by index in the projection's order, 0 the name and 1 the number;
			// the null selection and sort order take every row in provider order.
			Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI,
					new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
			// The cursor starts before the first row, so the loop visits each row once; an empty
			// result adds nothing.
			while (cursor.moveToNext()) {
				CoreSuperContact contact = new CoreSuperContact();
				contact.setName(cursor.getString(0));
				contact.setNumber(cursor.getString(1));
				contacts.add(new AntiDistractionMenuItem(new UISuperContact(contact)));
			}
			cursor.close();
			Collections.sort(contacts);
			// Cached only after every row has been read.
			allContacts = contacts;
		}
		List<String> superNumbers = new ArrayList<String>();
		for (CoreSuperContact superContact : AntiDistractionPreferences.getSuperNumbers(context)) {
			superNumbers.add(superContact.getNumber());
		}
		// Lowercasing both sides with the English locale makes the name match ignore case: the
		// filter "AN" finds "Dan".
		String filter = searchFilter == null ? "" : searchFilter.toLowerCase(Locale.ENGLISH);
		List<AntiDistractionMenuItem> result = new ArrayList<AntiDistractionMenuItem>();
		for (AntiDistractionMenuItem item : allContacts) {
			// Matching uses exact string equality, so a number saved with different formatting is
			// not ticked.
			item.setSelected(superNumbers.contains(item.getText2()));
			if (item.getText1().toLowerCase(Locale.ENGLISH).contains(filter)) {
				result.add(item);
			}
		}
		return result;
	}
}
