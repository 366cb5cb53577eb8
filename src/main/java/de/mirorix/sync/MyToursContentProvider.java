/*
 * Serves saved tours held in a ProviderCache through the standard ContentProvider operations. A
 * static UriMatcher sorts each URI into either the tour collection (…/tour) or a single-tour path
 * (…/tour/<id>). Each public operation dispatches on that match to a private helper that reads or
 * changes the cache. Query results are built as MatrixCursor rows in the column order the caller's
 * projection asks for. The cache is created in onCreate, so every operation depends on it having
 * run first.
 */
package de.mirorix.sync;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Pair;

import com.outdooractive.framework.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Content provider for all saved tours
 */
public class MyToursContentProvider extends ContentProvider {

	private static final String AUTHORITY = "com.outdooractive.Lutherweg.mytourscontentprovider";
	private static final String BASE_CONTENT_URL = "content://" + AUTHORITY + "/";

	private static final String WILDCARD = "*";

	public static final String TYPE_SEPARATOR = "/";

	public static final String TOURS_TYPE = "tour";

	public static final String RECORDED_TOUR_TYPE = "recorded";
	public static final String PLANNED_TOUR_TYPE = "planned";

	private static final UriMatcher uriMatcher;

	// URI types
	private static final int TOUR_TYPE = 1;
	/**
	 * TOUR_TYPE matches the collection path, and TOUR_TYPE_MATCH matches the collection path
	 * followed by exactly one further segment.
	 */
	private static final int TOUR_TYPE_MATCH = 2;


	private ProviderCache cache;

	@Override
	public boolean onCreate() {
		cache = new ProviderCache(getContext());
		return true;
	}

	@Override
	public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		switch (uriMatcher.match(uri)) {
			case TOUR_TYPE:
				// For the collection, selection is not an SQL clause but a tour-type filter.
				// selectionArgs and sortOrder are ignored.
				return queryTours(projection, selection);
			case TOUR_TYPE_MATCH:
				// Only the id segment is used; the subtype half of pathArguments is not read here.
				return queryTourMatches(projection, pathArguments(uri).first);
			default:
				throw unsupportedUriException(uri);
		}
	}

	@Override
	public String getType(@NonNull Uri uri) {
		switch (uriMatcher.match(uri)) {
			case TOUR_TYPE:
				return "vnd.android.cursor.dir/vnd." + AUTHORITY + '.' + TOURS_TYPE;
			case TOUR_TYPE_MATCH:
				return "vnd.android.cursor.item/vnd." + AUTHORITY + '.' + TOURS_TYPE;
			default:
				throw unsupportedUriException(uri);
		}
	}

	@Override
	public Uri insert(@NonNull Uri uri, ContentValues values) {
		switch (uriMatcher.match(uri)) {
			case TOUR_TYPE:
				// The new URI ends with whatever key cache.add returned, e.g. …/tour/<key>.
				return Uri.parse(BASE_CONTENT_URL + TOURS_TYPE + '/' + insertTour(values));
			default:
				throw unsupportedUriException(uri);
		}
	}

	@Override
	public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
		switch (uriMatcher.match(uri)) {
			case TOUR_TYPE:
				// For the collection, selection is read as a sync state, as deleteTours expects.
				return deleteTours(selection);
			case TOUR_TYPE_MATCH:
				return deleteTour(pathArguments(uri).first);
			default:
				throw unsupportedUriException(uri);
		}
	}

	@Override
	public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		Pair<String, String> args = pathArguments(uri);
		switch (uriMatcher.match(uri)) {
			case TOUR_TYPE_MATCH:
				// Yields 1 when a cached record existed under the id segment and was updated,
				// otherwise 0.
				return updateTour(args.first, values) ? 1 : 0;
			default:
				throw unsupportedUriException(uri);
		}
	}

	private RuntimeException unsupportedUriException(Uri uri) {
		return new RuntimeException("URI not supported by my tours content provider. " +
				(uri == null ? "URI is null" : uri.toString()));
	}

	/**
	 * A null filter returns planned tours followed by recorded ones. "planned" or "recorded"
	 * returns only that kind. Any other value passes neither check and yields an empty cursor.
	 */
	private Cursor queryTours(String[] projection, String filter) {
		List<TourRecord> tourRecords = new ArrayList<>();
		if (filter == null || filter.equals(PLANNED_TOUR_TYPE)) {
			tourRecords.addAll(cache.getPlannedTours());
		}
		if (filter == null || filter.equals(RECORDED_TOUR_TYPE)) {
			tourRecords.addAll(cache.getRecordedTours());
		}
		MatrixCursor cursor = new MatrixCursor(projection);
		for (TourRecord record : tourRecords) {
			cursor.addRow(rowFor(projection, record));
		}
		return cursor;
	}

	/**
	 * Scans every cached local id and keeps each record whose local id or web id equals the given
	 * id, so a tour can be found by either key. Null entries from the cache are skipped.
	 */
	private Cursor queryTourMatches(String[] projection, String id) {
		MatrixCursor cursor = new MatrixCursor(projection);
		for (String localId : cache.getLocalIds()) {
			TourRecord record = cache.get(localId);
			if (record != null && (StringUtil.isEqual(record.getLocalId(), id) || StringUtil.isEqual(record.getWebId(), id))) {
				cursor.addRow(rowFor(projection, record));
			}
		}
		return cursor;
	}

	/**
	 * Copies only the four known keys that are present in values. Other keys are ignored, and
	 * absent ones leave the TourRecord as newly constructed.
	 */
	private String insertTour(ContentValues values) {
		TourRecord record = new TourRecord();
		if (values.containsKey("title")) {
			record.setTitle(values.getAsString("title"));
		}
		if (values.containsKey("local_id")) {
			record.setLocalId(values.getAsString("local_id"));
		}
		if (values.containsKey("web_id")) {
			record.setWebId(values.getAsString("web_id"));
		}
		if (values.containsKey("sync_state")) {
			record.setSyncState(values.getAsString("sync_state"));
		}
		return cache.add(record);
	}

	/**
	 * Looks up the record by the given id directly in the cache, with no web-id scan as in
	 * queryTourMatches. Only keys present in values overwrite fields before the record is passed
	 * to cache.update.
	 */
	private boolean updateTour(String localId, ContentValues values) {
		TourRecord record = cache.get(localId);
		if (record != null) {
			if (values.containsKey("title")) {
				record.setTitle(values.getAsString("title"));
			}
			if (values.containsKey("local_id")) {
				record.setLocalId(values.getAsString("local_id"));
			}
			if (values.containsKey("web_id")) {
				record.setWebId(values.getAsString("web_id"));
			}
			if (values.containsKey("sync_state")) {
				record.setSyncState(values.getAsString("sync_state"));
			}
			cache.update(record);
			return true;
		} else {
			return false;
		}
	}

	// Removes the synchronized tours only for the "synchronized" selection; returns the number removed
	private int deleteTours(String syncState) {
		int count = 0;
		if ("synchronized".equals(syncState)) {
			for (String localId : cache.getLocalIds()) {
				TourRecord record = cache.get(localId);
				if (record != null && "synchronized".equals(record.getSyncState())) {
					cache.remove(localId);
					count ++;
				}
			}
		}
		return count;
	}

	private int deleteTour(String match) {
		// The URI segment goes straight to cache.remove, with no web-id lookup as in
		// queryTourMatches.
		return cache.remove(match) ? 1 : 0;
	}

	/**
	 * Fills one row in projection order, and any column name other than the four known ones stays
	 * null. For projection {"web_id", "title"} the row is {webId, title}.
	 */
	private Object[] rowFor(String[] projection, TourRecord record) {
		Object[] row = new Object[projection.length];
		for (int i = 0;i < projection.length;i ++) {
			switch (projection[i]) {
				case "title":
					row[i] = record.getTitle();
					break;
				case "local_id":
					row[i] = record.getLocalId();
					break;
				case "web_id":
					row[i] = record.getWebId();
					break;
				case "sync_state":
					row[i] = record.getSyncState();
					break;
			}
		}
		return row;
	}

	private static Pair<String, String> pathArguments(Uri uri) {
		List<String> segments = uri.getPathSegments();
		// Segment 0 is "tour", so segment 1 is the id and segment 3 a further subtype. A missing
		// segment becomes an empty string, e.g. tour/abc gives ("abc", "").
		String idMatch = segments.size() > 1 ? segments.get(1) : "";
		String subtype = segments.size() > 3 ? segments.get(3) : "";
		return new Pair<>(idMatch, subtype);
	}

	static {
		// The static block registers both patterns once for the class. The wildcard stands for
		// exactly one path segment.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(AUTHORITY, TOURS_TYPE, TOUR_TYPE);
		uriMatcher.addURI(AUTHORITY, TOURS_TYPE + TYPE_SEPARATOR + WILDCARD, TOUR_TYPE_MATCH);
	}
}
