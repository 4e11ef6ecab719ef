package person.browser.just.TabController;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.List;

import person.browser.just.controller.UIManager;

/**
 * View client for one tab's web view. It reports page start (with the new URL) and page finish to
 * every observer in the UI manager's list; after removeAllObserver the list is null and nothing
 * is reported.
 */
public class BrowserWebViewClient extends WebViewClient {

    private UIManager mUiManager;

    public BrowserWebViewClient(UIManager uiManager) {
        mUiManager = uiManager;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        List<TabObserve> observeList = mUiManager.getObserveList();
        if (observeList == null) {
            return;
        }
        for (TabObserve observe : observeList) {
            if (observe != null) {
                observe.didStartLoading((BrowserWebView) view, url);
                observe.onUpdateUrl((BrowserWebView) view, url);
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        List<TabObserve> observeList = mUiManager.getObserveList();
        if (observeList == null) {
            return;
        }
        for (TabObserve observe : observeList) {
            if (observe != null) {
                observe.didFinishLoading((BrowserWebView) view, url);
            }
        }
    }
}
