/*
 * Names the columns of the tour and basket providers. Both share local_id, web_id and sync_state,
 * the fields that SyncRecord holds.
 */
package de.mirorix.sync;

/**
 * Column names of the synchronized content providers
 */
public final class SyncContract {

	public static final class Tours {
		public static final String[] COLUMNS = {"local_id", "web_id", "sync_state", "title"};
	}

	public static final class Basket {
		public static final String[] COLUMNS = {"local_id", "web_id", "sync_state", "content_ids", "new_content_ids", "removed_content_ids"};
	}
}
