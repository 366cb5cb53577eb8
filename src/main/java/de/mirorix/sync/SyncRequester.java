/*
 * Static helpers that drive Android sync for five content providers under the session's account.
 * enableSync and disableSync switch the providers' syncable flag and add or remove the account.
 * requestSyncAll and requestSyncWithExtras ask ContentResolver for expedited syncs when login,
 * network and mobile-data settings allow it. isSyncing and isProviderSyncing ask whether a sync is
 * active. A request made while SessionManager marks sync as manual also installs one status
 * listener, which clears that flag once all five providers are idle.
 */
package de.mirorix.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncStatusObserver;
import android.os.Build;
import android.os.Bundle;

import de.mirorix.application.MyApplication;
import de.mirorix.application.SessionManager;
import de.mirorix.util.Logger;
import de.mirorix.util.NetworkUtils;

import java.util.HashSet;
import java.util.Set;

public class SyncRequester {

	/**
	 * Holds the handle of the listener installed by watchSyncStatus. It is non-null only while
	 * that listener is registered, which prevents a second one from being added.
	 */
	private static Object syncStatusHandle;
	
	/**
	 * <p>Enable sync on all content providers.</p> 
	 */	
	public static void enableSync() {
		// Both enableSync and disableSync do nothing while logged out.
		if (SessionManager.getInstance().isLoggedIn()) {
			setProviderSyncable("com.outdooractive.Lutherweg.basketcontentprovider", true);
			setProviderSyncable("com.outdooractive.Lutherweg.mycommentscontentprovider", true);
			setProviderSyncable("com.outdooractive.Lutherweg.myconditionscontentprovider", true);
			setProviderSyncable("com.outdooractive.Lutherweg.mytourscontentprovider", true);
			setProviderSyncable("com.outdooractive.Lutherweg.mypurchasescontentprovider", true);	
			addAccount(MyApplication.getInstance(), getAccount());
		}
	}

	/**
	 * <p>Disable sync on all content providers.</p> 
	 */	
	public static void disableSync() {
		if (SessionManager.getInstance().isLoggedIn()) {
			setProviderSyncable("com.outdooractive.Lutherweg.basketcontentprovider", false);
			setProviderSyncable("com.outdooractive.Lutherweg.mycommentscontentprovider", false);
			setProviderSyncable("com.outdooractive.Lutherweg.myconditionscontentprovider", false);
			setProviderSyncable("com.outdooractive.Lutherweg.mytourscontentprovider", false);
			setProviderSyncable("com.outdooractive.Lutherweg.mypurchasescontentprovider", false);
			removeAccount(MyApplication.getInstance(), getAccount());
		}
	}

	public static void requestSyncAll() {
		// Skipped while any of the five providers is syncing, so a call during an active sync only
		// logs a message.
		if (!isSyncing()) {
			Bundle extras = new Bundle();
			// All five requests carry the same start timestamp from this single bundle.
			extras.putLong("sync_start_timestamp", System.currentTimeMillis());
			requestSyncWithExtras(SyncDirection.ALL, "com.outdooractive.Lutherweg.basketcontentprovider", extras);
			requestSyncWithExtras(SyncDirection.ALL, "com.outdooractive.Lutherweg.mycommentscontentprovider", extras);
			requestSyncWithExtras(SyncDirection.ALL, "com.outdooractive.Lutherweg.myconditionscontentprovider", extras);
			requestSyncWithExtras(SyncDirection.ALL, "com.outdooractive.Lutherweg.mytourscontentprovider", extras);
			requestSyncWithExtras(SyncDirection.ALL, "com.outdooractive.Lutherweg.mypurchasescontentprovider", extras);
		} else {
			Logger.info(SyncRequester.class, "synchronizing still in progress");
		}
	}
	
	public static boolean isProviderSyncing(String authority) {
		Set<String> authorities = new HashSet<>();
		authorities.add(authority);
		return isAnySyncing(authorities);
	}
	
	public static boolean isSyncing() {
		Set<String> authorities = new HashSet<>();
		authorities.add("com.outdooractive.Lutherweg.basketcontentprovider");
		authorities.add("com.outdooractive.Lutherweg.mycommentscontentprovider");
		authorities.add("com.outdooractive.Lutherweg.myconditionscontentprovider");
		authorities.add("com.outdooractive.Lutherweg.mytourscontentprovider");
		authorities.add("com.outdooractive.Lutherweg.mypurchasescontentprovider");
		return isAnySyncing(authorities);
	}	
	
	/**
	 * Without an account nothing counts as active, so the result is false.
	 */
	private static boolean isAnySyncing(Set<String> authorities) {
		Account account = getAccount();
		if (account != null) {
			for (String authority : authorities) {
				if (ContentResolver.isSyncActive(account, authority)) {
					return true;
				}
			}
		}
		return false;
	}
		
	private static void watchSyncStatus() {
		if (syncStatusHandle == null) {
			syncStatusHandle = ContentResolver.addStatusChangeListener(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE, new SyncStatusObserver() {
				@Override
				public void onStatusChanged(int which) {
					// Runs on every active-sync change. Only when all five providers are idle does
					// it clear the manual flag and remove itself.
					if (!isSyncing()) {
						SessionManager.getInstance().setManualSync(false);
						if (syncStatusHandle != null) {
							ContentResolver.removeStatusChangeListener(syncStatusHandle);
							syncStatusHandle = null;
						}
					}
				}
			});
		}
	}
	
	public enum SyncDirection {
		// sync modification to web
		LOCAL_TO_WEB,
		
		// sync modification from web
		WEB_TO_LOCAL,
		
		//Local to web and web to local
		ALL 
	}
	
	protected static void requestSyncWithExtras(SyncDirection direction, String authority, Bundle extras) {
		boolean isManual = SessionManager.getInstance().isManualSync();
		// Requires login and a connection, plus either Wi-Fi, mobile sync allowed in settings, or
		// a manual sync, which overrides the mobile-data setting. For example, logged in on mobile
		// data with mobile sync off, the request goes out only if it is manual; otherwise the
		// authority is marked pending.
		if (SessionManager.getInstance().isLoggedIn() && NetworkUtils.isOnline()
				&& (NetworkUtils.isWifi() || SessionManager.getInstance().isMobileSyncAllowed() || isManual)) {
			if (extras != null) {
				// Copies the bundle so the caller's bundle, shared across requestSyncAll's five
				// calls, is not changed by the keys added below.
				extras = new Bundle(extras);
			} else {
				extras = new Bundle();
			}				
			
			// Every request is flagged manual and expedited, so it is scheduled right away. The
			// direction travels as its enum name under sync_mode, e.g. "ALL".
			extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
			extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
			extras.putString("sync_mode", direction.name());
					
			ContentResolver.requestSync(getAccount(), authority, extras);
			if (isManual) {
				watchSyncStatus();
			}					
		} else {
			// A request that cannot run now is only recorded in SessionManager as pending for this
			// authority.
			SessionManager.getInstance().setSyncPending(authority, true);	
		}		
	}
	
	protected static void requestSync(SyncDirection direction, String authority) {
		requestSyncWithExtras(direction, authority, null);
	}
	
	public static void cancelAllSyncs() {
		// A null authority cancels the syncs of every authority for the account.
		ContentResolver.cancelSync(getAccount(), null);
	}
	
	private static void setProviderSyncable(String authority, boolean syncable) {
		Account account = getAccount();
		if (!syncable) {
			// Running syncs are cancelled before the provider is marked unsyncable (0); enabling
			// sets it to 1.
			ContentResolver.cancelSync(account, authority);
		}
		ContentResolver.setIsSyncable(account, authority, syncable ? 1 : 0);
	}

	private static Account getAccount() {
		return SessionManager.getInstance().getAccount();
	}
	
	private static void addAccount(Context context, Account account) {
		AccountManager.get(context).addAccountExplicitly(account, null, null);
	}

	@SuppressLint("NewApi")
	private static void removeAccount(Context context, Account account) {
		AccountManager manager = AccountManager.get(context);
		//The overload taking an Activity is only available from API 22 on
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
			manager.removeAccount(account, null, null);
		} else {
			manager.removeAccount(account, null, null, null);
		}		
	}
}
