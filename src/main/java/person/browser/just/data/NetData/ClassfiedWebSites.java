/*
 * Groups a named category with an icon URL and a link over a list of WebSites. Its fields are read
 * only through getters.
 */
package person.browser.just.data.NetData;

import java.util.List;

public class ClassfiedWebSites {

    private String Name;
    private String IconUrl;
    private String Href;
    private List<WebSites> WebList;

    public ClassfiedWebSites() {
    }

    /**
     * This constructor leaves Href unset, so getHref returns null for objects built with it.
     */
    public ClassfiedWebSites(String name, String iconUrl, List<WebSites> webSitesList) {
        Name = name;
        IconUrl = iconUrl;
        WebList = webSitesList;
    }


    public String getName() {
        return Name;
    }

    public String getIconUrl() {
        return IconUrl;
    }

    public String getHref() {
        return Href;
    }


    public List<WebSites> getWebSites() {
        return WebList;
    }
}
