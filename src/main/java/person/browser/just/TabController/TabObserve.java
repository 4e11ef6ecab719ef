/*
 * Callbacks that UIManager observers receive for a tab's page events; BrowserWebChromeClient sends
 * progress, icon and title through them.
 */
package person.browser.just.TabController;

import android.graphics.Bitmap;

public interface TabObserve {
    void onUpdateUrl(BrowserWebView webView, String url);
    void onLoadProgressChanged(BrowserWebView webView, int progress);
    void didStartLoading(BrowserWebView webView, String url);
    void didFinishLoading(BrowserWebView webView, String url);
    void onReceivedIcon(BrowserWebView webView, Bitmap icon);
    void onReceiveTitle(BrowserWebView webView, String title);
}
