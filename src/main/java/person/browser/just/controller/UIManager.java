/*
 * Keeps the browser's open tabs in an ordered list, tracks which one is current, and holds a list
 * of tab observers. New tabs are appended and usually made current, and each one takes its
 * no-trace mode from the shared preferences. Removing a tab always leaves at least one tab and
 * moves the current pointer to a neighbour. saveTabs writes the tabs as "url|title|position"
 * strings, with "@" marking the current one, as JSON through CustomPrefreceManager, and
 * restoreTabs rebuilds tabs from such strings.
 */
package person.browser.just.controller;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import person.browser.just.TabController.BrowserWebView;
import person.browser.just.TabController.Tab;
import person.browser.just.TabController.TabObserve;
import person.browser.just.common.GsonUtil;
import person.browser.just.ui.MainActivity;

public class UIManager {
    private List<TabObserve> mObserveList;
    private List<Tab> mTabList;
    // 记录当前的TAB位置索引值
    private Tab mCurrentTab = null;
    /**
     * Cached position of mCurrentTab in mTabList, -1 when none. saveTabs reads it to place the "@"
     * marker.
     */
    private int mCurrentTabIndex = -1;
    private MainActivity mMain;
    /**
     * Limit reported by isReachedMaximum; the create methods do not check it themselves.
     */
    private final int MAXINUM = 8;

    public MainActivity getMain() {
        return mMain;
    }

    public List<TabObserve> getObserveList() {
        return mObserveList;
    }

    public UIManager(MainActivity main) {
        this.mMain = main;
        mObserveList = new ArrayList<TabObserve>();
        mTabList = new ArrayList<Tab>();
    }

    public void addObserve(TabObserve to) {
        mObserveList.add(to);
    }

    /**
     * Clears the list and then drops it, so later getObserveList returns null and addObserve
     * throws NullPointerException.
     */
    public void removeAllObserver() {
        mObserveList.clear();
        mObserveList = null;
    }

    public Tab createTab() {
        Tab tab = new Tab(this);
        mTabList.add(tab);
        // No-trace mode follows the REFERENCES_GENERAL_NOTRACE preference and is on when the key
        // is unset.
        tab.getWebView().setNoTraceMode(Controller.getInstance(mMain).getPreferences().getBoolean("REFERENCES_GENERAL_NOTRACE", true));
        // 将新创建的TAB设置成当前的TAB
        mCurrentTab = tab;
        mCurrentTabIndex = mTabList.indexOf(mCurrentTab);

        return tab;
    }

    /**
     * 创建 Tab
     *
     * @param setCurrent 是否设置成当前 Tab
     */
    public Tab createTab(Tab tab, boolean setCurrent) {
        // Appended at the end whether or not it becomes current.
        mTabList.add(tab);
        tab.getWebView().setNoTraceMode(Controller.getInstance(mMain).getPreferences().getBoolean("REFERENCES_GENERAL_NOTRACE", true));
        if (setCurrent) {
            // 将新创建的TAB设置成当前的TAB
            mCurrentTab = tab;
            mCurrentTabIndex = mTabList.indexOf(mCurrentTab);
        }
        return tab;
    }

    /**
     * 更新 tab的数据 tab实际还是当前的tab,只是更新一下webview
     */
    public Tab updateTab() {
        // Swaps a fresh Tab into the current slot instead of adding one. An index past the end is
        // clamped to the last slot; for example, 3 tabs with index 5 becomes index 2. With index
        // -1 the new tab is appended. The replaced Tab is not destroyed here.
        Tab tab = new Tab(this);
        mCurrentTab = tab;
        if (mTabList.size() - 1 < mCurrentTabIndex) {
            mCurrentTabIndex = mTabList.size() - 1;
        }
        if (mCurrentTabIndex < 0) {
            mTabList.add(tab);
        } else {
            mTabList.set(mCurrentTabIndex, tab);
        }
        return mCurrentTab;
    }


    public void setCurrentTab(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0..size-1.
        setCurrentTab(mTabList.get(index));
    }

    /**
     * 设置当前的TAB
     *
     * @param tab
     */
    public void setCurrentTab(Tab tab) {
        mCurrentTab = tab;
        // A tab that is not in the list still becomes current, with the index at -1.
        mCurrentTabIndex = mTabList.indexOf(mCurrentTab);
    }

    /**
     * 移除某个TAB
     *
     * @param tab 移除哪个TAB
     * @return true 表示移除成功, false 表示移除失败
     */
    public boolean removeTab(Tab tab) {
        // The last remaining tab is never removed.
        if (mTabList.size() <= 1) {
            return false;
        }
        int index = mTabList.indexOf(tab);
        if (index < 0) {
            return false;
        }
        boolean ret = mTabList.remove(tab);
        if (ret) {
            // 移除成功
            if (mCurrentTab != tab) {
                tab.destory();
                tab = null;
            }

            if (mCurrentTab == tab) {
                // The current tab moves to the tab that slid into index 0, otherwise to the one
                // before. Example: [A,B,C] with B current; removing B leaves [A,C] with A current
                // at index 0.
                if (index == 0) {
                    mCurrentTab = mTabList.get(index);
                } else {
                    mCurrentTab = mTabList.get(index - 1);
                }
            }
            mCurrentTabIndex = mTabList.indexOf(mCurrentTab);
        }
        return ret;
    }

    public Tab getCurrentTab() {
        return mCurrentTab;
    }

    public Tab getTab(int index) {
        return mTabList.get(index);
    }

    public List<Tab> getTabList() {
        return mTabList;
    }

    public int getTabSize() {
        return mTabList.size();
    }

    public void closeAllTab() {
        List<Tab> list = new ArrayList<>();
        // Other tabs are collected first and removed after the loop, because removing from
        // mTabList while iterating it throws ConcurrentModificationException. The current tab is
        // then the only entry, at index 0.
        for (Tab tab : mTabList) {
            if (mCurrentTab != tab) {
                list.add(tab);
                tab.destory();
            }
        }
        mTabList.removeAll(list);
        mCurrentTabIndex = mTabList.indexOf(mCurrentTab);
        list.clear();
    }

    public void destroyAllTab() {
        // The list is nulled afterwards, so this must be the final call; any later tab-list access
        // throws NullPointerException.
        for (Tab tab : mTabList) {
            tab.destory();
        }
        mTabList.clear();
        mTabList = null;
    }

    public int getCurrentTabIndex() {
        // Computed fresh from the list, not from the cached mCurrentTabIndex.
        return mTabList.indexOf(mCurrentTab);
    }

    public boolean isReachedMaximum() {
        return mTabList.size() >= MAXINUM;
    }

    public boolean canGoBack() {
        // These delegates need a current tab; with none set they throw NullPointerException.
        return mCurrentTab.getWebView().canGoBack();
    }

    public void goBack() {
        mCurrentTab.getWebView().goBack();
    }

    public BrowserWebView getCurrentWebView() {
        return mCurrentTab.getWebView();
    }

    public String getCurrentUrl() {
        return mCurrentTab.getUrl();
    }

    public String getCurrentTitle() {
        return mCurrentTab.getTitle();
    }

    public void restoreTabs(List<String> savedTabs) {
        // Null or empty input restores nothing.
        if (savedTabs == null || savedTabs.size() < 1) {
            return;
        }

        for (String tabValue : savedTabs) {
            // The pipe is escaped because split takes a regular expression. Each entry needs at
            // least a URL and a title field, or tabValues[1] throws. The position field is not
            // read; order follows the list.
            String[] tabValues = tabValue.split("\\|");

            String title = tabValues[1];
            // The "@" prefix marks the tab saved as current: it is stripped from the URL and the
            // tab is made current. Example: "@x|X|1" gives URL "x" and title "X". Restored tabs
            // come after any tabs already open.
            if (tabValue.startsWith("@")) {
                String url = tabValues[0].substring(1);
                Tab tab = new Tab(this, url, title, true);
                createTab(tab, true);
            } else {
                String url = tabValues[0];
                Tab tab = new Tab(this, url, title, true);
                createTab(tab, false);
            }
        }
    }

    public void saveTabs() {

        List<String> strList = new ArrayList<String>();
        // Writes only when more than one tab is open, or the single tab's URL is one that
        // HomeManager says to keep. Otherwise the earlier saved value stays.
        if ((mTabList.size() > 1)
                || ((mTabList.size() == 1) && HomeManager.getInstance().isNeedSaveTabs(mMain, mTabList.get(0).getUrl()))) {
            int currentItem = 0;

            for (Tab tab : mTabList) {
                String url = tab.getUrl();
                String title = tab.getTitle();
                if (TextUtils.isEmpty(url)) {
                    // Empty URLs and titles fall back to HomeManager's load URL and title, so
                    // every entry has both fields.
                    url = HomeManager.getInstance().getLoadUrl(mMain);
                }

                if (TextUtils.isEmpty(title)) {
                    title = HomeManager.getInstance().getLoadTitle(mMain, url);
                }
                // Example: second tab "b" titled "B" while mCurrentTabIndex is 1 gives "@b|B|1".
                String value = url.concat("|").concat(title).concat("|").concat(String.valueOf(currentItem));
                if (currentItem == mCurrentTabIndex) {
                    value = "@".concat(value);
                }

                strList.add(value);
                currentItem++;

            }
            CustomPrefreceManager.getInstance(mMain).setSavedTabs(GsonUtil.getGson().toJson(strList));
        }
    }

    public void removeAllSavedTabs() {
        CustomPrefreceManager.getInstance(mMain).removeAllSavedTabs();
    }

}
