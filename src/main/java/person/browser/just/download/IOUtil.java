/*
 * Returns the external storage root, or null when external storage is not mounted, so callers can
 * detect that storage is missing.
 */
package person.browser.just.download;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * I/O辅助类
 */
public class IOUtil {

    public static File getRootDir(Context context) {
        // A read-only mount reports a different state from MEDIA_MOUNTED, so it also gives null.
        if (!isSdAvailable()) {
            return null;
        }

        return Environment.getExternalStorageDirectory();
    }

    /**
     * 判断SD卡是否可用。
     */
    public static boolean isSdAvailable() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

}
