/*
 * Wraps a list of SiteEntranceNewData rows under recommendedList.
 */
package person.browser.just.data.NetData;

import java.util.List;

public class RecommendData {


    public List<SiteEntranceNewData> recommendedList;

}
