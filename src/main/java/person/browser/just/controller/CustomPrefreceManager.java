package person.browser.just.controller;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

import person.browser.just.common.IOUtils;

/**
 * Typed settings kept in Controller's preference file.
 */
public class CustomPrefreceManager {

    private static CustomPrefreceManager mInstance;

    private Context mContext;

    private CustomPrefreceManager(Context context) {
        mContext = context;
    }

    /**
     * Made again when the application object changes.
     */
    public static synchronized CustomPrefreceManager getInstance(Context context) {
        if (mInstance == null || mInstance.mContext != context.getApplicationContext()) {
            mInstance = new CustomPrefreceManager(context.getApplicationContext());
        }
        return mInstance;
    }

    private SharedPreferences getPreferences() {
        return Controller.getInstance(mContext).getPreferences();
    }

    /**
     * True until the first start marks the run as open; a first start counts as a normal exit.
     */
    public boolean isNormalExit() {
        return getPreferences().getBoolean("normal_exit", true);
    }

    public void setNormalExit(boolean normalExit) {
        getPreferences().edit().putBoolean("normal_exit", normalExit).commit();
    }

    /**
     * JSON array of the saved tabs, "" when none.
     */
    public String getSavedTabs() {
        return getPreferences().getString("saved_tabs", "");
    }

    public void setSavedTabs(String tabs) {
        getPreferences().edit().putString("saved_tabs", tabs).commit();
    }

    public void removeAllSavedTabs() {
        getPreferences().edit().remove("saved_tabs").commit();
    }

    /**
     * "ASK", "ALWAYS" or "NEVER"; "ASK" until chosen.
     */
    public String getRestoreTabs() {
        return getPreferences().getString("restore_tabs", "ASK");
    }

    public void setRestoreTabs(String restoreTabs) {
        getPreferences().edit().putString("restore_tabs", restoreTabs).commit();
    }

    public String getSystemLanguage() {
        return getPreferences().getString("system_language", "");
    }

    public void setSystemLanguage(String language) {
        getPreferences().edit().putString("system_language", language).commit();
    }

    public boolean isNeedReboot() {
        return getPreferences().getBoolean("need_reboot", false);
    }

    public void setIsNeedReboot(boolean needReboot) {
        getPreferences().edit().putBoolean("need_reboot", needReboot).commit();
    }

    /**
     * Search engine index: 0 Google, 1 Baidu, 2 Yahoo, 3 Bing.
     */
    public int getCustomSearch() {
        return getPreferences().getInt("custom_search", 0);
    }

    public void setCustomSearch(int position, boolean customized) {
        getPreferences().edit().putInt("custom_search", position)
                .putBoolean("search_customized", customized).commit();
    }

    public boolean isSearchCustomized() {
        return getPreferences().getBoolean("search_customized", false);
    }

    public boolean isOnlyDownloadInWifi() {
        return getPreferences().getBoolean("only_download_in_wifi", false);
    }

    public void setDownloadMode(boolean onlyWifi) {
        getPreferences().edit().putBoolean("only_download_in_wifi", onlyWifi).commit();
    }

    /**
     * The "download" preference, else the default download folder; null when neither exists.
     */
    public String getDownloadDir() {
        File folder = IOUtils.getDownloadFolder(0);
        return getPreferences().getString("download", folder == null ? null : folder.getAbsolutePath());
    }
}
