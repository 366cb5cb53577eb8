// Stand-in for Android's sync status service, which Robolectric lacks: a shadow of ContentResolver
// that keeps the status listeners and calls them after each sync request or cancel.
package de.mirorix.stubs;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.SyncInfo;
import android.content.SyncStatusObserver;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(ContentResolver.class)
public class SyncStatusShadow extends ShadowContentResolver {

	private static final List<SyncStatusObserver> listeners = new CopyOnWriteArrayList<>();

	@Implementation
	protected static Object addStatusChangeListener(int mask, SyncStatusObserver callback) {
		listeners.add(callback);
		return callback;
	}

	@Implementation
	protected static void removeStatusChangeListener(Object handle) {
		listeners.remove(handle);
	}

	@Implementation
	protected static void requestSync(Account account, String authority, Bundle extras) {
		ShadowContentResolver.requestSync(account, authority, extras);
		statusChanged();
	}

	/**
	 * A null authority cancels the syncs of every authority of the account.
	 */
	@Implementation
	protected static void cancelSync(Account account, String authority) {
		if (authority != null) {
			ShadowContentResolver.cancelSync(account, authority);
		} else {
			for (SyncInfo sync : ShadowContentResolver.getCurrentSyncs()) {
				if (sync.account.equals(account)) {
					ShadowContentResolver.cancelSync(account, sync.authority);
				}
			}
		}
		statusChanged();
	}

	private static void statusChanged() {
		for (SyncStatusObserver listener : listeners) {
			listener.onStatusChanged(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE);
		}
	}
}
