/*
 * Converts HTTP query strings to and from a map of keys to value lists, and filters out parameters
 * whose values are all blank. Repeated keys collect their values in one list, and both directions
 * skip entries that lack a key or a value. Keys and values are joined and split as they are, with
 * no URL encoding or decoding.
 */
package com.zendanex.core.util;

import com.zendanex.core.batteryconsumption.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>This class contains general methods to work with http parameter.</p>
 * <p>The single parameter are stored in a simple {@link Map} with a
 * string value as key and a {@link List} of Strings as value. This allows
 * parameters to get the same key name, but they have different values.</p>
 */
public class ParameterUtil {
	
	/** The character set name. */
	public static final String CHARACTER_SET = "UTF-8";

	/**
	 * <p>Creates a query-string from the given {@link Map}. Empty
	 * parameters are deleted.</p>
	 * <p>E.g. (name=hallo&amp;vorname=3def).</p>
	 * 
	 * @param parameters The parameters to join.
	 * @return The query string out of the map or null if there are no
	 * parameters.
	 */
	public static final String buildQueryStringFromMap(Map<String,
			List<String>> parameters) {
		String query = null;
		if (parameters == null || parameters.isEmpty()) {
			query = null;
		} else {
			StringBuilder stringBuilder = new StringBuilder();
			String separator = "";
			// Pairs come out in the map's key iteration order, so the caller's map type decides
			// the order; SignatureUtil depends on this by passing a LinkedHashMap.
			for (String key : parameters.keySet()) {
				List<String> values = parameters.get(key);
				if (!isListEmpty(values)) {
					for (String value : values) {
						// Blank values are skipped one by one, so {a=[x, " "], b=[y]} in that
						// order gives "a=x&b=y"; if every value is blank the result is the empty
						// string, not null.
						if (!StringUtil.isBlink(value)) {
							stringBuilder.append(separator).append(key)
									.append("=").append(value);
							separator = "&";
						}
					}
				}
			}
			query = stringBuilder.toString();
		}
		return query;
	}

	/**
	 * <p>Creates a <code>Map<String,List<String>></code> from the given
	 * query string. Segments without a key or value are skipped.</p>
	 * <p>E.g. (name=hallo&amp;vorname=3def).</p>
	 * 
	 * @return The {@link Map} object with the request parameters.
	 */
	public static final Map<String, List<String>> buildMapFromQueryString(String queryString) {
		Map<String, List<String>> parameters = null;
		if (StringUtil.isBlink(queryString)) {
			// A blank query string gives null, not an empty map.
			parameters = null;
		} else {
			parameters = new HashMap<String, List<String>>();
			// key=value
			String[] segments = queryString.split("&");
			if (segments != null) {
				for (String segment : segments) {
					String trimmedSegment = segment.trim();
					// Only the first '=' splits, so "c=3=4" gives key c with value "3=4", while
					// "=2", "b=" and "flag" are skipped.
					int equalSignLocation = trimmedSegment.indexOf("=");
					// At least one character except the equal sign is needed.
					if (equalSignLocation != -1 &&
							equalSignLocation != 0 &&
							equalSignLocation + 1 < trimmedSegment.length()) {
						String key = segment.substring(0, equalSignLocation);
						String value = segment.substring(equalSignLocation + 1);
						List<String> values = parameters.get(key);
						if (isListEmpty(values)) {
							values = new ArrayList<String>();
						}
						// Repeated keys are appended in order of appearance, so "a=1&a=2" gives
						// a=[1, 2].
						values.add(value);
						parameters.put(key, values);
					}
				}
			}
		}
		return parameters;
	}
	
	/**
	 * Delete all parameters whose value lists are empty or contain only
	 * blank values.
	 * @param parameters The parameters to filter.
	 * @return The filtered parameters.
	 */
	public static Map<String, List<String>> sensitizeParameter(
			Map<String, List<String>> parameters) {
		Map<String, List<String>> newParams = null;
		if (parameters == null || parameters.isEmpty()) {
			// Null or empty input is returned as it is, not copied.
			newParams = parameters;
		} else {
			newParams = new HashMap<String, List<String>>();
			Set<String> keys = parameters.keySet();
			for (String key : keys) {
				List<String> list = parameters.get(key);
				// A list is kept whole once any element is not blank, so [" ", x] stays with its
				// blank entry; the new map holds the same list objects as the input.
				if (!isListEmpty(list) && atLeastOnElementIsNotEmpty(list)) {
					newParams.put(key, list);
				}
			}
		}
		return newParams;
	}
	
	public static boolean isListEmpty(List<?> list) {
		boolean result = false;
		if (list == null || list.isEmpty()) {
			result = true;
		}
		return result;
	}
	
	public static boolean atLeastOnElementIsNotEmpty(List<String> list) {
		boolean result = false;
		if (!isListEmpty(list)) {
			int count = list.size();
			for (int i=0; i<count; i++) {
				String s = list.get(i);
				if (!StringUtil.isBlink(s)) {
					result = true;
					break;
				}
			}
		} else {
			// List is empty, so "all" elements are empty.
			result = false;
		}
		return result;
	}
}
