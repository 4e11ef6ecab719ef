/*
 * Holds a site's name, link and icon URL behind getters.
 */
package person.browser.just.data.NetData;

public class WebSites {
    private String Name;
    private String Href;
    private String IconUrl;

    public WebSites() {
    }

    /**
     * IconUrl stays null for objects built with this constructor.
     */
    public WebSites(String name, String href) {
        Name = name;
        Href = href;
    }

    public String getName() {
        return Name;
    }

    public String getHref() {
        return Href;
    }

    public String getIconUrl() {
        return IconUrl;
    }
}
