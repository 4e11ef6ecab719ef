/*
 * Shows one fixed web page in an embedded WebView, with a loading overlay and a refresh button.
 * onCreateView runs its steps in order (look up views, configure the WebView, start the load, wire
 * the button) because each step uses fields the previous one set. The page client shows the
 * overlay when a load starts and records errors in a shared flag. The chrome client drives the
 * percentage text and animation, and at completion uses that flag to swap the page for the refresh
 * button.
 */
package person.browser.just.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import person.browser.just.R;

public class LeftFragment extends Fragment{
    private View mRootView;
    private WebView mWebView;
    /**
     * Set by onReceivedError and read and cleared only when progress reaches 100, so an error
     * anywhere in a load is acted on once, at the end.
     */
    private boolean mIsLoadingError = false;
    private ImageView mRefreshBtn;
    private LinearLayout mLoadingLayout;
    private ImageView mLoadingBar;
    private TextView mTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.left_fragment_activity, null);
        initView();
        webViewSettings();
        loadingData();
        setListener();
        return mRootView;
    }

    private void initView() {
        mWebView = mRootView.findViewById(R.id.left_fragment_webview);
        mRefreshBtn = mRootView.findViewById(R.id.left_fragment_refresh);
        mLoadingLayout = mRootView.findViewById(R.id.left_fragment_loading);
        mLoadingBar = mRootView.findViewById(R.id.left_fragment_progressbar);
        mTextView = mRootView.findViewById(R.id.left_fragment_textview);
    }

    private void webViewSettings() {
        WebSettings settings = mWebView.getSettings();
        // Scripts are enabled so pages built with JavaScript render; the wide viewport lets the
        // page use its own declared width.
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new MyWebChromeClient());
    }

    /**
     * Loads the same fixed address every time, so the refresh button repeats the first load.
     */
    private void loadingData() {
        mWebView.loadUrl("https://weather.yahoo.com");
    }

    private void setListener() {
        mRefreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingData();
            }
        });
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Example: progress 20 starts the animation and shows "20%"; from 30 on the page is
            // visible while the overlay stays until 100.
            if (newProgress >= 30) {
                mWebView.setVisibility(View.VISIBLE);
            } else {
                // The cast requires the loading bar's drawable to be an AnimationDrawable; any
                // other drawable throws ClassCastException.
                AnimationDrawable animationDrawable = (AnimationDrawable) mLoadingBar.getDrawable();
                animationDrawable.start();
                mTextView.setText(newProgress + "%");
            }
            if (newProgress == 100) {
                AnimationDrawable animationDrawable = (AnimationDrawable) mLoadingBar.getDrawable();
                animationDrawable.stop();
                mLoadingLayout.setVisibility(View.GONE);

                // A failed load hides the page behind the refresh button, and the flag is reset so
                // the next load starts clean.
                if (mIsLoadingError) {
                    mIsLoadingError = false;
                    mWebView.setVisibility(View.GONE);
                    mRefreshBtn.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each new load brings the overlay back and hides the refresh button, undoing a
            // previous failure's state.
            mLoadingLayout.setVisibility(View.VISIBLE);
            mRefreshBtn.setVisibility(View.GONE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Only marks the error; the views change later, when progress reaches 100.
            mIsLoadingError = true;
        }
    }
}
