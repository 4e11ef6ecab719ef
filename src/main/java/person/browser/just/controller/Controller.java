package person.browser.just.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Holds the app's main preference file (the default shared preferences).
 */
public class Controller {

    private static Controller mInstance;

    private Context mContext;
    private SharedPreferences mPreferences;

    private Controller(Context context) {
        mContext = context;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Made again when the application object changes.
     */
    public static synchronized Controller getInstance(Context context) {
        if (mInstance == null || mInstance.mContext != context.getApplicationContext()) {
            mInstance = new Controller(context.getApplicationContext());
        }
        return mInstance;
    }

    public SharedPreferences getPreferences() {
        return mPreferences;
    }

    /**
     * A new editor of the same file on each call.
     */
    public SharedPreferences.Editor getEditor() {
        return mPreferences.edit();
    }

    /**
     * A "yyyy-MM-dd" date, "" until set.
     */
    public String getHomePageIconCount() {
        return mPreferences.getString("home_page_icon_count", "");
    }

    public void setGetHomePageIconCount(String date) {
        mPreferences.edit().putString("home_page_icon_count", date).commit();
    }

    public boolean getDateFromServer() {
        return mPreferences.getBoolean("get_date_from_server", false);
    }

    public void setGetDateFromServer(boolean value) {
        mPreferences.edit().putBoolean("get_date_from_server", value).commit();
    }
}
