package person.browser.just.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.LinkedHashSet;
import java.util.List;

import person.browser.just.R;
import person.browser.just.app.MyApplication;
import person.browser.just.controller.Controller;

/**
 * Small helpers for brightness, files, network and strings.
 */
public class CommUtil {

    /**
     * System brightness, 0..255.
     */
    public static int getSystemBrightness(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
    }

    /**
     * Sets the brightness of the activity's window; -1 follows the system.
     */
    public static void changeAppBrightness(Context context, float brightness) {
        Window window = ((Activity) context).getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = brightness;
        window.setAttributes(lp);
    }

    /**
     * 0 manual, 1 automatic.
     */
    public static int getScreenLightnessMode(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
    }

    /**
     * Without the right to write system settings nothing changes.
     */
    public static void setScreenMode(Context context, int mode) {
        try {
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * The current locale, e.g. "en_US".
     */
    public static String getSystemLanuage(Context context) {
        return context.getResources().getConfiguration().locale.toString();
    }

    /**
     * True once SET_BROWSER_TIME_INTERVAL days have passed since SET_BROWSER_DEFAULT_TIME.
     */
    public static boolean defaultTime(Context context) {
        SharedPreferences prefs = Controller.getInstance(context).getPreferences();
        long interval = prefs.getInt("SET_BROWSER_TIME_INTERVAL", 1) * 24L * 60 * 60 * 1000;
        return System.currentTimeMillis() - prefs.getLong("SET_BROWSER_DEFAULT_TIME", 0) >= interval;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Opens the file in another app; an empty type means any type. With no app for it, the toast
     * file_manager_tips shows.
     */
    public static void openFile(File file, Context context, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), TextUtils.isEmpty(mimeType) ? "*/*" : mimeType);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.file_manager_tips, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Display size in pixels, x the width.
     */
    public static Point getDisplaySize() {
        DisplayMetrics dm = MyApplication.mApplication.getResources().getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    /**
     * The name before its last dot, or the whole name without a dot.
     */
    public static String getFileNameNoEx(String filename) {
        int dot = filename.lastIndexOf('.');
        return dot < 0 ? filename : filename.substring(0, dot);
    }

    /**
     * The last two labels of the host: "https://www.x.com/p" gives "x.com". Null without a host.
     */
    public static String getTopDomainWithoutSubdomain(String url) {
        String host = Uri.parse(url).getHost();
        return host == null ? null : host.substring(host.lastIndexOf('.', host.lastIndexOf('.') - 1) + 1);
    }

    /**
     * For example "0B", "1.50KB", "2.00MB".
     */
    public static String FormetFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /**
     * Drops repeated elements in place, keeping the first of each and the order.
     */
    public static <T> void removeDuplicate(List<T> list) {
        LinkedHashSet<T> set = new LinkedHashSet<T>(list);
        list.clear();
        list.addAll(set);
    }

    public static int getColor(Drawable drawable, int defaultColor) {
        return drawable instanceof ColorDrawable ? ((ColorDrawable) drawable).getColor() : defaultColor;
    }

    /**
     * Decodes an http(s) URL or a local path; null when that fails, also for a null url.
     */
    public static Bitmap getLocalOrNetBitmap(String url) {
        try {
            InputStream in = url.startsWith("http") ? new URL(url).openStream() : new FileInputStream(url);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
