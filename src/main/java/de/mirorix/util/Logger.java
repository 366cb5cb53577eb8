/*
 * Writes info logs tagged with the simple class name of the given origin.
 */
package de.mirorix.util;

import android.util.Log;

public class Logger {

	public static void info(Class<?> origin, String message) {
		Log.i(origin.getSimpleName(), message);
	}
}
