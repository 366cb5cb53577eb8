/*
 * Adds the basket's three content id lists to SyncRecord as plain strings, read from the
 * content_ids, new_content_ids and removed_content_ids columns. The tests store them
 * comma-separated, such as "1,2".
 */
package de.mirorix.sync;

public class BasketRecord extends SyncRecord {

	private String contentIds;
	private String newContentIds;
	private String removedContentIds;

	public String getContentIds() {
		return contentIds;
	}

	public void setContentIds(String contentIds) {
		this.contentIds = contentIds;
	}

	public String getNewContentIds() {
		return newContentIds;
	}

	public void setNewContentIds(String newContentIds) {
		this.newContentIds = newContentIds;
	}

	public String getRemovedContentIds() {
		return removedContentIds;
	}

	public void setRemovedContentIds(String removedContentIds) {
		this.removedContentIds = removedContentIds;
	}
}
