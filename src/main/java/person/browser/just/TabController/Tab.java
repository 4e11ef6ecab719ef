/*
 * Holds one browser tab. Its BrowserWebView is built in the constructor, and a stored URL and
 * title stand in for the view's own values while isRestoreBefore is true. destory takes the view
 * down, and getWebView returns null afterwards.
 */
package person.browser.just.TabController;

import android.view.ViewGroup;

import person.browser.just.controller.UIManager;

public class Tab {
    private BrowserWebView mWebView;
    private String mUrl;
    private String mTitle;
    /**
     * While true, getTitle and getUrl return the stored values rather than asking the WebView,
     * which may not have loaded the page yet.
     */
    private boolean isRestoreBefore=false;

    public Tab(UIManager uiManager) {
        mWebView = new BrowserWebView(uiManager, null, this);
    }
    public Tab(UIManager uiManager, String url, String title, boolean isRestoreBefore) {
        mWebView = new BrowserWebView(uiManager, null, this);
        mUrl = url;
        mTitle = title;
        this.isRestoreBefore = isRestoreBefore;

    }

    public BrowserWebView getWebView() {
        return mWebView;
    }

    /**
     * The clients are cleared first so no callback reaches the UI during teardown. The view is
     * detached from its parent and then destroyed. Afterwards getWebView returns null, and
     * getTitle and getUrl throw unless isRestoreBefore is true.
     */
    public void destory() {
        mWebView.setWebChromeClient(null);
        mWebView.setWebViewClient(null);
        ViewGroup group=(ViewGroup)mWebView.getParent();
        if(group!=null){
            group.removeView(mWebView);
        }
        mWebView.removeAllViews();
        mWebView.destroy();
        mWebView = null;
    }

    public String getTitle() {
        return isRestoreBefore? mTitle:mWebView.getTitle();
    }
    public String getUrl() {
        return isRestoreBefore? mUrl:mWebView.getUrl();
    }

    public boolean isRestoreBefore() {
        return isRestoreBefore;
    }

    public void setRestoreBefore(boolean restoreBefore) {
        isRestoreBefore = restoreBefore;
    }
}
