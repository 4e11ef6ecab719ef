/*
 * Constants naming the bookmark provider's content URI and column names; BOOKMARKS_PROJECTION
 * lists all four columns in id, title, url, date order.
 */
package person.browser.just.providers;

import android.net.Uri;
import android.provider.BaseColumns;

public class BookmarksColumns implements BaseColumns {
	
	public static final Uri CONTENT_URI = Uri.parse("content://com.izzld.minibrowser.providers.bookmarkContentProvider/bookmark");

	public static final String BOOKMARK_ID = "_id";
	public static final String BOOKMARK_TITLE = "title";
	public static final String BOOKMARK_URL = "url";
	public static final String BOOKMARK_DATE = "date";
	
	public static final String[] BOOKMARKS_PROJECTION = new String[] { 
		BOOKMARK_ID, 
		BOOKMARK_TITLE,
		BOOKMARK_URL, 
		BOOKMARK_DATE,
	};
	
	/**
	 * Private constructor, so the class serves only as a holder of constants.
	 */
	private BookmarksColumns() {}
	
}
