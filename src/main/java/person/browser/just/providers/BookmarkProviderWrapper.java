/*
 * Static helpers over the bookmark content provider: they read all rows into BookmarkItem objects,
 * insert or update with a duplicate check on the url-and-title pair, and delete by id or by url.
 * Most helpers scan a full-table cursor from the last row back to the first. insertBookmark and
 * updateBookMark are synchronized on the class, so their check-then-write steps cannot interleave
 * with each other. Each cursor opened here is closed before the method returns normally.
 */
package person.browser.just.providers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;

import person.browser.just.data.BookmarkItem;

public class BookmarkProviderWrapper {

	/**
	 * Projection shared by the list and duplicate scans; it holds the same columns as
	 * BOOKMARKS_PROJECTION.
	 */
	private static String[] mColums = new String[] {
			BookmarksColumns.BOOKMARK_ID, BookmarksColumns.BOOKMARK_TITLE,
			BookmarksColumns.BOOKMARK_URL, BookmarksColumns.BOOKMARK_DATE, };

	/**
	 * Returns an empty list when the query gives null or no rows; otherwise it returns one item
	 * per row, in reverse of the provider's row order.
	 */
	public static ArrayList<BookmarkItem> getAllBookmarks(ContentResolver resolver) {

		ArrayList<BookmarkItem> mBookmarks = new ArrayList<BookmarkItem>();

		Cursor cursor = resolver.query(BookmarksColumns.CONTENT_URI, mColums, null, null, null);

		if (cursor != null) {
			if (cursor.moveToLast()) {
				int titleIndex = cursor.getColumnIndex(BookmarksColumns.BOOKMARK_TITLE);
				int urlIndex = cursor.getColumnIndex(BookmarksColumns.BOOKMARK_URL);
				int dateIndex = cursor.getColumnIndex(BookmarksColumns.BOOKMARK_DATE);

				// walk from newest to oldest
				int c = 0;
				// Besides stopping once the cursor moves before the first row, the count check
				// caps the loop at getCount iterations.
				while (!cursor.isBeforeFirst() && c < cursor.getCount()) {
					BookmarkItem item = new BookmarkItem(cursor.getString(titleIndex),
							cursor.getString(urlIndex), cursor.getString(dateIndex), false, 0);
					mBookmarks.add(item);
					c++;
					cursor.moveToPrevious();
				}
			}

			cursor.close();
		}

		return mBookmarks;
	}

	/**
	 * The row is deleted only after a query confirms that a row with this id exists; the id is
	 * joined into the selection as a plain number.
	 */
	public static void deleteBookmarkById(final ContentResolver resolver, final long _id) {
		final String where = BookmarksColumns.BOOKMARK_ID + " = " + _id;

		Cursor c = resolver.query(BookmarksColumns.CONTENT_URI,
				BookmarksColumns.BOOKMARKS_PROJECTION, where, null, null);

		if (c != null) {
			if (c.moveToFirst()) {
				resolver.delete(BookmarksColumns.CONTENT_URI, where, null);
			}

			c.close();
		}
	}

	public static synchronized boolean insertBookmark(final ContentResolver resolver,
			final ContentValues values) {
		String mUrl = values.getAsString(BookmarksColumns.BOOKMARK_URL);
		String mTitle = values.getAsString(BookmarksColumns.BOOKMARK_TITLE);

		if (TextUtils.isEmpty(mUrl) || TextUtils.isEmpty(mTitle)) {
			return false;
		}

		if (isSameToBookMark(resolver, values)) {
			return false;
		}
		resolver.insert(BookmarksColumns.CONTENT_URI, values);
		return true;
	}

	/**
	 * Matches only when both url and title are equal. The scan runs from the last row backward and
	 * ends at the first row with an empty url or title, reporting no match for the rows before it.
	 */
	public static boolean isSameToBookMark(final ContentResolver resolver, final ContentValues values) {
		String uUrl = values.getAsString(BookmarksColumns.BOOKMARK_URL);
		String uTitle = values.getAsString(BookmarksColumns.BOOKMARK_TITLE);

		Cursor cursor = resolver.query(BookmarksColumns.CONTENT_URI, mColums, null, null, null);

		if (cursor != null) {
			if (cursor.moveToLast()) {
				int titleIndex = cursor.getColumnIndex(BookmarksColumns.BOOKMARK_TITLE);
				int urlIndex = cursor.getColumnIndex(BookmarksColumns.BOOKMARK_URL);

				while (!cursor.isBeforeFirst()) {
					String url = cursor.getString(urlIndex);
					String title = cursor.getString(titleIndex);
					if (TextUtils.isEmpty(url) || TextUtils.isEmpty(title)) {
						break;
					}
					if (url.equals(uUrl) && title.equals(uTitle)) {
						cursor.close();
						return true;
					}
					cursor.moveToPrevious();
				}
			}

			cursor.close();
		}
		return false;
	}

	/**
	 * uValues picks the existing row by its url and title, and values holds the replacement.
	 * Returns false when values already equals some stored pair, which includes an unchanged edit,
	 * or when no row matches uValues. Only the matching row nearest the end is updated.
	 */
	public static synchronized boolean updateBookMark(final ContentResolver resolver,
			final ContentValues uValues, final ContentValues values) {
		if (isSameToBookMark(resolver, values)) {
			return false;
		}
		String uUrl = uValues.getAsString(BookmarksColumns.BOOKMARK_URL);
		String uTitle = uValues.getAsString(BookmarksColumns.BOOKMARK_TITLE);

		Cursor c = resolver.query(BookmarksColumns.CONTENT_URI, mColums, null, null, null);

		if (c != null) {
			if (c.moveToLast()) {
				int titleIndex = c.getColumnIndex(BookmarksColumns.BOOKMARK_TITLE);
				int urlIndex = c.getColumnIndex(BookmarksColumns.BOOKMARK_URL);

				while (!c.isBeforeFirst()) {
					String url = c.getString(urlIndex);
					String title = c.getString(titleIndex);
					if (TextUtils.isEmpty(url) || TextUtils.isEmpty(title)) {
						break;
					}
					if (url.equals(uUrl) && title.equals(uTitle)) {
						long _id = c.getLong(c.getColumnIndex(BookmarksColumns.BOOKMARK_ID));
						String where = BookmarksColumns.BOOKMARK_ID + " = " + _id;
						resolver.update(BookmarksColumns.CONTENT_URI, values, where, null);
						c.close();
						return true;
					}
					c.moveToPrevious();
				}
			}

			c.close();
		}
		return false;
	}

	/**
	 * Queries every column and walks the rows from first to last. It deletes only the first row
	 * whose url equals url, so other rows with that url remain; an empty stored url never matches.
	 */
	public static void deleteBookmarkByUrl(ContentResolver resolver, String url) {
		Cursor c = resolver.query(BookmarksColumns.CONTENT_URI, null, null, null, null);

		if (c != null) {
			if (c.moveToFirst()) {
				int index = c.getColumnIndex(BookmarksColumns.BOOKMARK_URL);

				do {
					String savedUrl = c.getString(index);
					if (!TextUtils.isEmpty(savedUrl) && savedUrl.equals(url)) {
						long _id = c.getLong(c.getColumnIndex(BookmarksColumns.BOOKMARK_ID));
						deleteBookmarkById(resolver, _id);
						break;
					}
				} while (c.moveToNext());
			}

			c.close();
		}
	}
}
