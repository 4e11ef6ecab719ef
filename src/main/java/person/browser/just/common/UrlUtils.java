package person.browser.just.common;

import android.content.Context;
import android.net.Uri;
import android.util.Patterns;
import android.webkit.URLUtil;

import person.browser.just.controller.CustomPrefreceManager;

public class UrlUtils {

    /**
     * True when the text is searched rather than loaded: it is neither "scheme://something" nor a
     * web address like "example.com/a". So "hello world", "about:home" and a bare "http://" are
     * searches.
     */
    public static boolean isSearch(String text) {
        String s = text.trim();
        return !s.matches("(?i)[a-z][a-z0-9+.-]*://\\S+") && !Patterns.WEB_URL.matcher(s).matches();
    }

    public static boolean isUrl(String url) {
        return URLUtil.isValidUrl(url);
    }

    /**
     * Prefix of the chosen engine's search URL; getSearchUrls appends the encoded query. Unknown
     * indexes use Google.
     */
    public static String getSearchUrl(Context context) {
        int index = CustomPrefreceManager.getInstance(context).getCustomSearch();
        return Constants.SEARCH_URLS[index > 0 && index < Constants.SEARCH_URLS.length ? index : 0];
    }

    public static String getSearchUrls(Context context, String query) {
        return getSearchUrl(context) + Uri.encode(query);
    }
}
