/*
 * Tag strings that all share MINI_ACTIVE as their first path segment; the fields are public and
 * not final, so any code can reassign them at run time.
 */
package person.browser.just.net;

public class UrlConst {


    public static String SEARCH_COUNT_TAG = "mini_browser_china_standard/homepage/search";
    public static String HOME_QUICK_LINK_TAG = "mini_browser_china_standard/homepage/icon";
    public static String CUSTOM_QUICK_LINK_TAG = "mini_browser_china_standard/homepage/icon_add";
    public static String HOME_ADD_TAG = "mini_browser_china_standard/homepage/add_count";
    public static String RECOMMANDED_TAG = "mini_browser_china_standard/homepage/recommanded";
    public static String SECOND_LINK_TAG = "mini_browser_china_standard/secondary/link";
    public static String MINI_ACTIVE = "mini_browser_china_standard";
}
