package person.browser.just.controller;

import android.content.Context;
import android.text.TextUtils;

import person.browser.just.R;

/**
 * Rules for the built-in home page, "about:home".
 */
public class HomeManager {

    private static HomeManager mInstance = new HomeManager();

    public static HomeManager getInstance() {
        return mInstance;
    }

    /**
     * True for an empty URL, "about:home" and "about:blank".
     */
    public boolean isHomePageUrl(String url) {
        return TextUtils.isEmpty(url) || "about:home".equals(url) || "about:blank".equals(url);
    }

    /**
     * A lone tab is saved only when it is not on the home page.
     */
    public boolean isNeedSaveTabs(Context context, String url) {
        return !isHomePageUrl(url);
    }

    public String getLoadUrl(Context context) {
        return "about:home";
    }

    /**
     * The home page label for home URLs, else the URL itself.
     */
    public String getLoadTitle(Context context, String url) {
        return isHomePageUrl(url) ? context.getString(R.string.home_page) : url;
    }
}
