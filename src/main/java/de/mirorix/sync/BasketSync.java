/*
 * Maps basket records to and from the basket content provider for the sync logic in SyncProvider.
 * It supplies the provider URI, the column projection and new empty records. It also extends the
 * base conversions with the basket's content-id columns.
 */
package de.mirorix.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class BasketSync extends SyncProvider {

	public BasketSync(Context context) {
		super(context);
	}

	@Override
	protected String getContentUri() {
		return "content://com.outdooractive.Lutherweg.basketcontentprovider/basket";
	}

	@Override
	protected String[] getProjection() {
		return SyncContract.Basket.COLUMNS;
	}

	@Override
	protected SyncRecord newRecord() {
		return createBasket();
	}

	protected BasketRecord createBasket() {
		return new BasketRecord();
	}

	@Override
	protected ContentValues recordToValues(SyncRecord record) {
		return toContentValues((BasketRecord) record);
	}

	@Override
	protected SyncRecord recordFromCursor(Cursor cursor) {
		return fromCursor(cursor);
	}

	/**
	 * Starts from the base class's values and adds only content_ids. The new and removed id lists
	 * read in fromCursor are not written back through this path.
	 */
	protected ContentValues toContentValues(BasketRecord basket) {
		ContentValues values = super.recordToValues(basket);
		values.put("content_ids", basket.getContentIds());
		return values;
	}

	protected BasketRecord fromCursor(Cursor cursor) {
		BasketRecord record = (BasketRecord) super.recordFromCursor(cursor);
		// getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks any of the
		// three id columns, so the projection must contain all of them.
		record.setContentIds(cursor.getString(cursor.getColumnIndexOrThrow("content_ids")));
		record.setNewContentIds(cursor.getString(cursor.getColumnIndexOrThrow("new_content_ids")));
		record.setRemovedContentIds(cursor.getString(cursor.getColumnIndexOrThrow("removed_content_ids")));
		return record;
	}
}
