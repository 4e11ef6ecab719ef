/*
 * Reads and writes suggestion rows (id, title, url, style) through a ContentResolver at
 * SuggestionColumns.CONTENT_URI. Each reader turns a cursor into a list of SuggestionItem objects
 * and closes the cursor before returning; a null or empty cursor gives an empty list. The
 * synchronized insert and update methods first scan all rows and remove or rewrite matching ones
 * through deleteSuggestionByTitle, deleteSuggestionByUrl and deleteSuggestionById, then write.
 * Because those methods are static synchronized, only one of them runs at a time across threads.
 */
package person.browser.just.providers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;

import person.browser.just.data.SuggestionItem;

public class SuggestionProviderWrapper {

	/**
	 * Returns every row in the provider's default order, because the query passes no selection and
	 * no sort order.
	 */
	public static ArrayList<SuggestionItem> getAllUrlSuggesstion(
			ContentResolver contentResolver) {
		ArrayList<SuggestionItem> result = new ArrayList<SuggestionItem>();

		String[] colums = { "_id", "title", "url", "style" };

		Cursor cursor = contentResolver.query(SuggestionColumns.CONTENT_URI,
				colums, null, null, null);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int columnId = cursor.getColumnIndex("_id");
				int columnTitle = cursor.getColumnIndex("title");
				int columnUrl = cursor.getColumnIndex("url");
				int columnStyle = cursor.getColumnIndex("style");
				SuggestionItem item = null;
				int i = 0;
				while (!cursor.isAfterLast() && i < cursor.getCount()) {
					item = new SuggestionItem(cursor.getLong(columnId),
							cursor.getString(columnTitle),
							cursor.getString(columnUrl),
							cursor.getInt(columnStyle));
					result.add(item);

					++i;
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * Walks from the last row backward, so with five rows and a limit of 3 the list holds rows
	 * five, four and three in that order; a limit of 0 or less gives an empty list.
	 */
	public static ArrayList<SuggestionItem> getUrlSuggesstionByLimit(
			ContentResolver contentResolver, int limit) {
		ArrayList<SuggestionItem> result = new ArrayList<SuggestionItem>();

		String[] colums = { "_id", "title", "url", "style" };

		Cursor cursor = contentResolver.query(SuggestionColumns.CONTENT_URI,
				colums, null, null, null);

		if (cursor != null) {
			if (cursor.moveToLast()) {
				int columnId = cursor.getColumnIndex("_id");
				int columnTitle = cursor.getColumnIndex("title");
				int columnUrl = cursor.getColumnIndex("url");
				int columnStyle = cursor.getColumnIndex("style");
				SuggestionItem item = null;
				int i = 0;
				while (!cursor.isBeforeFirst() && i < limit) {
					item = new SuggestionItem(cursor.getLong(columnId),
							cursor.getString(columnTitle),
							cursor.getString(columnUrl),
							cursor.getInt(columnStyle));
					result.add(item);

					++i;
					cursor.moveToPrevious();
				}
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * Matches match as a substring of either title or url: for "abc" the selection becomes title
	 * LIKE '%abc%' OR url LIKE '%abc%', and at most limit rows come back in the provider's default
	 * order.
	 */
	public static ArrayList<SuggestionItem> getMatchSuggesstionByLimit(
			ContentResolver contentResolver, String match, int limit) {
		ArrayList<SuggestionItem> result = new ArrayList<SuggestionItem>();
		// text containing a quote is rejected since it is put into the SQL literal
		if (!match.contains("'")) {
			String[] colums = { "_id", "title", "url", "style" };

			// An empty match skips the query and returns the empty list.
			if (match != null && match.length() > 0) {
				String sqlPattern = "%" + match + "%";
				Cursor stockCursor;
				try {
					stockCursor = contentResolver.query(
							SuggestionColumns.CONTENT_URI,
							colums,
							"title" + " LIKE '" + sqlPattern
									+ "'" + " OR " + "url"
									+ " LIKE '" + sqlPattern + "'", null, null);
				} catch (Exception e) {
					// Any exception from the query is dropped and the empty list is returned.
					return result;
				}

				if (stockCursor != null) {
					if (stockCursor.moveToFirst()) {
						int columnId = stockCursor
								.getColumnIndex("_id");
						int columnTitle = stockCursor
								.getColumnIndex("title");
						int columnUrl = stockCursor
								.getColumnIndex("url");
						int columnStyle = stockCursor
								.getColumnIndex("style");
						SuggestionItem item = null;
						int i = 0;
						while (!stockCursor.isAfterLast() && i < limit) {
							item = new SuggestionItem(stockCursor
									.getLong(columnId), stockCursor
									.getString(columnTitle), stockCursor
									.getString(columnUrl), stockCursor
									.getInt(columnStyle));
							result.add(item);

							++i;
							stockCursor.moveToNext();
						}
					}
					stockCursor.close();
				}
			}
		}
		return result;
	}

	/**
	 * Deletes the row whose _id equals id, e.g. with the selection "_id = 42"; delete runs only
	 * when the query finds a first row, so a missing id does nothing.
	 */
	public static void deleteSuggestionById(ContentResolver contentResolver,
			long id) {
		String where = "_id" + " = " + id;
		Cursor c = contentResolver.query(SuggestionColumns.CONTENT_URI,
				SuggestionColumns.SUGGESTION_BOOKMARKS_PROJECTION, where, null,
				null);
		if (c != null) {
			if (c.moveToFirst()) {
				contentResolver.delete(SuggestionColumns.CONTENT_URI, where,
						null);
			}
			c.close();
		}
	}

	/**
	 * Removes every stored row whose title equals the new title, then inserts values, so a
	 * repeated title ends as one row with the newest values; the title in values must be non-null
	 * because equals is called on it.
	 */
	public static synchronized void insertTitleSuggestion(
			ContentResolver contentResolver, ContentValues values) {
		String title = values.getAsString("title");

		String[] colums = { "_id", "title", "url", "style" };

		Cursor cursor = contentResolver.query(SuggestionColumns.CONTENT_URI,
				colums, null, null, null);

		if (cursor != null) {
			if (cursor.moveToLast()) {
				int columnTitle = cursor
						.getColumnIndex("title");
				while (!cursor.isBeforeFirst()) {
					String savedTitle = cursor.getString(columnTitle);
					if (title.equals(savedTitle)) {
						// Each call re-queries and deletes the first row with this exact title, so
						// one call per match found here removes every duplicate.
						deleteSuggestionByTitle(contentResolver, savedTitle);

					}
					cursor.moveToPrevious();
				}
			}
			cursor.close();
		}
		contentResolver.insert(SuggestionColumns.CONTENT_URI, values);
	}

	public static synchronized void insertUrlSuggestion(
			ContentResolver contentResolver, ContentValues values) {
		String url = values.getAsString("url");
		if (!TextUtils.isEmpty(url)) {
		
			String[] colums = { "_id", "title", "url", "style" };

			Cursor cursor = contentResolver.query(
					SuggestionColumns.CONTENT_URI, colums, null, null, null);

			if (cursor != null) {
				if (cursor.moveToLast()) {
					int columnUrl = cursor
							.getColumnIndex("url");
					while (!cursor.isBeforeFirst()) {
						String savedUrl = cursor.getString(columnUrl);
						if (url.equals(savedUrl)||(savedUrl != null && savedUrl.contains(url))) {
							// savedUrl is passed, not url, so that deleteSuggestionByUrl finds
							// this row by an exact match.
							deleteSuggestionByUrl(contentResolver, savedUrl);
						}
						cursor.moveToPrevious();
					}
				}
				cursor.close();
			}
			contentResolver.insert(SuggestionColumns.CONTENT_URI, values);
		}

	}

	/**
	 * Needs a non-empty title in values. It scans from the last row back to the first row whose
	 * style is not 0 and whose saved url is non-empty, provided values also carries a non-empty
	 * url. Only that row is updated: it takes the title from values, keeps its saved url, and its
	 * style becomes 0.
	 */
	public static synchronized void updateByStyle(
			ContentResolver contentResolver, ContentValues values) {
		String url = values.getAsString("url");
		String title = values.getAsString("title");
		if (!TextUtils.isEmpty(title)) {
			String[] colums = { "_id", "title", "url", "style" };

			Cursor cursor = contentResolver.query(
					SuggestionColumns.CONTENT_URI, colums, null, null, null);

			if (cursor != null) {
				if (cursor.moveToLast()) {
					int columnId = cursor.getColumnIndex("_id");
					int columnUrl = cursor
							.getColumnIndex("url");
					int columnStyle = cursor
							.getColumnIndex("style");
					while (!cursor.isBeforeFirst()) {
						String savedUrl = cursor.getString(columnUrl);
						int style = cursor.getInt(columnStyle);
						int id = cursor.getInt(columnId);
						if (style != 0) {
							if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(savedUrl)) {
								String where = "_id" + " = "
										+ id;
								// Overwrites the caller's values in place, so the update keeps the
								// stored url instead of the incoming one.
								values.put("url", savedUrl);
								values.put("style", 0);
								contentResolver.update(
										SuggestionColumns.CONTENT_URI, values,
										where, null);
								break;
							}
						}
						cursor.moveToPrevious();
					}
				}
				cursor.close();
			}

		}

	}

	/**
	 * Scans all columns of every row from the first. It deletes only the first row whose non-empty
	 * title equals title and returns true; it returns false if nothing matched or the cursor was
	 * null or empty.
	 */
	public static boolean deleteSuggestionByTitle(
			ContentResolver contentResolver, String title) {
		boolean isHave = false;
		Cursor c = contentResolver.query(SuggestionColumns.CONTENT_URI, null,
				null, null, null);

		if (c != null) {
			if (c.moveToFirst()) {
				int appTitleIndex = c
						.getColumnIndex("title");
				do {
					String appTitle = c.getString(appTitleIndex);
					if (!TextUtils.isEmpty(appTitle)) {
						if (appTitle.equals(title)) {
							isHave = true;
							long id = c.getLong(c
									.getColumnIndex("_id"));
							deleteSuggestionById(contentResolver,
									id);
							break;
						}
					}
				} while (c.moveToNext());
			}
			c.close();
		}

		return isHave;
	}

	/**
	 * Uses the same scan on url; a null or empty url never matches, so the result is false and
	 * nothing is deleted.
	 */
	public static boolean deleteSuggestionByUrl(ContentResolver contentResolver,
			String url) {
		boolean isHave = false;
		Cursor c = contentResolver.query(SuggestionColumns.CONTENT_URI, null,
				null, null, null);

		if (c != null) {
			if (c.moveToFirst()) {
				int appUrlIndex = c
						.getColumnIndex("url");
				do {
					String appUrl = c.getString(appUrlIndex);
					if (!TextUtils.isEmpty(url)) {
						if (url.equals(appUrl)) {
							isHave = true;
							long id = c.getLong(c
									.getColumnIndex("_id"));
							deleteSuggestionById(contentResolver,
									id);
							break;
						}
					}
				} while (c.moveToNext());
			}
			c.close();
		}

		return isHave;
	}

}
