/*
 * Tracks whether any of a list of content-provider authorities is syncing, and reflects that in
 * optional spinner and status views and a listener. The constructor builds one SyncStatusObserver
 * that, on every status change, moves to the activity's UI thread and asks SyncRequester about
 * each provider. It then updates the views and the listener. startObserving runs the observer once
 * and registers it with ContentResolver, and stopObserving unregisters it. The observer refers to
 * the activity for as long as it stays registered.
 */
package de.mirorix.sync;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncStatusObserver;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.outdooractive.Lutherweg.R;

import de.mirorix.application.SessionManager;

import java.util.ArrayList;

/**
 * Helper object to display animations while the content providers are syncing
 */
public class SyncIndicator {

	public interface OnSyncChangedListener {
		void onSyncChanged(boolean syncing);
	}

	private Object statusHandle;
	private SyncStatusObserver observer;
	private ArrayList<String> providers;
	private Context context;
	private View spinnerView;
	private View containerView;
	private TextView statusView;
	private RotateAnimation rotateAnimation;
	private OnSyncChangedListener listener;

	public SyncIndicator(Activity activity) {
		// Delegates for the first authority and then adds four more, so this indicator watches
		// five providers.
		this(activity, "com.outdooractive.Lutherweg.basketcontentprovider");
		addProvider("com.outdooractive.Lutherweg.mytourscontentprovider");
		addProvider("com.outdooractive.Lutherweg.mycommentscontentprovider");
		addProvider("com.outdooractive.Lutherweg.myconditionscontentprovider");
		addProvider("com.outdooractive.Lutherweg.mypurchasescontentprovider");
	}

	public SyncIndicator(final Activity activity, String firstProvider) {
		context = activity;
		providers = new ArrayList<>();
		addProvider(firstProvider);
		observer = new SyncStatusObserver() {
			@Override
			public void onStatusChanged(int which) {
				// Sync status callbacks can arrive off the main thread, so all view and listener
				// work is posted to the UI thread.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						boolean syncing = false;
						// Stops at the first provider that is syncing. With no provider syncing,
						// the flag stays false.
						for (String provider : providers) {
							if (SyncRequester.isProviderSyncing(provider)) {
								syncing = true;
								break;
							}
						}
						updateSpinner(syncing);
						updateStatusText(syncing);
						if (listener != null) {
							listener.onSyncChanged(syncing);
						}
					}
				});
			}
		};
	}

	/**
	 * Add another content provider that should be observed by this indicator
	 *
	 * @param authority Content provider authority
	 */
	public void addProvider(String authority) {
		// Duplicates are not filtered, so an authority added twice is simply checked twice.
		providers.add(authority);
	}

	/**
	 * Set an existing spinner view to be controlled, optionally with an animation
	 *
	 * @param view      View containing the spinner
	 * @param animate   true to animate rotation
	 */
	public void setSpinner(View view, boolean animate) {
		spinnerView = view;
		if (animate) {
			// Turns a full circle about the view's centre every 2.5 seconds and repeats until the
			// spinner is hidden.
			rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setDuration(2500);
			rotateAnimation.setRepeatCount(Animation.INFINITE);
			rotateAnimation.setInterpolator(new LinearInterpolator());
		}
		// The spinner starts hidden until the observer reports a running sync.
		updateSpinner(false);
	}

	public void setStatusViews(View view, TextView textView) {
		containerView = view;
		statusView = textView;
		// Applies the idle state at once, so login visibility and status text are shown before the
		// first callback.
		updateStatusText(false);
	}

	/**
	 * Set a listener to be called when synchronization state changes
	 *
	 * @param listener OnSyncChangedListener to notify
	 */
	public void setListener(OnSyncChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * Updates the views once and starts observing sync status changes
	 */
	public void startObserving() {
		// Calling the observer directly with 0 refreshes the views before any real change. The
		// work is still posted to the UI thread.
		observer.onStatusChanged(0);
		statusHandle = ContentResolver.addStatusChangeListener(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE, observer);
	}

	/**
	 * Stops observing sync status changes
	 */
	public void stopObserving() {
		// Does nothing if the indicator is not observing, so a repeated call or a call before
		// startObserving has no effect.
		if (statusHandle != null) {
			ContentResolver.removeStatusChangeListener(statusHandle);
			statusHandle = null;
		}
	}

	private void updateSpinner(boolean syncing) {
		if (spinnerView != null) {
			if (syncing) {
				// Attaches the animation only when none is set, so repeated syncing callbacks keep
				// the one already attached.
				if (rotateAnimation != null && spinnerView.getAnimation() == null) {
					spinnerView.setAnimation(rotateAnimation);
				}
				spinnerView.setVisibility(View.VISIBLE);
			} else {
				spinnerView.setVisibility(View.GONE);
				if (rotateAnimation != null) {
					spinnerView.setAnimation(null);
				}
			}
		}
	}

	private void updateStatusText(boolean syncing) {
		if (statusView != null) {
			boolean online = SessionManager.getInstance().isLoggedIn();
			// Relies on containerView being set together with statusView, as setStatusViews does.
			// The whole container is hidden while logged out.
			containerView.setVisibility(online ? View.VISIBLE : View.GONE);
			if (online) {
				if (syncing) {
					statusView.setText(context.getString(R.string.Synchronisieren) + "...");
				} else {
					// When idle, the text comes from SessionManager for this indicator's list of
					// providers.
					statusView.setText(SessionManager.getInstance().getSyncStatusText(context, providers));
				}
			}
		}
	}
}
