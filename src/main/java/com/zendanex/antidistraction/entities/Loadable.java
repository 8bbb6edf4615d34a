package com.zendanex.antidistraction.entities;

/**
 * Marker interface with no methods; it only lets a menu item keep its source entity.
 */
public interface Loadable {

	// we use this interface with AntiDistractionMenuItem as it helps us to save
	// the specific entity we are working on, so we can always return to it
	// (e.g. the UISuperApplication an item was built from).
	
}
