/*
 * A single method that returns the items or throws; ListLoaderTask turns a throw into onTaskError.
 */
package com.zendanex.antidistraction.async;

import com.zendanex.antidistraction.entities.AntiDistractionMenuItem;

import java.util.List;

/**
 * Builds the menu items of a list screen; called off the UI thread by ListLoaderTask.
 */
public interface ListLoader {

	List<AntiDistractionMenuItem> loadList() throws Exception;
}
