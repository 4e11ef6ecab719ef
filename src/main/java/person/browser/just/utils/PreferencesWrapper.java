/*
 * Wraps the default SharedPreferences and one editor made in the constructor. Setters only stage
 * values in that editor and reads go to the stored preferences, so getBooleanValue does not see a
 * set value until commit runs.
 */
package person.browser.just.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads the default shared preferences; writes collect in one editor until commit.
 */
public class PreferencesWrapper {

    private SharedPreferences mPreferences;
    private SharedPreferences.Editor mEditor;

    public PreferencesWrapper(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        mEditor = mPreferences.edit();
    }

    public boolean getBooleanValue(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void setBooleanValue(String key, boolean value) {
        mEditor.putBoolean(key, value);
    }

    /**
     * Writes the staged values synchronously; the success flag commit returns is dropped.
     */
    public void commit() {
        mEditor.commit();
    }
}
