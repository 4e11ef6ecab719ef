/*
 * Wraps a list of HotWordData entries under the field name result.
 */
package person.browser.just.data.NetData;

import java.util.List;

public class HotWordListData {
    public List<HotWordData> result;
}
