/*
 * Stand-in for the Facebook SDK's HttpMethod, used because the Facebook SDK cannot be had here.
 */
package com.facebook;

/** HTTP method of a Graph request. */
public enum HttpMethod {
	GET, POST, DELETE
}
