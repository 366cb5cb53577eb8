/*
 * Stores basket rows in one SQLite table and serves them through the content provider interface.
 * Query, update and delete pick rows by the URI's last path segment, matched against local_id or
 * web_id, so one id may hit several rows; the caller's selection, arguments and sort order are not
 * used. Insert adds the values as given and returns the caller's URI extended by its local_id.
 */
package de.mirorix.sync;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.support.annotation.NonNull;

/**
 * Content provider for the basket: rows are inserted at .../basket and read, updated and deleted
 * at .../basket/<local or web id>
 */
public class BasketContentProvider extends ContentProvider {

	private static final String TABLE = "basket";
	/**
	 * A row matches when either column equals the id, so a web id that is also another row's local
	 * id selects both rows.
	 */
	private static final String ID_MATCH = "local_id = ? OR web_id = ?";

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		// Schema version 1. SQLiteOpenHelper opens or creates basket.db only on the first
		// getReadableDatabase or getWritableDatabase call, not here.
		helper = new SQLiteOpenHelper(getContext(), "basket.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE basket (local_id TEXT PRIMARY KEY, web_id TEXT, sync_state TEXT, content_ids TEXT, new_content_ids TEXT, removed_content_ids TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return helper.getReadableDatabase().query(TABLE, projection, ID_MATCH, idArguments(uri), null, null, null);
	}

	@Override
	public String getType(@NonNull Uri uri) {
		return null;
	}

	@Override
	public Uri insert(@NonNull Uri uri, ContentValues values) {
		helper.getWritableDatabase().insert(TABLE, null, values);
		// The result is built from the supplied local_id, not from the row id that insert returns,
		// e.g. .../basket plus b1 gives .../basket/b1.
		return Uri.withAppendedPath(uri, values.getAsString("local_id"));
	}

	@Override
	public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().delete(TABLE, ID_MATCH, idArguments(uri));
	}

	@Override
	public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().update(TABLE, values, ID_MATCH, idArguments(uri));
	}

	/**
	 * Fills both placeholders of ID_MATCH with the same segment, e.g. .../basket/9 gives {"9",
	 * "9"}.
	 */
	private static String[] idArguments(Uri uri) {
		String id = uri.getLastPathSegment();
		return new String[] {id, id};
	}
}
