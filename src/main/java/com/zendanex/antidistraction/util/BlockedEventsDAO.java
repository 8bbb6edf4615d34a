/*
 * Gives screens a UI-level view of the core blocked-event store: each method unwraps its argument
 * to the core event, calls the matching inherited method and wraps any returned core event in a
 * new UIBlockedEvent. Calls that only change stored state pass straight through.
 */
package com.zendanex.antidistraction.util;

import android.content.Context;

import com.zendanex.antidistraction.entities.UIBlockedEvent;
import com.zendanex.core.antidistraction.database.CoreBlockedEventsDAO;
import com.zendanex.core.antidistraction.entities.CoreBlockedEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the core blocked-event DAO so callers work with UIBlockedEvent. Every result is a new
 * wrapper with no cached images.
 */
public class BlockedEventsDAO extends CoreBlockedEventsDAO {

	public BlockedEventsDAO(Context context) {
		super(context);

	}

	public UIBlockedEvent createUIBlockedEvent(UIBlockedEvent newBlockedEvent) {
		// The caller's wrapper is not returned; the result wraps the core event the store gives
		// back, so images cached on the input are lost.
		CoreBlockedEvent coreBlockedEvent = super.createBlockedEvent(newBlockedEvent.getCoreBlockedEvent());
		return new UIBlockedEvent(coreBlockedEvent);
	}

	public void setAllUIBlockedAsSeen() {
		super.setAllBlockedAsSeen();
	}

	public void deleteUIBlockedEvent(UIBlockedEvent cBlockedEvent) {
		super.deleteBlockedEvent(cBlockedEvent.getCoreBlockedEvent());
	}

	public void setUIBlockedEventDetailsSeen(long coreblockedEventId , boolean detailsSeen) {
		super.setBlockedEventDetailsSeen(coreblockedEventId , detailsSeen);
	}

	public List<UIBlockedEvent> getAllUIBlockedEvent() {
		List<CoreBlockedEvent> superCore = super.getAllBlockedEvent();
		List<UIBlockedEvent> uisuperContact = new ArrayList<UIBlockedEvent>();
		for (CoreBlockedEvent coreSuperContact : superCore) {
			uisuperContact.add(new UIBlockedEvent(coreSuperContact));
		}
		return uisuperContact;
	}

	public List<UIBlockedEvent> cleanOlderUIEvents(List<UIBlockedEvent> uiAllEvents) {
		List<CoreBlockedEvent> coreAllEvents = new ArrayList<CoreBlockedEvent>();
		for (UIBlockedEvent uiBlockedEvent : uiAllEvents) {
			coreAllEvents.add(uiBlockedEvent.getCoreBlockedEvent());
		}

		// The core store decides which events remain; the result keeps the order of the core list
		// and does not reuse the input wrappers.
		List<CoreBlockedEvent> corecleanEvents = super.cleanOlderEvents(coreAllEvents);
		List<UIBlockedEvent> uicleanEvents = new ArrayList<UIBlockedEvent>();
		for (CoreBlockedEvent coreBlockedEvent : corecleanEvents) {
			uicleanEvents.add(new UIBlockedEvent(coreBlockedEvent));
		}

		return uicleanEvents;
	}

	public void deleteOldUIBlockedEvents() {
		super.deleteOldBlockedEvents();
	}
	
	public UIBlockedEvent getUIBlockedEventById(long id) {
		CoreBlockedEvent cBlockedEvent = super.getBlockedEventById(id);
		// Each lookup builds a new wrapper, so two calls with the same id give distinct objects.
		return new UIBlockedEvent(cBlockedEvent);
	}
	
	public long getNumberOfNewUIBlockedEvents() {
		return super.getNumberOfNewBlockedEvents();
	}

}
