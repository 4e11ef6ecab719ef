package person.browser.just.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Serves the bookmark, history and suggestion authorities from one database, "provider.db". The
 * last path segment of the URI is the table: bookmark, history or SUGGESTION_ITEMMARKS.
 * Projection and selection are passed through as given; rows come in _id order by default.
 */
public class BrowserProvider extends ContentProvider {

	private SQLiteOpenHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		mOpenHelper = new SQLiteOpenHelper(getContext(), "provider.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE IF NOT EXISTS bookmark (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT, date TEXT)");
				db.execSQL("CREATE TABLE IF NOT EXISTS history (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT, date TEXT)");
				db.execSQL("CREATE TABLE IF NOT EXISTS SUGGESTION_ITEMMARKS (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT, style INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return mOpenHelper.getReadableDatabase().query(uri.getLastPathSegment(), projection,
				selection, selectionArgs, null, null, sortOrder == null ? "_id" : sortOrder);
	}

	/**
	 * Only the suggestion URI has a MIME type.
	 */
	@Override
	public String getType(Uri uri) {
		return SuggestionColumns.CONTENT_URI.equals(uri) ? SuggestionColumns.CONTENT_TYPE : null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mOpenHelper.getWritableDatabase().insert(uri.getLastPathSegment(), null, values);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return mOpenHelper.getWritableDatabase().delete(uri.getLastPathSegment(), selection,
				selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return mOpenHelper.getWritableDatabase().update(uri.getLastPathSegment(), values,
				selection, selectionArgs);
	}
}
