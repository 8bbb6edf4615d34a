/*
 * Converts between a list of strings and a single separated string, using a comma when no
 * separator is given and returning null for empty input.
 */
package com.zendanex.core.batteryconsumption.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListUtil {
	
	public static String implode(List<String> list, String separator) {
		String result = null;
		if (list == null || list.isEmpty()) {
			result = null;
		} else {
			if (separator == null) {
				separator = ",";
			}
			StringBuilder stringBuilder = new StringBuilder(128);
			String separatorTemp = "";
			for (String s : list) {
				// The separator is empty for the first element, so [a, b, c] with "-" gives
				// "a-b-c" with no leading separator.
				stringBuilder.append(separatorTemp).append(s);
				separatorTemp = separator;
			}
			result = stringBuilder.toString();
		}
		return result;
	}
	
	public static List<String> explode(String listString, String separator) {
		List<String> result = null;
		if (StringUtil.isBlink(listString)) {
			result = null;
		} else {
			if (separator == null) {
				separator = ",";
			}
			// String.split treats the separator as a regular expression and drops trailing empty
			// strings, so "a,b,," gives [a, b].
			String[] arr = listString.split(separator);
			result = new ArrayList<String>(Arrays.asList(arr));
		}
		return result;
	}

}
