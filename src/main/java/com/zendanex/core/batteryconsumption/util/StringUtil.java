/*
 * Holds one text check in which white space alone counts as empty.
 */
package com.zendanex.core.batteryconsumption.util;

public class StringUtil {

	/**
	 * True for null and for text made only of white space.
	 */
	public static boolean isBlink(String string) {
		return string == null || string.trim().length() == 0;
	}
}
