/*
 * Pairs an etag string with a list of ClassfiedWebSites categories held in sitesList.
 */
package person.browser.just.data.NetData;

import java.util.List;

public class MiniWebSitesData {


    private List<ClassfiedWebSites> sitesList;
    private String etag;

    public List<ClassfiedWebSites> getClassfiedWebSitesList() {
        return sitesList;
    }


    public String getEtag() {
        return etag;
    }
}
