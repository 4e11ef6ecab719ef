/*
 * Reads the HOMEPAGE, DEBUG and channel entries from this package's manifest meta-data once, in
 * the constructor, and passes the channel to Constants.setgooglesearch; the getters only return
 * the stored values.
 */
package person.browser.just.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import person.browser.just.common.Constants;

/**
 *  Reads the application meta-data from the manifest.
 */
public class MetaData {
    /**
     * These defaults stay in place when the package lookup fails.
     */
    private String mURL = "";
    private boolean mDebug = false;
    private String mChannel = "";

    public MetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            mURL = info.metaData.getString("HOMEPAGE");
            mDebug = info.metaData.getBoolean("DEBUG");
            mChannel = info.metaData.getString("UMENG_CHANNEL");
            Constants.setgooglesearch(mChannel);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing HOMEPAGE entry leaves mURL null, which is returned here as an empty string.
     */
    public String getHomeUrl() {
        return mURL != null ? mURL : "";
    }

    public boolean isDebugEnable() {
        return mDebug;
    }

    public String getChannel() { return mChannel; }
}
