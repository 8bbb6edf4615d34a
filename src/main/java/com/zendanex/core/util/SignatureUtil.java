/*
 * Builds a request signature by sorting the parameters into a fixed order, joining them as a query
 * string, appending SIGNATURE_KEY and hashing the result with SHA1Util.stringToSHA1. Keys and
 * values are sorted first, so the same parameters give the same signature whatever order they
 * arrived in.
 */
package com.zendanex.core.util;

import com.zendanex.core.batteryconsumption.util.StringUtil;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Used for creating a signature out of string parameter.<br/>
 * <br/>
 * The tag "sig" is reserved for the signature parameter. Use it only for the
 * specified reasons to avoid conflicts in your string parameters (Here: the
 * server communication http parameters).
 * 
 */
public class SignatureUtil {

	/** The key for creating signatures out of request parameters. */
	private static final String SIGNATURE_KEY = "SIGNATURE_KEY_PLACEHOLDER";
	/** The name of the signature parameter. */
	public static final String SIGNATURE_PARAM_NAME = "sig";

	/**
	 * Creates a signature out of the given query string.
	 * @param queryString The query string with the parameter.
	 * @return The signature.
	 */
	public static final String getSignatureForQueryParameter(String queryString) {
		// A blank query string yields a null map and therefore a null signature.
		Map<String, List<String>> parameters =
				ParameterUtil.buildMapFromQueryString(queryString);
		String sig = getSignatureForParameters(parameters);
		return sig;
	}

	/**
	 * Take the given parameters, delete empty values and generate a signature
	 * from the parameters and the default key.
	 * If you need a query string with the parameter, you probabely want to
	 * do this in addition to your parameter use the {@link #SIGNATURE_PARAM_NAME}
	 * as key and the return value of this method as it's value.
	 * The keys and the values of each key are sorted in descending order
	 * before the signature is created.
	 * 
	 * @param parameters The query-string's parameters.
	 * @return The signature.
	 */
	public static final String getSignatureForParameters(Map<String,
			List<String>> parameters) {
		String sig = null;
		if (parameters == null || parameters.isEmpty()) {
			sig = null;
		} else {
			// After sensitizeParameter, every remaining key has at least one non-blank value, and
			// the LinkedHashMap keeps the sorted insertion order that buildQueryStringFromMap then
			// follows.
			Map<String, List<String>> resortedParameters = null;
			// Delete all empty values.
			parameters = ParameterUtil.sensitizeParameter(parameters);
			// Sort all parameters.
			resortedParameters = new LinkedHashMap<String, List<String>>(
					parameters.size());
			// Keys descend in natural String order, so {a=[1, 2], b=[x]} is joined as
			// "b=x&a=2&a=1" before the key is appended.
			Set<String> keys = new TreeSet<String>(parameters.keySet()).descendingSet();
			for (String key : keys) {
				// The next sort works in place on the caller's own lists, because
				// sensitizeParameter puts the same list objects into its result.
				List<String> value = parameters.get(key);
				// Sort all values.
				Collections.sort(value, Collections.reverseOrder());
				resortedParameters.put(key, value);
			}
			String params = ParameterUtil.buildQueryStringFromMap(resortedParameters);
			// If every value was blank, the joined string is empty and the signature stays null.
			if (!StringUtil.isBlink(params)) {
				String keyQueryString = new StringBuilder(params)
						.append(SIGNATURE_KEY).toString();
				sig = SHA1Util.stringToSHA1(keyQueryString);
			}
		}
		return sig;
	}
}
