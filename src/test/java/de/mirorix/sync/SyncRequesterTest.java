/*
 * Tests SyncRequester and SyncIndicator under Robolectric. Each test sets the session preferences,
 * the active network and the account, then reads back syncable flags, accounts, recorded sync
 * requests and the main layout's views. requests totals the recorded requests over the five
 * authorities, and pending reads one authority's mark through SessionManager's status text.
 */
package de.mirorix.sync;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.outdooractive.Lutherweg.R;

import de.mirorix.application.MainActivity;
import de.mirorix.application.MyApplication;
import de.mirorix.application.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SyncRequesterTest {

	/**
	 * One requestSyncAll adds one request per entry here, 5 in total.
	 */
	static final String[] AUTHORITIES = {"com.outdooractive.Lutherweg.basketcontentprovider", "com.outdooractive.Lutherweg.mycommentscontentprovider",
			"com.outdooractive.Lutherweg.myconditionscontentprovider", "com.outdooractive.Lutherweg.mytourscontentprovider", "com.outdooractive.Lutherweg.mypurchasescontentprovider"};

	/**
	 * Stores the user's name as a sign-in would, and the mobile data setting.
	 */
	static Account signIn(boolean mobileSync) {
		// commit writes at once, so getAccount can build the account from the stored name right
		// away.
		MyApplication.getInstance().getSharedPreferences("session", Context.MODE_PRIVATE).edit().putString("user_name", "anna").putBoolean("mobile_sync", mobileSync).commit();
		return SessionManager.getInstance().getAccount();
	}

	/**
	 * Makes the active network one of this type, or none for null.
	 */
	static void network(Integer type) {
		ConnectivityManager manager = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected network of the given type, such as TYPE_WIFI or TYPE_MOBILE, as NetworkUtils
		// will see it.
		shadowOf(manager).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	static boolean pending(String authority) {
		// SessionManager returns the pending text only when this authority's pending flag is set.
		return SessionManager.getInstance().getSyncStatusText(MyApplication.getInstance(), List.of(authority)).equals(MyApplication.getInstance().getString(R.string.Synchronisierung_ausstehend));
	}

	private static int requests(Account account) {
		int requests = 0;
		for (String authority : AUTHORITIES) {
			ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, authority);
			// An authority with no recorded status adds 0.
			requests += status == null ? 0 : status.syncRequests;
		}
		return requests;
	}

	@Test
	public void enableSyncWhenSignedIn() {
		// Signed out, enableSync adds no account; after sign-in, every authority becomes syncable
		// and the account is the only one registered.
		SyncRequester.enableSync();
		assertEquals(0, AccountManager.get(MyApplication.getInstance()).getAccounts().length);
		Account account = signIn(false);
		SyncRequester.enableSync();
		for (String authority : AUTHORITIES) {
			assertEquals(1, ContentResolver.getIsSyncable(account, authority));
		}
		assertArrayEquals(new Account[] {account}, AccountManager.get(MyApplication.getInstance()).getAccounts());
	}

	@Test
	public void disableSyncCancelsAndRemovesAccount() {
		Account account = signIn(false);
		network(ConnectivityManager.TYPE_WIFI);
		SyncRequester.enableSync();
		SyncRequester.requestSyncAll();
		// After a full sync was requested, disableSync makes every authority unsyncable, leaves
		// nothing syncing and removes the account.
		SyncRequester.disableSync();
		for (String authority : AUTHORITIES) {
			assertEquals(0, ContentResolver.getIsSyncable(account, authority));
		}
		assertFalse(SyncRequester.isSyncing());
		assertEquals(0, AccountManager.get(MyApplication.getInstance()).getAccounts().length);
	}

	@Test
	public void requestSyncAllOnWifi() {
		Account account = signIn(false);
		network(ConnectivityManager.TYPE_WIFI);
		SyncRequester.requestSyncAll();
		SyncRequester.requestSyncAll();
		// The second call adds nothing, so the count stays 5, one per authority.
		assertEquals(5, requests(account));
		Bundle extras = ShadowContentResolver.getStatus(account, AUTHORITIES[4]).syncExtras;
		assertTrue(extras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL) && extras.getBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED));
		assertEquals("ALL", extras.getString("sync_mode"));
		// Every request is manual and expedited with sync_mode ALL; the first and last authorities
		// share one start timestamp.
		assertEquals(ShadowContentResolver.getStatus(account, AUTHORITIES[0]).syncExtras.getLong("sync_start_timestamp"), extras.getLong("sync_start_timestamp"));
	}

	@Test
	public void requestSyncAllMarksPendingUnlessAllowed() {
		SyncRequester.requestSyncAll();
		// Signed out, a request only marks the providers pending.
		assertTrue(pending(AUTHORITIES[0]));
		Account account = signIn(false);
		network(null);
		SyncRequester.requestSyncAll();
		network(ConnectivityManager.TYPE_MOBILE);
		// No network, then mobile data without the mobile setting: neither sends a request.
		SyncRequester.requestSyncAll();
		assertEquals(0, requests(account));
		signIn(true);
		// Allowing mobile sync sends all five requests.
		SyncRequester.requestSyncAll();
		assertEquals(5, requests(account));
	}

	@Test
	public void manualSyncLastsUntilAllSyncsStop() {
		Account account = signIn(false);
		network(ConnectivityManager.TYPE_MOBILE);
		SessionManager.getInstance().setManualSync(true);
		// A manual sync goes out even on mobile data without the setting.
		SyncRequester.requestSyncAll();
		assertEquals(5, requests(account));
		ContentResolver.cancelSync(account, AUTHORITIES[0]);
		assertTrue(SessionManager.getInstance().isManualSync());
		SyncRequester.cancelAllSyncs();
		// Cancelling one authority keeps the manual flag; only cancelAllSyncs clears it.
		assertFalse(SessionManager.getInstance().isManualSync());
	}

	@Test
	public void cancelAllSyncsAndAskWhichSync() {
		Account account = signIn(false);
		network(ConnectivityManager.TYPE_WIFI);
		SyncRequester.requestSync(SyncRequester.SyncDirection.WEB_TO_LOCAL, AUTHORITIES[1]);
		assertTrue(SyncRequester.isProviderSyncing(AUTHORITIES[1]) && SyncRequester.isSyncing());
		// A single-provider request marks only that provider as syncing.
		assertFalse(SyncRequester.isProviderSyncing(AUTHORITIES[2]));
		SyncRequester.cancelAllSyncs();
		assertFalse(SyncRequester.isSyncing());
		assertEquals(0, requests(account));
	}

	@Test
	public void indicatorShowsSyncStateThroughMainActivity() {
		Account account = signIn(false);
		network(ConnectivityManager.TYPE_WIFI);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		View spinner = activity.findViewById(R.id.sync_spinner);
		TextView status = activity.findViewById(R.id.sync_status_text);
		List<Boolean> changes = new ArrayList<>();
		// A second indicator for the tours authority reports each change of syncing state to the
		// listener.
		SyncIndicator indicator = new SyncIndicator(activity, AUTHORITIES[3]);
		indicator.setListener(changes::add);
		indicator.startObserving();
		// The activity's indicator, observing since resume, shows the animated spinner while the
		// full sync from onResume runs.
		assertEquals(View.VISIBLE, spinner.getVisibility());
		assertNotNull(spinner.getAnimation());
		assertEquals("Synchronisieren...", status.getText().toString());
		SessionManager.getInstance().setSyncPending(AUTHORITIES[2], true);
		SyncRequester.cancelAllSyncs();
		assertEquals(View.GONE, spinner.getVisibility());
		// A pending mark on another authority is enough for the main indicator to show the pending
		// text once syncs stop.
		assertEquals(activity.getString(R.string.Synchronisierung_ausstehend), status.getText().toString());
		// One change to syncing, then one back.
		assertEquals(List.of(true, false), changes);
		indicator.stopObserving();
		controller.pause();
		ContentResolver.requestSync(account, AUTHORITIES[3], new Bundle());
		assertEquals(View.GONE, spinner.getVisibility());
		// After stopObserving and pause, a new request leaves the spinner hidden and the listener
		// unchanged.
		assertEquals(List.of(true, false), changes);
	}

	@Test
	public void indicatorHidesStatusWhenSignedOut() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Signed out, the status area and the spinner are both hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.sync_status).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.sync_spinner).getVisibility());
	}
}
