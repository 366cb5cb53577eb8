package de.mirorix.application;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;

import com.outdooractive.Lutherweg.R;

import java.util.List;

/**
 * The signed-in user and the sync settings. Signing in is not part of this package: a sign-in
 * stores the user's name under "user_name".
 */
public class SessionManager {

	private static final SessionManager instance = new SessionManager();

	private boolean manualSync;

	public static SessionManager getInstance() {
		return instance;
	}

	private SharedPreferences getPreferences() {
		return MyApplication.getInstance().getSharedPreferences("session", Context.MODE_PRIVATE);
	}

	public boolean isLoggedIn() {
		return getPreferences().contains("user_name");
	}

	/**
	 * The sync account of the signed-in user, or null when signed out
	 */
	public Account getAccount() {
		String name = getPreferences().getString("user_name", null);
		return name == null ? null : new Account(name, MyApplication.getInstance().getPackageName());
	}

	public boolean isManualSync() {
		return manualSync;
	}

	public void setManualSync(boolean manualSync) {
		this.manualSync = manualSync;
	}

	public boolean isMobileSyncAllowed() {
		return getPreferences().getBoolean("mobile_sync", false);
	}

	public void setSyncPending(String authority, boolean pending) {
		getPreferences().edit().putBoolean("pending_" + authority, pending).apply();
	}

	public String getSyncStatusText(Context context, List<String> authorities) {
		for (String authority : authorities) {
			if (getPreferences().getBoolean("pending_" + authority, false)) {
				return context.getString(R.string.Synchronisierung_ausstehend);
			}
		}
		return context.getString(R.string.Synchronisiert);
	}
}
