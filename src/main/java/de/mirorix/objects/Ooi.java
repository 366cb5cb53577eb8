package de.mirorix.objects;

/**
 * An object of interest, such as a tour
 */
public class Ooi {

	/**
	 * Ids from the web are numbers; any other id was made on this device.
	 */
	public static boolean isLocalId(String id) {
		return !id.matches("[0-9]+");
	}
}
