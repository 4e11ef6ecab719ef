/*
 * Builds one shared instance on first use and caches the app's manifest meta-data bundle. Each
 * getter then reads one key from that cached bundle. If the package lookup fails, an empty bundle
 * is used instead, so the string getters return null and the switch reads false.
 */
package person.browser.just.controller;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the manifest meta-data UMENG_CHANNEL, ACTIVE_TAG and CONTROL_GOOGLE_PAGE.
 */
public class MetaDataManager {

    /**
     * AppTest's setUpHost sets this back to null by reflection, so each test rereads the manifest.
     */
    private static MetaDataManager mInstance;

    private Bundle mMetaData;

    private MetaDataManager(Context context) {
        try {
            mMetaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            mMetaData = new Bundle();
        }
    }

    /**
     * Only the first caller's context is read; later contexts are ignored. Synchronized so two
     * threads cannot each build an instance.
     */
    public static synchronized MetaDataManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MetaDataManager(context);
        }
        return mInstance;
    }

    public String getTdChannel() {
        return mMetaData.getString("UMENG_CHANNEL");
    }

    public String getActiveTag() {
        return mMetaData.getString("ACTIVE_TAG");
    }

    /**
     * True lets a new tab open Google instead of the home page.
     */
    public boolean getControlGooglePageSwitchValue() {
        return mMetaData.getBoolean("CONTROL_GOOGLE_PAGE");
    }
}
