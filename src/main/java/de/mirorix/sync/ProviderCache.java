/*
 * Persists tour records as JSON strings in a private preferences file, keyed by local id, with web
 * id, sync state and title as fields. add gives a record without a local id a random UUID and then
 * writes it through update, and get rebuilds a TourRecord from the stored JSON. The recorded and
 * planned lists split every key by Ooi.isLocalId: all-digit keys are planned, any other key is
 * recorded.
 */
package de.mirorix.sync;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import de.mirorix.objects.Ooi;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Keeps the saved tours in the app's private preferences, one JSON entry per local id
 */
public class ProviderCache {

	private final SharedPreferences preferences;

	public ProviderCache(Context context) {
		preferences = context.getSharedPreferences("my_tours", Context.MODE_PRIVATE);
	}

	public Set<String> getLocalIds() {
		// The set from getAll must not be modified, so callers get a copy.
		return new HashSet<>(preferences.getAll().keySet());
	}

	public TourRecord get(String localId) {
		String json = preferences.getString(localId, null);
		if (json == null) {
			return null;
		}
		try {
			JSONObject object = new JSONObject(json);
			TourRecord record = new TourRecord();
			record.setLocalId(localId);
			// A null field was never stored, because JSONObject.put with a null value removes the
			// key, so the null fallback of optString brings it back as null.
			record.setWebId(object.optString("web_id", null));
			record.setSyncState(object.optString("sync_state", null));
			record.setTitle(object.optString("title", null));
			return record;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A record without a local id gets a new one made on this device.
	 */
	public String add(TourRecord record) {
		if (record.getLocalId() == null) {
			// A random UUID contains letters and dashes, so Ooi.isLocalId treats it as local and
			// the tour lists it as recorded.
			record.setLocalId(UUID.randomUUID().toString());
		}
		update(record);
		return record.getLocalId();
	}

	public void update(TourRecord record) {
		try {
			JSONObject object = new JSONObject().put("web_id", record.getWebId()).put("sync_state", record.getSyncState()).put("title", record.getTitle());
			preferences.edit().putString(record.getLocalId(), object.toString()).apply();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public boolean remove(String localId) {
		boolean known = preferences.contains(localId);
		// contains is read before the removal so the result tells whether the id existed. An
		// unknown id returns false.
		preferences.edit().remove(localId).apply();
		return known;
	}

	/**
	 * Tours made on this device
	 */
	public List<TourRecord> getRecordedTours() {
		return getTours(true);
	}

	/**
	 * Tours taken from the web
	 */
	public List<TourRecord> getPlannedTours() {
		return getTours(false);
	}

	private List<TourRecord> getTours(boolean recorded) {
		List<TourRecord> tours = new ArrayList<>();
		for (String localId : getLocalIds()) {
			if (Ooi.isLocalId(localId) == recorded) {
				tours.add(get(localId));
			}
		}
		return tours;
	}
}
