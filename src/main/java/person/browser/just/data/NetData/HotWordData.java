/*
 * Carries a title with hot and newest flags, plus a private id taken from UUIDUtil.getGid().
 */
package person.browser.just.data.NetData;

import person.browser.just.db.UUIDUtil;

public class HotWordData {
    public String title;
    public boolean hot;
    public boolean newest;
    private String id = UUIDUtil.getGid();
}
