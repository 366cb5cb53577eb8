// Stand-in for the maker's framework library, which can't be had: the one member this package calls.
package com.outdooractive.framework.util;

public class StringUtil {

	/**
	 * Null-safe: two nulls are equal.
	 */
	public static boolean isEqual(String first, String second) {
		return first == null ? second == null : first.equals(second);
	}
}
