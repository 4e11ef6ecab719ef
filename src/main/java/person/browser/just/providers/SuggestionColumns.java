/*
 * Constants for the suggestion provider: the MIME types for a set of rows and for a single row,
 * its content URI, and the column names together with their projection.
 */
package person.browser.just.providers;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public class SuggestionColumns implements BaseColumns {

	/**
	 * The directory and item types share the same vendor subtype and differ only in the cursor
	 * base type taken from ContentResolver.
	 */
	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
			+ "/vnd.izz.suggestion";
	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
			+ "/vnd.izz.suggestion";

	public static final Uri CONTENT_URI = Uri.parse("content://person.browser.just.providers.suggestionContentProvider/SUGGESTION_ITEMMARKS");

	public static final String SUGGESTION_BOOKMARKS_ID = "_id";
	public static final String SUGGESTION_BOOKMARKS_TITLE = "title";
	public static final String SUGGESTION_BOOKMARKS_URL = "url";
	public static final String SUGGESTION_BOOKMARKS_STYLE = "style";

	public static final String[] SUGGESTION_BOOKMARKS_PROJECTION = new String[] {
			SUGGESTION_BOOKMARKS_ID, SUGGESTION_BOOKMARKS_TITLE, SUGGESTION_BOOKMARKS_URL,
			SUGGESTION_BOOKMARKS_STYLE, };

	/**
	 * Private constructor, so the class is used only through its static members.
	 */
	private SuggestionColumns() {
	}

}
