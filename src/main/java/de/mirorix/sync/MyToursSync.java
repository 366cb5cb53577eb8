/*
 * Connects saved tours to the tours content provider for the SyncProvider logic, supplying its
 * URI, projection and new records. saveTour inserts a record for a tour id that has none yet and
 * otherwise updates the existing one.
 */
package de.mirorix.sync;

import android.content.ContentValues;
import android.content.Context;

import de.mirorix.objects.Ooi;

public class MyToursSync extends SyncProvider {

	public MyToursSync(Context context) {
		super(context);
	}

	public void resetProvider() {
		super.reset(new ProviderAuthority("com.outdooractive.Lutherweg.mytourscontentprovider"));
	}

	@Override
	protected String getContentUri() {
		return "content://com.outdooractive.Lutherweg.mytourscontentprovider/tour";
	}

	@Override
	protected String[] getProjection() {
		return SyncContract.Tours.COLUMNS;
	}

	@Override
	protected SyncRecord newRecord() {
		return createTour();
	}

	protected TourRecord createTour() {
		return new TourRecord();
	}

	public void saveTour(String tourId) {
		SyncRecord record = getRecord(tourId);
		if (record == null) {
			insertRecord(tourId, true);
		} else {
			updateRecord(record);
		}
	}

	@Override
	protected ContentValues newRecordValues(String localId) {
		ContentValues values = new ContentValues();
		values.put("local_id", localId);
		if (Ooi.isLocalId(localId)) {
			values.put("sync_state", "new");
		} else {
			values.put("web_id", localId);
			values.put("sync_state", "modified");
		}
		return values;
	}
}
