/*
 * Inflates the main layout and binds a SyncIndicator to its spinner and status views. Each resume
 * requests a sync of all providers and then starts the indicator observing. Each pause stops it,
 * so the indicator follows sync state only while the activity is resumed.
 */
package de.mirorix.application;

import android.app.Activity;
import android.os.Bundle;

import com.outdooractive.Lutherweg.R;

import de.mirorix.sync.SyncIndicator;
import de.mirorix.sync.SyncRequester;

public class MainActivity extends Activity {

	private SyncIndicator syncIndicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		syncIndicator = new SyncIndicator(this);
		syncIndicator.setSpinner(findViewById(R.id.sync_spinner), true);
		syncIndicator.setStatusViews(findViewById(R.id.sync_status), findViewById(R.id.sync_status_text));
	}

	@Override
	protected void onResume() {
		super.onResume();
		SyncRequester.requestSyncAll();
		syncIndicator.startObserving();
	}

	@Override
	protected void onPause() {
		syncIndicator.stopObserving();
		super.onPause();
	}
}
