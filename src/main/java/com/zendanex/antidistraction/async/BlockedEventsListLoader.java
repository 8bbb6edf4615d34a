/*
 * Opens a new BlockedEventsDAO on every load and wraps the events that cleanOlderUIEvents returns
 * into menu items. It then marks them all seen and closes the DAO.
 */
package com.zendanex.antidistraction.async;

import android.content.Context;

import com.zendanex.antidistraction.entities.AntiDistractionMenuItem;
import com.zendanex.antidistraction.entities.UIBlockedEvent;
import com.zendanex.antidistraction.util.BlockedEventsDAO;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the stored blocked events, newest first and at most the number the DAO keeps, as menu
 * items. The items take their "new" mark before all events are then marked as seen.
 */
public class BlockedEventsListLoader implements ListLoader {

	Context context;

	public BlockedEventsListLoader(Context context) {
		this.context = context;
	}

	@Override
	public List<AntiDistractionMenuItem> loadList() throws Exception {
		BlockedEventsDAO blockedEventsDAO = new BlockedEventsDAO(context);
		// The DAO must be open before any query.
		blockedEventsDAO.open();
		List<UIBlockedEvent> events = blockedEventsDAO.cleanOlderUIEvents(blockedEventsDAO.getAllUIBlockedEvent());
		List<AntiDistractionMenuItem> items = new ArrayList<AntiDistractionMenuItem>();
		for (UIBlockedEvent event : events) {
			items.add(new AntiDistractionMenuItem(event));
		}
		// An exception before this point skips the marking and the close, and it reaches
		// ListLoaderTask as the load's error.
		blockedEventsDAO.setAllUIBlockedAsSeen();
		blockedEventsDAO.close();
		return items;
	}
}
