/*
 * Constants for the history provider: its content URI, four column names, and a projection listing
 * them in id, title, url, date order.
 */
package person.browser.just.providers;

import android.net.Uri;
import android.provider.BaseColumns;

public class HistoryColumns implements BaseColumns {
	public static final Uri CONTENT_URI = Uri.parse("content://com.izzld.minibrowser.providers.historyContentProvider/history");

	public static final String HISTORY_ID = "_id";
	public static final String HISTORY_TITLE = "title";
	public static final String HISTORY_URL = "url";
	public static final String HISTORY_DATE = "date";

	public static final String[] HISTORY_PROJECTION = new String[] { HISTORY_ID, HISTORY_TITLE,
			HISTORY_URL, HISTORY_DATE, };

	/**
	 * Private constructor, so the class serves only as a holder of constants.
	 */
	private HistoryColumns() {
	}

}
