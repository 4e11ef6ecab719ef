package person.browser.just.common;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import person.browser.just.app.MyApplication;
import person.browser.just.controller.Controller;
import person.browser.just.download.IOUtil;

/**
 * The download folder: a default on external storage and the user's choice, kept under the
 * "download" key of Controller's preferences.
 */
public class IOUtils {

    /**
     * The Download folder of external storage, created when missing. Null when storage is not
     * mounted or the folder cannot be made. Callers always pass 0.
     */
    public static File getDownloadFolder(int index) {
        File root = IOUtil.getRootDir(MyApplication.mApplication);
        if (root == null) {
            return null;
        }
        File folder = new File(root, Environment.DIRECTORY_DOWNLOADS);
        return folder.isDirectory() || folder.mkdirs() ? folder : null;
    }

    public static void setDownloadDir(Context context, String path) {
        Controller.getInstance(context).getPreferences().edit().putString("download", path).commit();
    }
}
