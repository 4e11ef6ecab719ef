/*
 * Holds one page's SiteEntranceNewData items as an ordered, index-addressed list that callers edit
 * in place. getItems returns the live list itself. Positions outside the list make the index-based
 * methods throw IndexOutOfBoundsException.
 */
package person.browser.just.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import person.browser.just.data.NetData.SiteEntranceNewData;

public class Page {
    private List<SiteEntranceNewData> items = new ArrayList<>();

    public List<SiteEntranceNewData> getItems() {
        return items;
    }

    public void addItem(SiteEntranceNewData info) {
        items.add(info);
    }

    public void addItem(int position, SiteEntranceNewData info) {
        items.add(position,info);
    }

    @SuppressWarnings("unused")
    public void swapItems(int fromPosition, int targetPosition) {
        Collections.swap(items, fromPosition, targetPosition);
    }

    /**
     * Returns the element that was at the position, so the caller can reinsert it elsewhere.
     */
    public SiteEntranceNewData removeItem(int position) {
        SiteEntranceNewData model = items.get(position);
        items.remove(position);
        return model;
    }

    public void deleteItem(int position) {
        items.remove(position);
    }

    public void clear() {
        items.clear();
    }

    public void addAll(List<SiteEntranceNewData> mItems) {
        items.addAll(mItems);
    }

    /**
     * Appends at the end, the same as addItem(info).
     */
    public void add(SiteEntranceNewData info) {
       items.add(info);
    }

}
