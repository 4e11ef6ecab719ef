/*
 * Finds the media store entry for an image by matching the file's absolute path against the DATA
 * column, then appends the first matching row's id to the external images URI. If no row matches,
 * or the query returns no cursor, a new row holding only the path is inserted. In that case the
 * URI returned by the insert is the result.
 */
package person.browser.just.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class Util {

    /**
     * The media store content URI of an image file, inserting the file when it is not listed yet.
     * Null when the file does not exist.
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        if (!imageFile.exists()) {
            return null;
        }
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + " = ?",
                new String[] { filePath }, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getString(0));
                }
            } finally {
                // The cursor is closed in finally, so it is closed even when the early return
                // hands back a match.
                cursor.close();
            }
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, filePath);
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
}
