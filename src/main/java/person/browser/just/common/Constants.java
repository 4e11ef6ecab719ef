package person.browser.just.common;

import android.text.TextUtils;

/**
 * App-wide values.
 */
public class Constants {

    /**
     * Search URL prefixes by engine index: 0 Google, 1 Baidu, 2 Yahoo, 3 Bing. The query is
     * appended as is.
     */
    public static final String[] SEARCH_URLS = {
            "https://www.google.com/search?q=",
            "https://www.baidu.com/s?wd=",
            "https://search.yahoo.com/search?p=",
            "https://www.bing.com/search?q=",
    };

    /**
     * A non-empty channel goes into the Google prefix as its client parameter.
     */
    public static void setgooglesearch(String channel) {
        SEARCH_URLS[0] = "https://www.google.com/search?"
                + (TextUtils.isEmpty(channel) ? "" : "client=" + channel + "&") + "q=";
    }
}
