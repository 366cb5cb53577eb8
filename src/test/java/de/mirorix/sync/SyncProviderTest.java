/*
 * Tests the tour and basket syncs built on SyncProvider. Results are checked through the content
 * resolver, SessionManager's pending marks and the sync requests Robolectric records. Helpers from
 * the two sibling tests supply the tour URI, cursor reading, sign-in and network setup.
 */
package de.mirorix.sync;

import static org.junit.Assert.*;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SyncProviderTest {

	private static final String TOURS_AUTHORITY = "com.outdooractive.Lutherweg.mytourscontentprovider";
	private static final Uri BASKET = Uri.parse("content://com.outdooractive.Lutherweg.basketcontentprovider/basket");

	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
	private final MyToursSync tours = new MyToursSync(RuntimeEnvironment.getApplication());

	private List<String> tourStates() {
		// Index 2 of the shared projection is sync_state.
		return MyToursContentProviderTest.column(resolver.query(MyToursContentProviderTest.TOURS, MyToursContentProviderTest.PROJECTION, null, null, null), 2);
	}

	@Test
	public void saveTourStoresWebIdOnceAndMarksItPending() {
		tours.saveTour("42");
		// Saving web id 42 twice leaves one row, in state modified, and the tours authority
		// pending.
		tours.saveTour("42");
		assertEquals("42", tours.getRecord("42").getWebId());
		assertEquals(List.of("modified"), tourStates());
		assertTrue(SyncRequesterTest.pending(TOURS_AUTHORITY));
	}

	@Test
	public void saveTourOfLocalIdRequestsUpload() {
		Account account = SyncRequesterTest.signIn(false);
		// Sign-in and Wi-Fi let the request reach the account, so its extras can be read back.
		SyncRequesterTest.network(ConnectivityManager.TYPE_WIFI);
		// rec-1 is not all digits, so it counts as local: no web id, state new, and a LOCAL_TO_WEB
		// request.
		tours.saveTour("rec-1");
		assertNull(tours.getRecord("rec-1").getWebId());
		assertEquals(List.of("new"), tourStates());
		assertEquals("LOCAL_TO_WEB", ShadowContentResolver.getStatus(account, TOURS_AUTHORITY).syncExtras.getString("sync_mode"));
		assertNull(tours.getRecord("unknown"));
	}

	@Test
	public void resetProviderRemovesSynchronizedToursAndPendingMark() {
		tours.saveTour("42");
		tours.saveTour("rec-1");
		ContentValues values = new ContentValues();
		values.put("sync_state", "synchronized");
		// This row, inserted directly as synchronized, is the one resetProvider must delete; the
		// modified and new tours stay.
		resolver.insert(MyToursContentProviderTest.TOURS, values);
		tours.resetProvider();
		assertEquals(List.of("modified", "new"), tourStates());
		assertFalse(SyncRequesterTest.pending(TOURS_AUTHORITY));
	}

	@Test
	public void basketRecordsAreReadAndWrittenBack() {
		ContentValues values = new ContentValues();
		values.put("local_id", "b1");
		values.put("web_id", "9");
		values.put("content_ids", "1,2");
		values.put("new_content_ids", "2");
		values.put("removed_content_ids", "3");
		resolver.insert(BASKET, values);
		BasketSync basket = new BasketSync(RuntimeEnvironment.getApplication());
		// The basket row is found by its web id 9 here and by its local id b1 below.
		BasketRecord record = (BasketRecord) basket.getRecord("9");
		assertEquals(List.of("b1", "1,2", "2", "3"), List.of(record.getLocalId(), record.getContentIds(), record.getNewContentIds(), record.getRemovedContentIds()));
		record.setContentIds("1");
		record.setNewContentIds(null);
		basket.updateRecord(record);
		record = (BasketRecord) basket.getRecord("b1");
		// content_ids becomes 1, but new_content_ids stays 2 although it was set to null before
		// the update.
		assertEquals(List.of("1", "2"), List.of(record.getContentIds(), record.getNewContentIds()));
		basket.insertRecord("b2", false);
		// With sync false the record is only inserted, and it starts in state new.
		assertEquals("new", basket.getRecord("b2").getSyncState());
	}
}
