/*
 * Answers connectivity questions from the active network that ConnectivityManager reports, reached
 * through the application instance. With no active network both checks give false. isWifi tests
 * only the network type, not whether it is connected.
 */
package de.mirorix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import de.mirorix.application.MyApplication;

public class NetworkUtils {

	public static boolean isOnline() {
		NetworkInfo network = getActiveNetwork();
		return network != null && network.isConnected();
	}

	public static boolean isWifi() {
		NetworkInfo network = getActiveNetwork();
		return network != null && network.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo getActiveNetwork() {
		ConnectivityManager manager = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager.getActiveNetworkInfo();
	}
}
