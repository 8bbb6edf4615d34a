/*
 * Wraps a CoreBlockedEvent with the drawables and formatted strings a list row needs. Images are
 * loaded lazily from resources through the core event's context and cached in fields, so later
 * calls return the same drawable until invalidateTypeImage clears the type icon. Each date or time
 * string is built from the core event's millisecond timestamp in the fixed GMT+3 zone, with the
 * device's default locale for month and day names.
 */
package com.zendanex.antidistraction.entities;

import android.graphics.drawable.Drawable;

import com.zendanex.antidistraction.R;
import com.zendanex.core.antidistraction.entities.CoreBlockedEvent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class UIBlockedEvent implements Loadable {
	private CoreBlockedEvent coreBlockedEvent;

	private Drawable								newImage;
	private Drawable								typeImage;					// miss_call,
																					// msg_read, msg_unread
	private boolean									detailsSeen;

	public UIBlockedEvent(CoreBlockedEvent coreBlockedEvent) {
		super();
		this.coreBlockedEvent = coreBlockedEvent;

	}

	/**
	 * Clears the cached type icon so the next getTypeImage picks read or unread again from the
	 * core event's current state.
	 */
	public void invalidateTypeImage() {
		this.typeImage = null;

	}
	public void setTypeImage(Drawable typeImage) {
		this.typeImage = typeImage;
	}
	
	public Drawable getNewImage() {
		// Loads the badge only for an unseen event; a seen event leaves the field null so the
		// check repeats on each call, while a badge already loaded stays even after the event
		// becomes seen.
		if (newImage == null) {
			if (!coreBlockedEvent.isSeen()) {
				newImage = coreBlockedEvent.getContext().getResources().getDrawable(
						R.drawable.notification_icon);
			}
		}
		return newImage;
	}

	public String getFormattedDate() {
		String FORMAT = "dd.MMM";
		SimpleDateFormat formatter = new SimpleDateFormat(FORMAT, Locale.getDefault());
		formatter.setTimeZone(TimeZone.getTimeZone("GMT+3"));
		Date date = new Date(coreBlockedEvent.getMilliSeconds());
		return formatter.format(date);
	}

	public String getFormattedTime() {
		// Gives a 12-hour time with an AM/PM marker, such as 3:07 PM for 15:07 in GMT+3.
		String FORMAT = "h:mm a";
		SimpleDateFormat formatter = new SimpleDateFormat(FORMAT, Locale.getDefault());
		formatter.setTimeZone(TimeZone.getTimeZone("GMT+3"));
		Date date = new Date(coreBlockedEvent.getMilliSeconds());
		return formatter.format(date);
	}

	public Drawable getTypeImage() {
		if (typeImage == null) {
			// Calls always get the missed-call icon. Other events get the read or unread icon from
			// the core event's detailsSeen as it was at the first load.
			if (coreBlockedEvent.getType() == CoreBlockedEvent.BlockedEventType.CALL) {
				typeImage = coreBlockedEvent.getContext().getResources().getDrawable(R.drawable.missed_call);
			} else if (coreBlockedEvent.isDetailsSeen()){
					typeImage = coreBlockedEvent.getContext().getResources().getDrawable(R.drawable.msg_read);
			} else {
				typeImage = coreBlockedEvent.getContext().getResources().getDrawable(R.drawable.msg_unread);
			}

		}

		return typeImage;

	}
	public String getFormattedDateTime() {
		String FORMAT = "h:mm a, EEEE, dd MMMM  yyyy";
		SimpleDateFormat formatter = new SimpleDateFormat(FORMAT, Locale.getDefault());
		formatter.setTimeZone(TimeZone.getTimeZone("GMT+3"));
		Date date = new Date(coreBlockedEvent.getMilliSeconds());
		return formatter.format(date);
	}

	public CoreBlockedEvent getCoreBlockedEvent() {
		return coreBlockedEvent;
	}

	public void setCoreBlockedEvent(CoreBlockedEvent coreBlockedEvent) {
		this.coreBlockedEvent = coreBlockedEvent;
	}

	
}
