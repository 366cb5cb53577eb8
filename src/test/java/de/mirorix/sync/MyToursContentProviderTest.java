/*
 * Tests the tours provider through the application's content resolver under Robolectric:
 * filtering, lookup by local or web id, insert URIs, updates, deletes, MIME types, and sharing its
 * rows with ProviderCache.
 */
package de.mirorix.sync;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import de.mirorix.objects.Ooi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyToursContentProviderTest {

	static final Uri TOURS = Uri.parse("content://com.outdooractive.Lutherweg.mytourscontentprovider/tour");
	/**
	 * The fifth name matches no stored column; the first test shows the provider returns null for
	 * it.
	 */
	static final String[] PROJECTION = {"local_id", "web_id", "sync_state", "title", "unknown"};

	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	private Uri insert(String localId, String webId, String title) {
		ContentValues values = new ContentValues();
		if (localId != null) {
			values.put("local_id", localId);
		}
		values.put("web_id", webId);
		values.put("title", title);
		return resolver.insert(TOURS, values);
	}

	/**
	 * Reads from the cursor's current position, which for a fresh query is before the first row,
	 * and closes it. SyncProviderTest reuses it.
	 */
	static List<String> column(Cursor cursor, int column) {
		List<String> values = new ArrayList<>();
		while (cursor.moveToNext()) {
			values.add(cursor.getString(column));
		}
		cursor.close();
		return values;
	}

	private List<String> titles(Uri uri, String selection) {
		return column(resolver.query(uri, PROJECTION, selection, null, null), 3);
	}

	@Test
	public void listsPlannedThenRecordedToursByFilter() {
		insert("rec", null, "Recorded");
		insert("17", "17", "Planned");
		// The planned tour with the all-digit id 17 is listed first even though it was inserted
		// second.
		assertEquals(List.of("Planned", "Recorded"), titles(TOURS, null));
		// The selection is a filter word, not SQL: "planned" keeps all-digit ids, "recorded" keeps
		// the rest, and an unknown word returns nothing.
		assertEquals(List.of("Planned"), titles(TOURS, "planned"));
		assertEquals(List.of("Recorded"), titles(TOURS, "recorded"));
		assertEquals(List.of(), titles(TOURS, "other"));
		assertEquals(Collections.singletonList(null), column(resolver.query(TOURS, PROJECTION, "planned", null, null), 4));
	}

	@Test
	public void findsToursByLocalOrWebId() {
		insert("17", "17", "Saved");
		insert("rec", "17", "Recorded copy");
		insert("other", "18", "Other");
		// 17 is one row's local id and another row's web id, so both rows are found.
		assertEquals(2, titles(Uri.withAppendedPath(TOURS, "17"), null).size());
		assertEquals(List.of("Other"), titles(Uri.withAppendedPath(TOURS, "other"), null));
	}

	@Test
	public void insertReturnsUriOfLocalId() {
		assertEquals("rec", insert("rec", null, "Given").getLastPathSegment());
		// Without a local id the provider makes one that is not all digits, so the tour counts as
		// local although its web id is 5.
		String localId = insert(null, "5", "New").getLastPathSegment();
		assertTrue(Ooi.isLocalId(localId));
		assertEquals(List.of("New"), titles(Uri.withAppendedPath(TOURS, localId), null));
	}

	@Test
	public void updatesGivenKeysOfKnownTour() {
		insert("rec", "3", "Old");
		ContentValues values = new ContentValues();
		values.put("title", "New");
		// Only the title is supplied, so the stored web id 3 must survive; an unknown id updates
		// nothing.
		assertEquals(1, resolver.update(Uri.withAppendedPath(TOURS, "rec"), values, null, null));
		assertEquals(0, resolver.update(Uri.withAppendedPath(TOURS, "none"), values, null, null));
		Cursor cursor = resolver.query(Uri.withAppendedPath(TOURS, "rec"), PROJECTION, null, null, null);
		assertEquals(List.of("3"), column(cursor, 1));
		assertEquals(List.of("New"), titles(TOURS, null));
	}

	@Test
	public void deletesOneTourOrAllSynchronized() {
		insert("rec", null, "A");
		insert("17", "17", "B");
		assertEquals(1, resolver.delete(Uri.withAppendedPath(TOURS, "rec"), null, null));
		assertEquals(0, resolver.delete(Uri.withAppendedPath(TOURS, "rec"), null, null));
		assertEquals(0, resolver.delete(TOURS, "new", null));
		// A state word on the collection URI deletes by state; tour B is in neither state, so
		// nothing is removed.
		assertEquals(0, resolver.delete(TOURS, "synchronized", null));
		assertEquals(List.of("B"), titles(TOURS, null));
	}

	@Test
	public void typesAndUnsupportedUris() {
		assertTrue(resolver.getType(TOURS).startsWith("vnd.android.cursor.dir/"));
		assertTrue(resolver.getType(Uri.withAppendedPath(TOURS, "1")).startsWith("vnd.android.cursor.item/"));
		// A deeper path throws, and so does an insert at an item URI.
		assertThrows(RuntimeException.class, () -> resolver.getType(Uri.withAppendedPath(TOURS, "1/x")));
		assertThrows(RuntimeException.class, () -> resolver.insert(Uri.withAppendedPath(TOURS, "1"), new ContentValues()));
	}

	@Test
	public void savedToursOutliveTheCache() {
		insert("rec", null, "Kept");
		// A tour inserted through the provider is readable through ProviderCache.
		assertEquals("Kept", new ProviderCache(RuntimeEnvironment.getApplication()).get("rec").getTitle());
	}
}
