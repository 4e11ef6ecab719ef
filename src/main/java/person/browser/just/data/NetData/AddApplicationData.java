/*
 * Holds an etag string alongside a list of AddApplicationTable rows.
 */
package person.browser.just.data.NetData;

import java.util.List;

public class AddApplicationData {
    public String etag;
    public List<AddApplicationTable> addList;
}
