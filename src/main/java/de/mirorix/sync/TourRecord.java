/*
 * A SyncRecord plus a title, the one extra tour field that ProviderCache stores.
 */
package de.mirorix.sync;

public class TourRecord extends SyncRecord {

	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
