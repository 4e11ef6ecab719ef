package person.browser.just.utils;

/**
 * Holds the home page URL read from the application meta-data.
 */
public class HomePage {

    private static boolean misLoadHomeUrl = false;
    private static String mURL = "";

    /**
     * The flag becomes true only for a non-empty meta-data URL.
     */
    public static void init(final MetaData metadata) {
        mURL = metadata.getHomeUrl();
        if (mURL.length() > 0) {
            misLoadHomeUrl = true;
        }
    }

    public static boolean isLoadHomeUrl() {
        return misLoadHomeUrl;
    }

    public static String getUrl() {
        return mURL;
    }
}
