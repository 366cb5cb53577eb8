package de.mirorix.sync;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import de.mirorix.application.SessionManager;

/**
 * Reads and writes the records of one content provider through the content resolver
 */
public abstract class SyncProvider {

	private final Context context;

	public SyncProvider(Context context) {
		this.context = context;
	}

	protected abstract String getContentUri();

	protected abstract String[] getProjection();

	protected abstract SyncRecord newRecord();

	private ContentResolver resolver() {
		return context.getContentResolver();
	}

	/**
	 * Returns the first record whose local or web id is this id, or null when there is none.
	 */
	public SyncRecord getRecord(String id) {
		try (Cursor cursor = resolver().query(Uri.parse(getContentUri() + '/' + id), getProjection(), null, null, null)) {
			return cursor != null && cursor.moveToFirst() ? recordFromCursor(cursor) : null;
		}
	}

	/**
	 * Inserts a new record, then optionally asks for its upload.
	 */
	public void insertRecord(String localId, boolean sync) {
		Uri uri = Uri.parse(getContentUri());
		resolver().insert(uri, newRecordValues(localId));
		if (sync) {
			SyncRequester.requestSync(SyncRequester.SyncDirection.LOCAL_TO_WEB, uri.getAuthority());
		}
	}

	public void updateRecord(SyncRecord record) {
		resolver().update(Uri.parse(getContentUri() + '/' + record.getLocalId()), recordToValues(record), null, null);
	}

	/**
	 * Removes the synchronized records of the provider and its pending sync mark.
	 */
	protected void reset(ProviderAuthority authority) {
		resolver().delete(Uri.parse(getContentUri()), "synchronized", null);
		SessionManager.getInstance().setSyncPending(authority.getAuthority(), false);
	}

	protected ContentValues newRecordValues(String localId) {
		ContentValues values = new ContentValues();
		values.put("local_id", localId);
		values.put("sync_state", "new");
		return values;
	}

	protected ContentValues recordToValues(SyncRecord record) {
		ContentValues values = new ContentValues();
		values.put("local_id", record.getLocalId());
		values.put("web_id", record.getWebId());
		values.put("sync_state", record.getSyncState());
		return values;
	}

	protected SyncRecord recordFromCursor(Cursor cursor) {
		SyncRecord record = newRecord();
		record.setLocalId(cursor.getString(cursor.getColumnIndexOrThrow("local_id")));
		record.setWebId(cursor.getString(cursor.getColumnIndexOrThrow("web_id")));
		record.setSyncState(cursor.getString(cursor.getColumnIndexOrThrow("sync_state")));
		return record;
	}
}
