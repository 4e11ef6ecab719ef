/*
 * Static helpers for downloads: timeout and HTTP method constants, a DownloadType enum with plain
 * int codes, a classifier that turns a file name into one of those codes, and a formatter for the
 * current clock time.
 */
package person.browser.just.download;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

/**
 * 下载工具类
 */
public class DownloadUtil {

    /**
     * 网络请求参数
     */
    public static final int READ_TIME_OUT = 10000;
    public static final int CONNECT_TIME_OUT = 10000;
    public static final String GET = "GET";

    /**
     * 下载文件的类型枚举
     */
    public enum DownloadType {
        /**
         * getDownloadType returns these int codes rather than enum values, so callers compare the
         * result against getType().
         */
        APK(0), MV(1), MUSIC(2), PIC(3), TXT(4), OTHER(5), UNKNOWN(6);

        int type;

        private DownloadType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * 根据文件后缀名，获得下载类型。
     */
    public static int getDownloadType(String name) {

        // Null or empty names give UNKNOWN. Otherwise the lowercased suffix from the last dot is
        // looked up among each list's suffixes in turn, so the order of the checks decides which
        // type wins.
        if (TextUtils.isEmpty(name)) {
            return DownloadType.UNKNOWN.getType();
        } else if (name.contains(".")
                && ".apk".equals(name.toLowerCase().substring(
                name.lastIndexOf(".")))) {
            // Example: "App.APK" is lowercased and cut from its last dot, giving ".apk", so it is
            // classed as APK; "a.tar.gz" gives ".gz", which no list holds, so it is UNKNOWN.
            return DownloadType.APK.getType();
        } else if (name.contains(".")
                && Arrays.asList(".avi", ".wma", ".rmvb", ".rm", ".flash", ".mp4", ".mid", ".3gp")
                .contains(name.toLowerCase().substring(
                        name.lastIndexOf(".")))) {
            return DownloadType.MV.getType();
        } else if (name.contains(".")
                && ".mp3".equals(name.toLowerCase().substring(
                name.lastIndexOf(".")))) {
            return DownloadType.MUSIC.getType();
        } else if (name.contains(".")
                && Arrays.asList(".txt", ".doc").contains(name.toLowerCase().substring(
                name.lastIndexOf(".")))) {
            return DownloadType.TXT.getType();
        } else if (name.contains(".")
                && Arrays.asList(".jpg", ".jpeg", ".gif", ".png", ".bmp", ".txt", ".doc").contains(name
                .toLowerCase().substring(name.lastIndexOf(".")))) {
            // Inside this branch only picture suffixes give PIC; any other suffix in the outer
            // list gives OTHER.
            if (name.contains(".")
                    && Arrays.asList(".jpg", ".jpeg", ".gif", ".png", ".bmp").contains(name.toLowerCase()
                    .substring(name.lastIndexOf(".")))) {
                return DownloadType.PIC.getType();
            }

            return DownloadType.OTHER.getType();
        } else {
            return DownloadType.UNKNOWN.getType();
        }
    }

    /**
     * Formats the device's current local time as 24-hour hours and minutes, such as "14:05". A new
     * formatter is created on each call, so no formatter is shared between threads.
     */
    public static String getCurrentTime() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(c.getTime());
    }
}
