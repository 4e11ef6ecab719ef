/*
 * Static helpers over the history content provider that read, insert and delete entries, using
 * BookmarkItem as the row type. Reads and inserts both purge rows whose url is "about:blank" or
 * "about:home", so those pages are removed whenever history is listed or written. Deletion by url
 * or in bulk goes through deleteHistoryById, which queries for the id again before deleting.
 */
package person.browser.just.providers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;

import person.browser.just.data.BookmarkItem;

public class HistoryProviderWrapper {

	private static String[] mColums = new String[] { HistoryColumns.HISTORY_ID,
			HistoryColumns.HISTORY_TITLE, HistoryColumns.HISTORY_URL, HistoryColumns.HISTORY_DATE, };

	/**
	 * Returns the provider cursor as it is; the caller owns it and must close it.
	 */
	public static Cursor getHistory(ContentResolver resolver) {
		return resolver.query(HistoryColumns.CONTENT_URI, HistoryColumns.HISTORY_PROJECTION, null,
				null, null);
	}

	public static ArrayList<BookmarkItem> getAllHistorys(ContentResolver resolver) {
		ArrayList<BookmarkItem> mHistorys = new ArrayList<BookmarkItem>();

		Cursor cursor = resolver.query(HistoryColumns.CONTENT_URI, mColums, null, null, null);

		if (cursor != null) {
			if (cursor.moveToLast()) {
				int titleIndex = cursor.getColumnIndex(HistoryColumns.HISTORY_TITLE);
				int urlIndex = cursor.getColumnIndex(HistoryColumns.HISTORY_URL);
				int dateIndex = cursor.getColumnIndex(HistoryColumns.HISTORY_DATE);

				// Purged rows do not count toward c, so c counts only the items added to the list.
				int c = 0;
				while (!cursor.isBeforeFirst() && c < cursor.getCount()) {
					String url = cursor.getString(urlIndex);
					// blank and home pages are not kept in history
					if (url.equals("about:blank") || url.equals("about:home")) {
						HistoryProviderWrapper.deleteHistoryByUrl(resolver, url);
					} else {
						BookmarkItem item = new BookmarkItem(cursor.getString(titleIndex),
								cursor.getString(urlIndex), cursor.getString(dateIndex), false, 0);
						mHistorys.add(item);
						c++;
					}
					cursor.moveToPrevious();
				}
			}

			cursor.close();
		}

		return mHistorys;
	}

	/**
	 * Deletes row by row rather than with a single delete call, so n rows cost n extra queries and
	 * n deletes.
	 */
	public static void clearAllHistorys(final ContentResolver resolver) {
		Cursor cursor = resolver.query(HistoryColumns.CONTENT_URI, mColums, null, null, null);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int idIndex = cursor.getColumnIndex(HistoryColumns.HISTORY_ID);

				int c = 0;
				while (!cursor.isAfterLast() && c < cursor.getCount()) {
					long _id = cursor.getLong(idIndex);
					HistoryProviderWrapper.deleteHistoryById(resolver, _id);
					c++;
					cursor.moveToNext();
				}
			}

			cursor.close();
		}
	}

	public static void deleteHistoryById(final ContentResolver resolver, final long _id) {
		final String where = HistoryColumns.HISTORY_ID + " = " + _id;

		Cursor c = resolver.query(HistoryColumns.CONTENT_URI, HistoryColumns.HISTORY_PROJECTION,
				where, null, null);

		if (c != null) {
			if (c.moveToFirst()) {
				resolver.delete(HistoryColumns.CONTENT_URI, where, null);
			}

			c.close();
		}
	}

	/**
	 * Synchronized on the class, so two inserts cannot interleave their purge and insert steps.
	 * The insert runs whatever the scan found.
	 */
	public static synchronized void insertHistory(final ContentResolver resolver,
			final ContentValues values) {
		String mUrl = values.getAsString(HistoryColumns.HISTORY_URL);

		Cursor cursor = resolver.query(HistoryColumns.CONTENT_URI, mColums, null, null, null);

		if (cursor != null) {
			if (cursor.moveToLast()) {
				int urlIndex = cursor.getColumnIndex(HistoryColumns.HISTORY_URL);

				// drop blank/home entries and older copies of the same url
				while (!cursor.isBeforeFirst()) {
					String url = cursor.getString(urlIndex);

					// Each matching cursor row triggers one deleteHistoryByUrl call, and each call
					// removes one row, so every copy goes. Example: with url X stored twice, the
					// scan makes two calls and both rows are deleted before the new X is inserted.
					if (url.equals("about:blank") || url.equals("about:home")
							|| url.equals(mUrl)) {
						deleteHistoryByUrl(resolver, url);
					}

					cursor.moveToPrevious();
				}
			}

			cursor.close();
		}
		resolver.insert(HistoryColumns.CONTENT_URI, values);
	}

	/**
	 * Scanning forward, removes only the first row whose url equals url. Callers that need every
	 * copy removed call it once per copy, as insertHistory does.
	 */
	public static void deleteHistoryByUrl(ContentResolver resolver, String url) {
		Cursor c = resolver.query(HistoryColumns.CONTENT_URI, null, null, null, null);

		if (c != null) {
			if (c.moveToFirst()) {
				int index = c.getColumnIndex(HistoryColumns.HISTORY_URL);

				do {
					String savedUrl = c.getString(index);
					if (!TextUtils.isEmpty(savedUrl) && savedUrl.equals(url)) {
						long _id = c.getLong(c.getColumnIndex(HistoryColumns.HISTORY_ID));
						deleteHistoryById(resolver, _id);
						break;
					}
				} while (c.moveToNext());
			}

			c.close();
		}
	}
}
