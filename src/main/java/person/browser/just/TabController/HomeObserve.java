/*
 * Implements every TabObserve callback as an empty method, so a HomeObserve instance ignores all
 * tab page events. Its behaviour comes only from what a subclass overrides.
 */
package person.browser.just.TabController;

import android.graphics.Bitmap;

/**
 * 主页
 */
public class HomeObserve implements TabObserve {
    @Override
    public void onUpdateUrl(BrowserWebView webView, String url) {

    }

    @Override
    public void onLoadProgressChanged(BrowserWebView webView, int progress) {

    }

    @Override
    public void didStartLoading(BrowserWebView webView, String url) {

    }

    @Override
    public void didFinishLoading(BrowserWebView webView, String url) {

    }

    @Override
    public void onReceivedIcon(BrowserWebView webView, Bitmap icon) {

    }

    @Override
    public void onReceiveTitle(BrowserWebView webView, String title) {

    }
}
