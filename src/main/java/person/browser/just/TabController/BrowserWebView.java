/*
 * A WebView for one browser tab that sets its own WebSettings from app preferences and attaches
 * BrowserWebViewClient and BrowserWebChromeClient. Download starts and long presses on images open
 * dialogs. Confirming one goes through checkTask, which may ask about Wi-Fi, and then addTask,
 * which sends a DownloadTask to DownLoadService. onTouchEvent records the last raw touch point,
 * which positions the image popup. After destroy, loadUrl hands the URL to MainActivity instead of
 * loading it. The title and URL set from outside take precedence over what the page reports.
 */
package person.browser.just.TabController;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import person.browser.just.R;
import person.browser.just.common.CommUtil;
import person.browser.just.controller.Controller;
import person.browser.just.controller.CustomPrefreceManager;
import person.browser.just.controller.UIManager;
import person.browser.just.dialog.CustomDialog;
import person.browser.just.download.DownLoadService;
import person.browser.just.download.DownloadConst;
import person.browser.just.download.DownloadTask;
import person.browser.just.ui.MainActivity;
import person.browser.just.widget.WifiDetectDialog;

public class  BrowserWebView extends WebView{

    /**
     * Chosen by webSettings when the user-agent preference matches the iPhone option string.
     */
    private static final String IPHONE_USERAGENT = "Mozilla/5.0" +
            "(iPhone; CPU iPhone OS 9_2_1 like Mac OS X)" +
            "AppleWebKit/601.1.46 (KHTML, like Gecko) " +
            "Verion/9.0 " +
            "Mobile/13D15 Safari/601.1";


    /**
     * Chosen by webSettings when the user-agent preference matches the PC option string.
     */
    private static final String PC_USERAGENT = "Mozilla/5.0(Windows NT 6.1; " +
            "Trident/7.0; SLCC2; .NET CLR 2.0.50727; .NET CLR 3.5.30729; .NET CLR 3.0.30729; " +
            "rv:11.0) like Gecko";
    /**
     * Cached by the setWebChromeClient override so getWebChromeClient returns exactly what was
     * set, including null.
     */
    public WebChromeClient mWebChromeClient;
    private WebViewClient mWebViewClient;
    /**
     * Raw screen coordinates of the most recent touch, used as the top-left point of the
     * image-save popup.
     */
    private float mTouchX;
    private float mTouchY;
    /**
     * Values set from outside that override the page's title and URL; null or empty falls back to
     * the WebView's own value.
     */
    private String mUrl,mTitle;
    private boolean isDestory=false;//是否已经调用过destroy
    /**
     * Changed only through setLoading; nothing in this class sets it.
     */
    private boolean isLoading=false;


    private MainActivity mMain;
    private UIManager mUIManager;

    public BrowserWebView(UIManager uiManager, AttributeSet attrs, Tab tab) {
        super(uiManager.getMain(), attrs);
        // mMain and mUIManager must be assigned before set(), which reads preferences through
        // mMain and walks mUIManager's tab list.
        mMain=uiManager.getMain();
        mUIManager=uiManager;
        requestFocus();
        set();
        // The clients are attached after the settings, and both go through the overrides below, so
        // the getters return them.
        setWebViewClient(new BrowserWebViewClient(uiManager));
        setWebChromeClient(new BrowserWebChromeClient(uiManager));
        setListener();
    }

   
    private void set() {
        WebSettings s=getSettings();

        String dir=getContext().getDir("databases", Context.MODE_PRIVATE).getAbsolutePath();
        s.setJavaScriptEnabled(true);
           
        s.setSaveFormData(true);
        s.setSavePassword(true);

        //UA
        webSettings();
        s.setGeolocationDatabasePath(dir);
        // CookieManager is process-wide, so this preference (default true) turns cookies on or off
        // for every WebView, not only this tab.
        CookieManager.getInstance().setAcceptCookie(Controller.getInstance(mMain).getPreferences().getBoolean("BROWSER_ENABLE_COOKIES", true));
        //启用数据库
        s.setDatabaseEnabled(true);
        s.setDomStorageEnabled(true);
        s.setAllowFileAccess(true);
        s.setDatabasePath(dir);
        s.setCacheMode(WebSettings.LOAD_DEFAULT);
        
        //开启Application H5 Caches 功能
        s.setAppCacheEnabled(true);
        setDrawingCacheEnabled(true);
        // 1024 * 1024 * 3 = 3,145,728 bytes.
        s.setAppCacheMaxSize(1024 * 1024 * 3);//设置缓冲大小，3MB
        s.setAppCachePath(mMain.getDir("appcache", Context.MODE_PRIVATE).getPath());
        // Repeats the database path set above with the same "databases" directory; the last call
        // wins.
        s.setDatabasePath(mMain.getDir("databases", Context.MODE_PRIVATE).getPath());
        // Replaces the geolocation path set earlier from dir with a separate "geolocation"
        // directory.
        s.setGeolocationDatabasePath(mMain.getDir("geolocation", Context.MODE_PRIVATE).getPath());
        s.setLoadWithOverviewMode(true);//让网页自适应屏幕宽度
        
        s.setSupportZoom(true);
        s.setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // >=3.0才会生效，把zoom控件隐藏
            s.setDisplayZoomControls(false);
        }
        
        //设置启用Flash
        s.setPluginState(WebSettings.PluginState.ON);

        // Images load automatically only on KitKat and above; on older versions they don't load
        // without a later setting change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            s.setLoadsImagesAutomatically(true);
        } else {
            s.setLoadsImagesAutomatically(false);
        }

        s.setUseWideViewPort(true);
        s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        
        // This loops over every tab in the UI manager's list, not only this view. The preference
        // value is passed straight through as the enable flag. This view's settings change here
        // only if its tab is already in that list; UIManager reapplies it when adding the tab.
        setNoTraceMode(Controller.getInstance(mMain).getPreferences().getBoolean("REFERENCES_GENERAL_NOTRACE", true));
        
        // The hardware layer needs the preference (default false) and API 11 or above; otherwise
        // the default layer type stays.
        if (Controller.getInstance(mMain).getPreferences().getBoolean("set_Hardware_Acceleration", false)) {
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
                setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
        }
    }
    /**
     * Compares the stored preference with the four option strings; when none is stored, the phone
     * string is the default. None sets a single space, phone sets null, which restores the
     * WebView's built-in agent, and any other value leaves the agent unchanged.
     */
    public void webSettings() {
         //setting
        String ua = Controller.getInstance(mMain).getPreferences().getString("set_user_agent_string", getResources().getString(R.string.set_user_agent_msg_phone));
        if (ua.equals(getResources().getString(R.string.set_user_agent_msg_none))) {
            getSettings().setUserAgentString(" ");
        } else if (ua.equals(getResources().getString(R.string.set_user_agent_msg_pc))) {
            getSettings().setUserAgentString(PC_USERAGENT);
        } else if (ua.equals(getResources().getString(R.string.set_user_agent_msg_iphone))) {
            getSettings().setUserAgentString(IPHONE_USERAGENT);
        } else if (ua.equals(getResources().getString(R.string.set_user_agent_msg_phone))) {
            getSettings().setUserAgentString(null);
        } 
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        mWebChromeClient = client;
        super.setWebChromeClient(client);
    }

    @Override
    public WebChromeClient getWebChromeClient() {
        return mWebChromeClient;
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        mWebViewClient = client;
        super.setWebViewClient(client);
    }

    @Override
    public WebViewClient getWebViewClient() {
        return mWebViewClient;
    }


    public void setListener(){
        //下载
        setLongClickable(true);
        // userAgent and contentLength are dropped; only the URL, disposition and MIME type go on
        // to the confirmation dialog.
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, final String contentDisposition, final String mimetype, long contentLength) {
                downloadConfirmDialog(url, contentDisposition,mimetype);
            }
        });
        //长按
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // For the two image hit types, getExtra holds the image URL. Returning false for
                // other types lets the default long-press handling (such as text selection) run.
                WebView.HitTestResult result = ((WebView) v).getHitTestResult();
                int type = result.getType();
                if(type==WebView.HitTestResult.IMAGE_TYPE||type==WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE){
                    showDialog(result.getExtra(),mTouchX,mTouchY);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 询问是否下载
     */
    public void downloadConfirmDialog(final String url, final String contentDisposition, final String mimetype){
            // A null or empty URL shows nothing. Decoding is for display only: for "a%20b.zip" the
            // message shows "a b.zip", but checkTask still gets the encoded URL. A bad escape
            // keeps the encoded text.
            if (!TextUtils.isEmpty(url)){
                String msgUrl = url;
                if(msgUrl.contains("%")){
                    try {
                        msgUrl = URLDecoder.decode(msgUrl, "utf-8");
                    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(mMain);
                builder.setCancelable(true);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle(getResources().getString(R.string.Main_MenuShowDownloads));
                builder.setMessage(getResources().getString(R.string.dialog_download) + "\n" + msgUrl);
                builder.setInverseBackgroundForced(true);
                builder.setPositiveButton(getContext().getResources().getString(R.string.Commons_Ok), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int which) {
                        checkTask(url,contentDisposition,mimetype);
                    }
                });
                builder.setNegativeButton(getContext().getResources().getString(R.string.Commons_Cancel), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    /**
     * TOP|LEFT gravity makes params.x and params.y offsets from the window's top-left corner, so
     * the popup opens at the raw touch point recorded in onTouchEvent.
     */
    private void showDialog(final String imgUrl, float touchX, float touchY){
        //图片长按事件
        View layout = LayoutInflater.from(mMain).inflate(R.layout.popup_web_pic_save, null);
        final CustomDialog dialog = new CustomDialog.Builder(mMain).setContentView(layout)
                .setTheme(R.style.Dialog_DIM_FALSE)
                .create();
        layout.findViewById(R.id.tv_save_pictures).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // A saved image always passes a null content disposition and image/jpeg, whatever
                // the image's real type.
                checkTask(imgUrl,null,"image/jpeg");
            }
        });
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        dialog.getWindow().setGravity(Gravity.TOP|Gravity.LEFT);
        params.y = (int) touchY;
        params.x = (int) touchX;
        dialog.getWindow().setAttributes(params);
        dialog.show();

    }
    /**
     * Wi-Fi-only off: added at once. On and on Wi-Fi: added at once. On and not on Wi-Fi: a dialog
     * is shown, and the task is added only if OK is pressed.
     */
    public void checkTask(String url,String contentDisposition, String mimetype){
        boolean isOnlyDownloadInWifi = CustomPrefreceManager.getInstance(mMain).isOnlyDownloadInWifi();
        if(!isOnlyDownloadInWifi) {
            addTask(url,contentDisposition,mimetype);
        }else{
            if(!CommUtil.isWifi(mMain)){
                createWifiDetectDialog(url,contentDisposition,mimetype);
            }else{
                addTask(url,contentDisposition,mimetype);
            }
        }
    }

    private void createWifiDetectDialog(final String url, final String contentDisposition, final String mimetype) {
        WifiDetectDialog dialog = new WifiDetectDialog(mMain);
        dialog.setOkClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addTask(url,contentDisposition,mimetype);
            }
        });
        dialog.show();
    }

    public void addTask(String url,String contentDisposition,String mimetype){
        DownloadTask downloadTask=new DownloadTask(url,contentDisposition,mimetype);
        // The task goes as an intent extra, so DownloadTask must be Parcelable or Serializable;
        // DownLoadService reads it under KEY_DOWNLOAD_ADD_TASK.
        Intent intent=new Intent(mMain,DownLoadService.class);
        intent.setAction(DownloadConst.ACTION_DOWNLOAD_ADD_TASK);
        intent.putExtra(DownloadConst.KEY_DOWNLOAD_ADD_TASK,downloadTask);
        mMain.startService(intent);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stored before super, so a long press that fires later in this gesture reads this touch's
        // point.
        mTouchX = event.getRawX();
        mTouchY = event.getRawY();
        return super.onTouchEvent(event);
    }

    @Override
    public void loadUrl(String url) {
        // After destroy, the URL goes to MainActivity.updateWebView, since this instance can no
        // longer load pages.
        if(isDestory){
            mMain.updateWebView(url);
        }else {
            if (!url.startsWith("http://") && !url.startsWith("about:") && !url.startsWith("file://") && !url.startsWith("https://") && !url.startsWith("javascript:"))
                url = "http://" + url;
            super.loadUrl(url);
        }
    }
    @SuppressLint("NewApi")
    @JavascriptInterface
    @Override
    public void evaluateJavascript(String script, ValueCallback resultCallback) {
        // Below KitKat, the script runs through a javascript: URL and resultCallback is never
        // called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            super.evaluateJavascript(script, resultCallback);
        } else {
            loadUrl("javascript:" + script);
        }
    }
    public void setTitle(String title){
        mTitle =title;
    }

    public void setUrl(String url){
        mUrl=url;
    }
    @Override
    public String getTitle() {
        return !TextUtils.isEmpty(mTitle)?mTitle:super.getTitle();
    }

    @Override
    public String getUrl() {
        return !TextUtils.isEmpty(mUrl)?mUrl:super.getUrl();
    }
    @Override
    public void destroy() {
        // The flag is set before the framework teardown, so a loadUrl that runs after this point
        // is sent to MainActivity.
        isDestory=true;
        super.destroy();
    }

    public void setNoTraceMode(boolean value) {
        for(Tab tab:mUIManager.getTabList()) {
            if(tab!=null) {
                // Five settings change together on each non-null tab's view.
                tab.getWebView().getSettings().setAppCacheEnabled(value);
                tab.getWebView().getSettings().setDatabaseEnabled(value);
                tab.getWebView().getSettings().setDomStorageEnabled(value);
                tab.getWebView().getSettings().setSaveFormData(value);
                tab.getWebView().getSettings().setSavePassword(value);
            }
        }
    }


    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }
}
