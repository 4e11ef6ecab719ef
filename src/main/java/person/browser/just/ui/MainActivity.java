/*
 * Runs the browser's main screen: the home pager, the holder that shows the current tab's web
 * view, the top search and location bars, the bottom toolbar with its pop-up menu, and the
 * brightness controls. UIManager owns the tabs, and this activity keeps mCurrentWebView pointed at
 * the web view placed in mTabViewHolder. It swaps between the pager and that holder as loads start
 * and finish. onCreate reads the launch intent and then restores saved tabs, opens a fresh tab or
 * loads the incoming URL; onResume may ask first. onStop saves tabs, and onDestroy tears them down
 * and records a normal exit.
 */
package person.browser.just.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import person.browser.just.R;
import person.browser.just.TabController.BrowserWebView;
import person.browser.just.TabController.HomeObserve;
import person.browser.just.TabController.Tab;
import person.browser.just.TabController.TabViewHolder;
import person.browser.just.adapters.MainFragmentPagerAdapter;
import person.browser.just.common.CommUtil;
import person.browser.just.common.GsonUtil;
import person.browser.just.common.SystemUtils;
import person.browser.just.common.UrlUtils;
import person.browser.just.common.Util;
import person.browser.just.controller.Controller;
import person.browser.just.controller.CustomPrefreceManager;
import person.browser.just.controller.HomeManager;
import person.browser.just.controller.MetaDataManager;
import person.browser.just.controller.UIManager;
import person.browser.just.data.BookMarkData;
import person.browser.just.dialog.CustomDialog;
import person.browser.just.dialog.SingleChoiceDialog;
import person.browser.just.download.CustomNotificationManager;
import person.browser.just.download.DownloadItem;
import person.browser.just.download.DownloadManager;
import person.browser.just.event.IFlip;
import person.browser.just.event.IFragmentLoadUrlCallBack;
import person.browser.just.event.IGetViewGroup;
import person.browser.just.event.IMainEditor;
import person.browser.just.providers.BookmarkProviderWrapper;
import person.browser.just.runnables.SuggestionUpdater;
import person.browser.just.utils.HomePage;
import person.browser.just.widget.DecoratorViewPager;
import person.browser.just.widget.HotWordsViewPager;

/**
 * Acts as the click listener for the toolbar, the menu and the top bars, and answers callbacks
 * from the home fragment (URL loads, the nested parent view, editor mode) and from the hot-words
 * pager (scroll enable).
 */
public class MainActivity extends BaseMainActivity implements View.OnClickListener, IFragmentLoadUrlCallBack, IGetViewGroup, IMainEditor, HotWordsViewPager.OnScrollListener {

    /**
     * Assigned in onCreate, so it refers to the most recently created instance; onKeyUp and other
     * classes reach the shared views through it.
     */
    public static MainActivity INSTANCE;

    /**
     * Request code used when opening the history and bookmark screens; onActivityResult acts only
     * on FILECHOOSER_RESULTCODE, so results for this code are ignored.
     */
    private static final int OPEN_BOOKMARKS_HISTORY_ACTIVITY = 0;
    /**
     * Message code for mHandler: msg.obj carries a URL string to load in the current web view.
     */
    public static final int HANDLER_KEY_GOTOURL = 101;
    public static final int HANDLER_ENTER_FULL_SCREEN = 2004;
    public static final int HANDLER_EXIT_FULL_SCREEN = 2005;
    /**
     * Message code for mHandler: msg.arg1 carries the chosen search engine position, as posted by
     * LogoEvent.
     */
    public static final int SEARCH_KEY_LOGO = 2003;
    /**
     * Message codes for mHandler that show or hide the shortcut row under the search view when the
     * soft keyboard appears or goes away.
     */
    public static final int SEARCH_KEY_KEYBOARD_SHOW = 2001;
    public static final int SEARCH_KEY_KEYBOARD_HIDDEN = 2002;
    /**
     * Used both as the pager's off-screen page limit and as the upper clamp for mCurrentPageIndex
     * in the flip listener.
     */
    private final int HOME_PAGE_NUM = 2;

    private UIManager mUiManager;
    private ImageButton mBack, mForward, mHome, mMenu, moreTags;
    public View mTop_view;
    public SearchView mTop_search;
    public LocationBar mTop_LocationBar;
    public FrameLayout mPlayVideo;
    private MainFragmentPagerAdapter mMainFragmentPagerAdapter;
    private TabSelector mTabSelector;
    public BrowserWebView mCurrentWebView;
    public TabViewHolder mTabViewHolder;
    private Button history, bookmark, addbookmark, share, download, file, setting, exit;
    private View shadow;
    private LinearLayout mDoneLayout;
    private View mMenuPopupLayout, mMenuPopupShadow;
    /**
     * Cleared to null at the end of didFinishLoading, so only the first completed load after
     * launch is treated as coming from another app.
     */
    private String mUrlIntroduced;//用于打开网页功能获取外部URL

    private SharedPreferences.Editor useredit;
    private NotificationManager managerStatues;
    /**
     * Static, so one pending file-chooser callback is shared across instances; onActivityResult
     * delivers to it once and then clears it.
     */
    private static ValueCallback<Uri> mUploadMsg = null;
    /**
     * Request code onActivityResult checks to route a file or camera pick back to mUploadMsg.
     */
    public static final int FILECHOOSER_RESULTCODE = 10001;
    //设置屏幕常亮
    private PowerManager.WakeLock mWakeLock;
    /**
     * Created on the main thread with the activity, so posted messages run on the UI thread.
     * HANDLER_KEY_GOTOURL loads msg.obj when it is non-null. The two full-screen codes are kept
     * out of the inner branch and only reach super. The logo and keyboard codes update the search
     * UI.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HANDLER_KEY_GOTOURL) {
                String url = (String) msg.obj;
                if (url != null) {
                    mCurrentWebView.loadUrl(url);
                }
            } else if (msg.what != HANDLER_ENTER_FULL_SCREEN && msg.what != HANDLER_EXIT_FULL_SCREEN) {
                if (msg.what == SEARCH_KEY_LOGO) {
                    // 更新搜索引擎图标
                    setSearchEngineLogo(msg.arg1);
                } else if (msg.what == SEARCH_KEY_KEYBOARD_SHOW) {
                    showShortView(true);
                } else if (msg.what == SEARCH_KEY_KEYBOARD_HIDDEN) {
                    showShortView(false);
                }
            }
            super.handleMessage(msg);
        }
    };
    private SeekBar mLightSeekBar;
    private CheckBox mLightCheckBox;
    private DecoratorViewPager mMainViewPager;
    private boolean flag = true;
    /**
     * Page of the home pager. onPageSelected keeps it in step, and the flip listener clamps it to
     * 0..HOME_PAGE_NUM before moving the pager.
     */
    private int mCurrentPageIndex = 1;
    /**
     * Set by onKeyDown and consumed by onKeyUp, so a key-up is handled here only if the matching
     * key-down reached this activity; otherwise the key-up goes to super.
     */
    private boolean isKeyDown = false;
    /**
     * A single worker thread, so SuggestionUpdater tasks run one at a time in the order they are
     * submitted; onDestroy shuts it down.
     */
    private ExecutorService mSuggestionUpdaterExcutor = Executors.newFixedThreadPool(1);
    public Context mContext;
    /**
     * System brightness scaled to 0..1 (a system value of 255 gives 1.0, 51 gives 0.2); used as
     * the default when no app brightness has been stored.
     */
    private float mSystemBrightness = 0;
    /** webView 是否停止加载 */
    public boolean isWebViewStopLoading = false;
    /**
     * Set when either button of the restore dialog is pressed; the dialog's dismiss listener opens
     * a fresh tab only when it is still false, for example after the dialog is cancelled.
     */
    private boolean mIsRestoreTabsSelect = false;
    /** 标识是否已经准备好恢复标签，如果此值为false，说明这次不会恢复标签 */
    private boolean isReadyTabRestore = false;
    private boolean isDefaultBrowser = false;
    /**
     * Path of the photo file for a camera capture; onActivityResult uses it when the camera
     * returns no intent, then clears it.
     */
    private String mCameraFilePath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. The layout must be set before initView looks up views. initData must
        // run before initView, because initTabViewHolder reads mUrlIntroduced. setListener
        // attaches the seek bar and checkbox listeners before setDefaultBrightness, so setting
        // their initial state already runs those listeners.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        INSTANCE = this;
        mContext = this;
        //初始化广告
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        //初始化设置屏幕常亮的标识
        PowerManager mPower = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A dim-screen wake lock that keeps the display on while held; ON_AFTER_RELEASE keeps the
        // screen on briefly after release.
        mWakeLock = mPower.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "My Tag");
        // Counting is off, so any number of acquire calls are undone by a single release.
        mWakeLock.setReferenceCounted(false);
        // Keeps the launch intent; onNewIntent later replaces it.
        fromintent = this.getIntent();
        // Shared preference editor for the app; the brightness, first-start and default-browser
        // keys below are written through it.
        useredit = Controller.getInstance(MainActivity.this).getEditor();
        mUiManager = new UIManager(this);
        initData();
        initView();
        getEngineData();
        setListener();
        setDefaultBrightness();
        getScreenBrightMode();
        // Assigned last, so initStatusBar and deleStatusBar must not be called before onCreate
        // finishes.
        managerStatues = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    /**
     * 此函数用于设置屏幕是否常亮
     * @param isLightness true：常亮   false：关闭常亮
     */
    public void setScreenLightness(boolean isLightness){
        // Turning the lock on again while it is held still leaves a single hold. Turning it off
        // releases only a held lock, so repeated off calls do nothing.
        if(mWakeLock != null){
            if(isLightness){
                mWakeLock.acquire();
            }else if(mWakeLock.isHeld()){
                mWakeLock.release();
            }
        }
    }

    private void getScreenBrightMode() {
        // Records the system brightness mode as it was at startup. The checkbox listener reads it
        // to decide whether to switch to manual, and onDestroy writes it back.
        int screenMode = CommUtil.getScreenLightnessMode(mContext);
        useredit.putInt("screen_bright_mode", screenMode);
        useredit.apply();
    }


    /**
     * 设置屏幕亮度
     */
    private void setDefaultBrightness() {
        //获取系统亮度
        mSystemBrightness = CommUtil.getSystemBrightness(mContext) / 255f;
        //获取亮度值  如果不存在，则使用系统亮度
        float lightness = Controller.getInstance(this).getPreferences().getFloat("set_app_brightness", mSystemBrightness);
        // The checkbox defaults to checked, which means follow the system. In that case the seek
        // bar is disabled and the window override is cleared.
        if (Controller.getInstance(this).getPreferences().getBoolean("set_app_brightness_status",true)){
            mLightCheckBox.setChecked(true);
            mLightCheckBox.setButtonDrawable(getResources().getDrawable(R.drawable.set_brightness_checked));
            // The seek bar listener is already attached, so a changed progress stores and applies
            // that brightness. The override-none call after it is what returns the window to
            // system brightness.
            mLightSeekBar.setProgress((int) (lightness * 100));
            mLightSeekBar.setEnabled(false);
            CommUtil.changeAppBrightness(mContext, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
        }else {
            mLightCheckBox.setChecked(false);
            mLightCheckBox.setButtonDrawable(getResources().getDrawable(R.drawable.set_brightness_unchecked));
            mLightSeekBar.setProgress((int) (lightness*100));
            mLightSeekBar.setEnabled(true);
            // Applied brightness has a floor of 0.1 while the seek bar keeps the raw value: a
            // stored 0.05 shows progress 5 but applies 0.1.
            if (lightness <= 0.1){
                lightness = 0.1f;
            }
            CommUtil.changeAppBrightness(mContext,lightness);
        }
    }

    /**
     * 获取参数信息
     */
    private void initData(){
        // The intent's data string is the URL handed in by another app; it stays null for a plain
        // launch.
        Intent intent = getIntent();
        if(intent!=null){
            mUrlIntroduced = intent.getDataString();

        }

        // The current system language is stored so onDestroy can see if it changed while the app
        // ran and relaunch.
        CustomPrefreceManager.getInstance(this).setSystemLanguage(CommUtil.getSystemLanuage(this));
        getActivateTime();
        getUpdateStatus();
        // The download manager is set up and its service started on every launch, before any menu
        // action can query running tasks.
        DownloadManager.getInstance(this).init(this);
        DownloadManager.getInstance(this).launchService();
    }

    private void getUpdateStatus() {
       if (Controller.getInstance(mContext).getPreferences().getBoolean("app_first_start",true)){}
    }

    private void getActivateTime() {
        if (!Controller.getInstance(mContext).getPreferences().getBoolean("app_first_start", true)) {

            if (!MetaDataManager.getInstance(mContext).getControlGooglePageSwitchValue()) {

            }

        }
    }


    /**
     * 是否显示隐藏的账号和通知
     */
    private void showShortView(boolean flag) {
        // The shortcut preference defaults to true and is passed to the search view together with
        // the current height of the top view, which the show call uses for placement.
        Boolean shortCut = Controller.getInstance(this).getPreferences().getBoolean("set_String_thening_Search", true);
        if (flag) {
            mTop_search.shortCutShow(shortCut, mTop_view.getHeight());
        } else {
            mTop_search.shortCutHidden(shortCut);
        }
    }


    /**
     * 获取搜索引擎的值
     */
    private void getEngineData() {
        Boolean isSearchCustomized = CustomPrefreceManager.getInstance(this).isSearchCustomized();
        if (isSearchCustomized) {
        }
    }

    private void initLocation() {
        // The top view and the location bar take turns on screen; isLocationBarVisible shows one
        // and hides the other.
        mTop_view = findViewById(R.id.main_top_search);
        mTop_LocationBar = findViewById(R.id.main_top_locationbar);
        mTop_search = findViewById(R.id.main_search);
        mTop_search.setOnClickListener(this);
        mTop_search.setUiManager(mUiManager);
        mTop_view.setOnClickListener(this);
        mTop_LocationBar.setUiManager(mUiManager);
        // The location bar is given the UI manager so its loads go through the current tab.
        mTop_LocationBar.addLoadUrlListener();
    }

    private void thebottomBarView() {
        // Only looks up the toolbar, menu and shadow views; setListener attaches their click
        // handlers later.
        mBack = findViewById(R.id.toolbar_back);
        mForward = findViewById(R.id.toolbar_forward);
        mHome = findViewById(R.id.toolbar_home);
        mMenu = findViewById(R.id.toolbar_menu);
        moreTags = findViewById(R.id.toolbar_selectwindow_img);
        history = findViewById(R.id.popup_menubar_history);
        bookmark = findViewById(R.id.popup_menubar_bookmark);
        addbookmark = findViewById(R.id.popup_menubar_addbookmark);
        share = findViewById(R.id.popup_menubar_share);
        download = findViewById(R.id.popup_menubar_download);
        file = findViewById(R.id.popup_menubar_file);
        setting = findViewById(R.id.popup_menubar_setting);
        exit = findViewById(R.id.popup_menubar_exit);
        shadow = findViewById(R.id.view_shadow);
    }

    private void initView() {
        mMainViewPager = findViewById(R.id.main_viewpager);
        //设置广告数据
        final AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        // Each ad event is logged, and loads, failures, opens and clicks are also sent as
        // analytics events.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d("okhttp", "adload");
                mAdView.setVisibility(View.VISIBLE);
                MobclickAgent.onEvent(MainActivity.this, "loadAd");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("okhttp", "onAdFailedToLoad"+errorCode);
                MobclickAgent.onEvent(MainActivity.this, "AdFailed");
            }

            @Override
            public void onAdOpened() {
                Log.d("okhttp", "onAdOpened");
                MobclickAgent.onEvent(MainActivity.this, "AdOpen");
            }

            @Override
            public void onAdLeftApplication() {
                Log.d("okhttp", "onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                Log.d("okhttp", "onAdClosed");
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                MobclickAgent.onEvent(MainActivity.this, "AdClick");
            }
        });

        // The pager holds one fragment class; the adapter's getMainFragment is how the rest of
        // this class reaches that fragment.
        Class[] fragments = new Class[]{
                MainFragment.class,
        };
        mMainFragmentPagerAdapter = new MainFragmentPagerAdapter(getSupportFragmentManager(),fragments);
        mMainViewPager.setAdapter(mMainFragmentPagerAdapter);
        mMainViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        mMainViewPager.setOffscreenPageLimit(HOME_PAGE_NUM);
        // Starts on the first page; mCurrentPageIndex is not changed by this call itself.
        mMainViewPager.setCurrentItem(0);
        mMenuPopupLayout = findViewById(R.id.popup_layout);
        // The same shadow view is also kept as shadow in thebottomBarView, so a tap on it reaches
        // onClick, which closes the menu.
        mMenuPopupShadow = findViewById(R.id.view_shadow);
        mTabSelector = findViewById(R.id.tabselector);
        mTabSelector.setUiManager(mUiManager);
        // Must precede initTabViewHolder, which may call isLocationBarVisible and
        // updateBackForwardStatus and so needs the top bars and toolbar buttons already found.
        initLocation();
        thebottomBarView();
        initTabViewHolder();
        initPlayView();
        // Found after the tabs are set up; isLongClick reads it, so nothing called during tab
        // setup may check editor mode.
        mDoneLayout = findViewById(R.id.main_done);
        mLightSeekBar = findViewById(R.id.light_seekbar);
        mLightCheckBox = findViewById(R.id.light_checkbox);
    }

    /**
     * 初始化视频播放窗口
     */
    private void initPlayView() {
        mPlayVideo = findViewById(R.id.main_play_video);
        // Returning true consumes every touch on the video overlay, so the views beneath it get
        // none while a video plays.
        mPlayVideo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //视频播放时拦截其他事件
                return true;
            }
        });
    }


    private void initTabViewHolder() {
        // show tubviewholder
        mTabViewHolder = findViewById(R.id.tabviewholder);
        // The observer drives the switch between the home pager and the web view from load events.
        mUiManager.addObserve(new HomeObserve() {

            @Override
            public void didStartLoading(BrowserWebView webView, String url) {
                super.didStartLoading(webView, url);
                // A new load clears the stopped flag, so the finish handler treats this load as a
                // normal one.
                isWebViewStopLoading = false;
            }

            @Override
            public void onLoadProgressChanged(BrowserWebView webView, int progress) {
                super.onLoadProgressChanged(webView, progress);
                // At 45% progress a page that is not the home URL replaces the home pager early.
                // This happens only for the web view on screen, so a background tab loading does
                // not hide the pager.
                if(progress >= 45) {
                    if(!HomeManager.getInstance().isHomePageUrl(webView.getUrl())) {
                        // hide home page
                        if(isHomePageShow() && mCurrentWebView == webView) {
                            hideHomePage();
                            isLocationBarVisible(true);
                        }
                    }
                }
            }

            @Override
            public void didFinishLoading(BrowserWebView webView, String url) {
                super.didFinishLoading(webView, url);
                // A finished home URL brings back the pager and the search view and skips nothing
                // else. For any other URL, a stopped load returns early, so the toolbar and
                // mUrlIntroduced are left alone.
                if (HomeManager.getInstance().isHomePageUrl(url)) {
                    showHomePage();
                    isLocationBarVisible(false);
                } else {
                    // 如果停止加载网页，显示主页窗口
                    if (isWebViewStopLoading) {
                        isWebViewStopLoading = false;
                        // 如果从其他应用打开网页，不显示主页窗口
                        if(!webView.canGoBack() && TextUtils.isEmpty(mUrlIntroduced)) {
                            showHomePage();
                            isLocationBarVisible(false);
                        }
                        return;
                    } else if(mCurrentWebView == webView) {
                        hideHomePage();
                        // show location bar
                        isLocationBarVisible(true);
                    }
                }
                // Back and forward buttons follow the finished page's history, and the incoming
                // URL is dropped so later loads count as normal navigation.
                updateBackForwardStatus();
                mUrlIntroduced = null;
            }
        });
        // Search text from another app is treated like no URL, so the normal restore path runs.
        if (TextUtils.isEmpty(mUrlIntroduced) || UrlUtils.isSearch(mUrlIntroduced)) { // 如果从其他应用传递URL进来，则不用正常恢复标签东西处理
            //处理正常恢复标签
            if (CustomPrefreceManager.getInstance(this).isNormalExit()){
                mUiManager.createTab();
                setTabViewHolderShow();
            }else {
                // Saved tabs are a JSON list of URL strings written by UIManager.saveTabs.
                String tabsStr = CustomPrefreceManager.getInstance(this).getSavedTabs();
                if (!TextUtils.isEmpty(tabsStr)){
                    String restoreTabs = CustomPrefreceManager.getInstance(this).getRestoreTabs();
                    // ASK creates no tab here; onResume shows the dialog and the chosen button
                    // creates or restores tabs.
                    if ("ASK".equals(restoreTabs)) {
                        isReadyTabRestore = true;
                    }else {
                        List<String> tabs = new ArrayList();
                        if (!TextUtils.isEmpty(tabsStr)){
                            Type type = new TypeToken<List<String>>(){}.getType();
                            tabs = GsonUtil.getGson().fromJson(tabsStr, type);
                        }
                        if ("ALWAYS".equals(restoreTabs)){
                            mUiManager.restoreTabs(tabs);
                            setTabViewHolderShow();
                        }else {
                            mUiManager.createTab();
                            setTabViewHolderShow();
                        }
                    }
                }else {
                    mUiManager.createTab();
                    setTabViewHolderShow();
                }
            }
        } else {
            //处理第一次载入URL的页面
            mUiManager.createTab();
            setTabViewHolderShow();
        }
        //在onDestroy中更新

          CustomPrefreceManager.getInstance(this).setNormalExit(false);
    }

    private void setTabViewHolderShow() {
        // Shows the current tab in one of three ways. A real incoming URL is loaded into it. A tab
        // restored from the saved list goes through updateTabViewHolder, which loads its saved
        // URL. Otherwise a fresh tab loads either the fixed start page, when both switches are on,
        // or about:home.
        Tab tab = mUiManager.getCurrentTab();
        //如果有传入的URL则载入URL
        if (!TextUtils.isEmpty(mUrlIntroduced) && !UrlUtils.isSearch(mUrlIntroduced)) {
            // The pager is hidden before the load only for a non-home URL; a home URL leaves the
            // pager as it is.
            if(!HomeManager.getInstance().isHomePageUrl(mUrlIntroduced)) {
                hideHomePage();
                isLocationBarVisible(true);
            }
            mCurrentWebView = tab.getWebView();
            mTabViewHolder.setView(mCurrentWebView);
            mCurrentWebView.loadUrl(mUrlIntroduced);
        } else {
            //如果是有恢复标签的情况
            if (tab.isRestoreBefore()) {
                // Does not set mCurrentWebView itself; updateTabViewHolder does, because the
                // restored tab's web view differs from the current one (null on first setup).
                updateTabViewHolder(false);
                updateToolBarSelectViewTextValue();
            } else {
                mCurrentWebView = tab.getWebView();
                mTabViewHolder.setView(mCurrentWebView);
                //默认加载Google
                if (Controller.getInstance(mContext).getPreferences().getBoolean("switch_control_commend", true) && MetaDataManager.getInstance(mContext).getControlGooglePageSwitchValue()) {
                    hideHomePage();
                    mCurrentWebView.loadUrl("https://www.google.com");
                } else {
                    mCurrentWebView.loadUrl("about:home");
                }
            }
        }
    }

    public void updateWebView(String url) {
        // Opens the URL in a newly created tab and shows it; the previous web view is not paused
        // here.
        mCurrentWebView = mUiManager.createTab().getWebView();
        mTabViewHolder.setView(mCurrentWebView);
        mCurrentWebView.loadUrl(url);
    }

    public void updateTabViewHolder(boolean isRemove) {
        // Brings the UI in line with the tab UIManager now marks as current. When the tab changed,
        // the old web view is destroyed (isRemove) or paused, the new one is resumed, and the
        // pager or holder is chosen from its URL. When the tab is the same but the pager covers a
        // non-home page, the pager is hidden and the URL reloaded. isResetLocationBar collects the
        // cases where the top bar and toolbar buttons need refreshing.
        Tab tab = mUiManager.getCurrentTab();
        BrowserWebView webView = tab.getWebView();
        String url = webView.getUrl();
        String title = webView.getTitle();
        boolean isResetLocationBar = false;

       //判断目前选取的与展示出来的webview 是不是一样，不一样的情况下更新窗口，不然直接回到窗口的情况下，什么也不做
        if(mCurrentWebView != webView && webView != null) {
            mTabViewHolder.setView(webView);
           //如果是移除状态的话，界面的权限和资源处理
            if (isRemove) {
                // Destroys the outgoing view, which must no longer be used; mCurrentWebView is
                // reassigned right after.
                mCurrentWebView.removeAllViews();
                mCurrentWebView.destroy();
            } else {
                webViewPause();
            }
          //获取当前的webView
            mCurrentWebView = webView;
            webViewResume();

            //选取的webview 的url为空的情况下，直接设定展示情况
            if (TextUtils.isEmpty(url)) {
                if (tab.isRestoreBefore()) {
                    if (!TextUtils.isEmpty(tab.getUrl()) && "about:home".equals(tab.getUrl())) {
                        showHomePage();
                        webView.loadUrl("about:home");
                    } else {
                        webView.loadUrl(tab.getUrl());
                    }
                    //保证只显示首页就这在恢复标签才进去加载
                    tab.setRestoreBefore(false);
                } else {
                    showHomePage();
                    webView.loadUrl("about:home");
                }
                isResetLocationBar = true;
            } else if (HomeManager.getInstance().isHomePageUrl(url)) {
                //存在就是主网页的地址情况下，直接判断是不是现在显示home界面，没显示home界面且同时获取到焦点下出现home界面
                if (!isHomePage()) {
                    showHomePage();
                    isResetLocationBar = true;
                }
            } else {
                //既不是主网站，着也不是空情况下直接把homePage隐藏，保证显示能够下去
                if (isHomePage()) {
                    hideHomePage();
                }
                //如果点击的是非网站和非空的tab请求就重新激活地址栏
                isResetLocationBar = true;
            }
        }else if(!HomeManager.getInstance().isHomePageUrl(url) && isHomePage()) {
            hideHomePage();
            webView.loadUrl(url);
            isResetLocationBar = true;
        }

        if (isResetLocationBar) {
            // The URL was read before any load above, so a just-restored tab (empty URL) gets the
            // location bar with an empty hint.
            if(HomeManager.getInstance().isHomePageUrl(url)) {
                isLocationBarVisible(false);
            } else {
                isLocationBarVisible(true);
                mTop_LocationBar.updateLocaHintValue(title, url);
                mTop_LocationBar.showRefreshIcon();
            }
            updateBackForwardStatus();
        }
    }

    public void updateToolBarSelectViewTextValue() {
        // Shows the number of open tabs on the tab-switcher button, for example 3 for three tabs.
        String textValue = String.valueOf(mUiManager.getTabSize());
        TextView textValueView = findViewById(R.id.toolbar_selectview_text);
        textValueView.setText(textValue);
    }

    public void toHome() {
        // Loads the home page only when the pager isn't already showing, and always returns the
        // pager to its first page.
        if(!isHomePage()) {
            mCurrentWebView.loadUrl("about:home");
        }
        toHomePageOne();
    }

    public void toHomePageOne() {
        // Moves to page 0 only from another page; onPageSelected then updates mCurrentPageIndex.
        if(mCurrentPageIndex != 0) {
            mMainViewPager.setCurrentItem(0);
        }
    }

    public void setListener() {
        mBack.setOnClickListener(this);
        mForward.setOnClickListener(this);
        mHome.setOnClickListener(this);
        mMenu.setOnClickListener(this);
        moreTags.setOnClickListener(this);
        shadow.setOnClickListener(this);
        history.setOnClickListener(this);
        bookmark.setOnClickListener(this);
        addbookmark.setOnClickListener(this);
        share.setOnClickListener(this);
        download.setOnClickListener(this);
        file.setOnClickListener(this);
        setting.setOnClickListener(this);
        exit.setOnClickListener(this);
        // In editor mode the done bar covers the UI; a tap on it leaves editor mode and tells the
        // fragment.
        mDoneLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                exitMainEditor();
            }
        });
        findViewById(R.id.tab_shadow).setOnClickListener(this);

        // The flip callbacks move the home pager one page at a time, ignored while a selector, the
        // menu or editor mode is open. The index is clamped, so from page 2 nextPage stays at 2
        // and from page 0 previousPage stays at 0.
        MainActivity.this.setFilpListener(new IFlip() {

            @Override
            public void nextPage() {
                if(isHomePageScrollEnable()) {
                    mCurrentPageIndex += 1;
                    if(mCurrentPageIndex > HOME_PAGE_NUM) {
                        mCurrentPageIndex = HOME_PAGE_NUM;
                    }
                    mMainViewPager.setCurrentItem(mCurrentPageIndex);
                }
            }

            @Override
            public void previousPage() {
                if(isHomePageScrollEnable()) {
                    mCurrentPageIndex -= 1;
                    if(mCurrentPageIndex < 0) {
                        mCurrentPageIndex = 0;
                    }
                    mMainViewPager.setCurrentItem(mCurrentPageIndex);
                }
            }
        });
        mLightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                 // Stores the raw fraction but applies at least 0.1: progress 5 saves 0.05 and
                 // sets 0.1, progress 60 saves and sets 0.6.
                 float brightness = (float)progress/100;
                 useredit.putFloat("set_app_brightness", brightness);
                 useredit.apply();
                if(brightness <= 0.1){
                    brightness = 0.1f;
                }
                 CommUtil.changeAppBrightness(mContext, brightness);
            }
        });
        mLightCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means follow the system: the window override is cleared and the seek bar
                // locked. Unchecked applies the stored app brightness with the 0.1 floor.
                if(isChecked){
                    mLightCheckBox.setButtonDrawable(getResources().getDrawable(R.drawable.set_brightness_checked));
                    CommUtil.changeAppBrightness(mContext, android.view.WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
                    mLightSeekBar.setEnabled(false);
                } else {
                    // Compares against the mode saved at startup, not the live one. If the system
                    // was on automatic, it is switched to manual, and onDestroy switches it back.
                    int screen_bright_mode = Controller.getInstance(MainActivity.this).getPreferences().getInt("screen_bright_mode", Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                    // 自动亮度模式下切换为手动模式
                    if (screen_bright_mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                        CommUtil.setScreenMode(mContext, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    }
                    mLightCheckBox.setButtonDrawable(getResources().getDrawable(R.drawable.set_brightness_unchecked));
                    mLightSeekBar.setEnabled(true);
                    float toLightness = Controller.getInstance(MainActivity.this).getPreferences().getFloat("set_app_brightness", mSystemBrightness);
                    if (toLightness <= 0.1){
                        toLightness = 0.1f;
                    }
                    CommUtil.changeAppBrightness(mContext,toLightness);
                }
                // The checkbox state is saved so setDefaultBrightness restores it next launch.
                useredit.putBoolean("set_app_brightness_status", isChecked);
                useredit.apply();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Guards come in order. Editor mode swallows every click. An open tab selector only
        // closes. An open menu closes, and the click goes on only if it came from a button inside
        // the menu, so pressing the menu button again just closes it.
        if (isLongClick()) {
            return;
        }

        if (mTabSelector.isShow()) {
            mTabSelector.hide();
            return ;
        }

        if (isMenuPopupLayoutShow()) {
            menuPopupHide();
            if (!isInPopupLayout(v.getId())) {
                return ;
            }
        }

        switch (v.getId()) {
            /*搜索工具栏*/
            case R.id.main_top_search:
                isSearchViewVisible(true, "");
                break;
            case R.id.toolbar_back:
                mCurrentWebView.goBack();
                break;
            case R.id.toolbar_forward:
                mCurrentWebView.goForward();
                break;
            case R.id.toolbar_home:
                // While a page loads, Home stops it and loads about:home directly; otherwise
                // toHome decides whether a load is needed.
                if (mCurrentWebView.isLoading()){
                    mCurrentWebView.stopLoading();
                    mCurrentWebView.loadUrl("about:home");
                }else {
                    toHome();
                }
                break;
            case R.id.toolbar_menu:
                //分享和添加书签根据首页决定它们的可用属性
                if (isHomePage()) {
                    findViewById(R.id.popup_menubar_share).setEnabled(false);
                    ((Button)(findViewById(R.id.popup_menubar_share))).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.menu_container_share), null ,null);
                    findViewById(R.id.popup_menubar_bookmark).setEnabled(false);
                    ((Button)(findViewById(R.id.popup_menubar_bookmark))).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.menu_container_add2bookmark), null ,null);

                } else {
                    findViewById(R.id.popup_menubar_share).setEnabled(true);
                    ((Button)(findViewById(R.id.popup_menubar_share))).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.menu_container_share_d), null ,null);
                    findViewById(R.id.popup_menubar_bookmark).setEnabled(true);
                    ((Button)(findViewById(R.id.popup_menubar_bookmark))).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.menu_container_add2bookmark_d), null ,null);
                }
                menuPopupShow();
                break;
            case R.id.toolbar_selectwindow_img:
                mTabSelector.show();
                break;
           /*菜单工具栏弹窗逻辑*/
            case R.id.popup_menubar_history: {
                Intent i = new Intent(this, MyHistoryActivity.class);
                startActivityForResult(i, OPEN_BOOKMARKS_HISTORY_ACTIVITY);
            }
            break;
            // Saves the current page as a bookmark. The home page, a null URL, about:home or a
            // string UrlUtils rejects do not get saved, and a failed insert shows the duplicate
            // message.
            case R.id.popup_menubar_bookmark:
                if(isHomePage()) {
                    Toast.makeText(this, getResources().getString(R.string.homepage_no_sign), Toast.LENGTH_SHORT).show();
                    break;
                }
                String bookmarkTitle = mCurrentWebView.getTitle();
                String bookmarkUrl = mCurrentWebView.getUrl();
                if(bookmarkUrl != null && !bookmarkUrl.equals("about:home") && UrlUtils.isUrl(bookmarkUrl)) {
                    /*更新书签数据库和内存*/
                    if(setAsBookmark(-1, bookmarkTitle, bookmarkUrl)) {
                        Toast.makeText(this, getResources().getString(R.string.edit_bookmark_success), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.add_bookmark_repeat), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    doCheckError(bookmarkUrl);
                }
                break;
            case R.id.popup_menubar_addbookmark: {
                Intent i = new Intent(this, BookmarkActivity.class);
                startActivityForResult(i, OPEN_BOOKMARKS_HISTORY_ACTIVITY);
            }
            break;

            case R.id.popup_menubar_share:
                if (!isHomePage() && mCurrentWebView != null) {
                    try {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, mCurrentWebView.getTitle()
                                + "\n" + mCurrentWebView.getUrl());
                        sendIntent.setType("text/plain");
                        startActivity(sendIntent);
                    }catch (Exception e){

                    }
                }
                break;
            case R.id.popup_menubar_download:
                //打开下载
                Intent goDownload = new Intent(this, DownloadActivity.class);
                startActivity(goDownload);
                break;
            case R.id.popup_menubar_file:
                Intent intent = new Intent(this, FileManagerActivity.class);
                startActivity(intent);
                break;
            /*添加监听，进入设配页面*/
            case R.id.popup_menubar_setting:
                isDefaultBrowser = false;
                Intent toSetting = new Intent(this, SettingsActivity.class);
                startActivity(toSetting);
                break;
            case R.id.popup_menubar_exit:
                //获取当前下载的任务数量
                if(DownloadManager.getInstance(this).isTaskDownloading()) {
                    exitDialog(true);
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    public boolean isHomePageScrollEnable() {
        // The home pager may be flipped only when the tab selector, the menu and editor mode are
        // all closed.
        return (!mTabSelector.isShow() && !isMenuPopupLayoutShow() && !isLongClick());
    }

    public void isSearchViewVisible(boolean isShow, String text) {
        // Shows or hides the search view with the given starting text; hiding it also closes the
        // menu pop-up.
        if (isShow) {
            mTop_search.setVisibility(View.VISIBLE);
            mTop_search.setSearchVisible(true, text);
        } else {
            menuPopupHide();
            mTop_search.setVisibility(View.GONE);
            mTop_search.setSearchVisible(false, text);
        }
    }

    public void isLocationBarVisible(boolean isShow) {
        // The location bar and the top search view never show together: one is VISIBLE and the
        // other GONE.
        if (isShow) {
            mTop_LocationBar.setVisibility(View.VISIBLE);
            mTop_view.setVisibility(View.GONE);
        } else {
            mTop_LocationBar.setVisibility(View.GONE);
            mTop_view.setVisibility(View.VISIBLE);
        }
    }

    public void LogoEvent() {
        // The chosen position is saved as the custom search engine before the logo update is
        // posted through mHandler as SEARCH_KEY_LOGO.
        SingleChoiceDialog choiceDg = new SingleChoiceDialog(this);
        choiceDg.getWindow().setGravity(Gravity.CENTER);
        choiceDg.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                CustomPrefreceManager.getInstance(INSTANCE).setCustomSearch(position, true);
                Message message = mHandler.obtainMessage();
                message.what = SEARCH_KEY_LOGO;
                message.arg1 = position;
                message.sendToTarget();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        choiceDg.show();
    }

    public void setSearchEngineLogo(int pos) {
        // Sets the same icon in both bars, and only when both logo views exist. Positions 1, 2 and
        // 3 have their own icons; every other value, including 0 or an unknown position, gets the
        // default icon.
        if (mTop_LocationBar.mLoca_Logo != null && mTop_search.mSearch_Logo != null) {
            switch (pos) {

                case 1:
                    mTop_LocationBar.mLoca_Logo.setImageResource(R.drawable.search_icon_baidu);
                    mTop_search.mSearch_Logo.setImageResource(R.drawable.search_icon_baidu);
                    break;
                case 2:
                    mTop_LocationBar.mLoca_Logo.setImageResource(R.drawable.search_icon_yahoo);
                    mTop_search.mSearch_Logo.setImageResource(R.drawable.search_icon_yahoo);
                    break;
                case 3:
                    mTop_LocationBar.mLoca_Logo.setImageResource(R.drawable.search_icon_bing);
                    mTop_search.mSearch_Logo.setImageResource(R.drawable.search_icon_bing);
                    break;
                default:
                    mTop_LocationBar.mLoca_Logo.setImageResource(R.drawable.search_icon_google);
                    mTop_search.mSearch_Logo.setImageResource(R.drawable.search_icon_google);
                    break;
            }
        }
    }

    /**
     * 启动搜索建议线程
     */
    public void startSuggestionRunnable(String oldValue, String newValue, int runType) {
        // Queued on the single worker thread, so a burst of typed changes is processed in order,
        // one update at a time.
        mSuggestionUpdaterExcutor.execute(new SuggestionUpdater(this, oldValue, newValue, runType));
    }

    private void updateBackForwardStatus() {
        // Needs mCurrentWebView non-null. Each button is enabled and given its normal or disabled
        // icon from the web view's history.
        if(mCurrentWebView.canGoBack()) {
            mBack.setEnabled(true);
            mBack.setImageDrawable(getResources().getDrawable(R.drawable.menubar_back));
        } else {
            mBack.setEnabled(false);
            mBack.setImageDrawable(getResources().getDrawable(R.drawable.menubar_back_dis));
        }

        if(mCurrentWebView.canGoForward()) {
            mForward.setEnabled(true);
            mForward.setImageDrawable(getResources().getDrawable(R.drawable.menubar_forward));
        } else {
            mForward.setEnabled(false);
            mForward.setImageDrawable(getResources().getDrawable(R.drawable.menubar_forward_dis));
        }
    }

    private void showHomePage() {
        // showHomePage and hideHomePage are exact opposites: the pager and the tab holder never
        // show together through them.
        mTabViewHolder.setVisibility(View.GONE);
        mMainViewPager.setVisibility(View.VISIBLE);
    }

    private void hideHomePage() {
        mTabViewHolder.setVisibility(View.VISIBLE);
        mMainViewPager.setVisibility(View.GONE);
    }

    private boolean isInPopupLayout(int id) {
        // True when the id belongs to a view inside the menu pop-up, which is how onClick lets
        // menu buttons through while the pop-up closes.
        View v = mMenuPopupLayout.findViewById(id);
        return (v != null);
    }

    private boolean isMenuPopupLayoutShow() {
        return (mMenuPopupLayout.getVisibility() == View.VISIBLE);
    }

    private boolean isHomePageShow() {
        return (mMainViewPager.getVisibility() == View.VISIBLE);
    }

    private void menuPopupShow() {
        mMenuPopupLayout.setVisibility(View.VISIBLE);
        mMenuPopupShadow.setVisibility(View.VISIBLE);
    }

    private void menuPopupHide() {
        mMenuPopupLayout.setVisibility(View.GONE);
        mMenuPopupShadow.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Marks that the key-down reached this activity, which onKeyUp requires before it handles
        // back.
        isKeyDown = true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean flag = false;
        if(isKeyDown) {
            isKeyDown = false;
            // Back closes one layer in this order: video, editor, menu, tab selector, search view,
            // page history. When nothing is left, the exit dialog opens.
            switch (keyCode) {
            /*处理返回键*/
                case KeyEvent.KEYCODE_BACK:
                    //关闭视频播放窗口
                    if (MainActivity.INSTANCE.mPlayVideo.getVisibility() == View.VISIBLE) {
                        // The overlay is closed through the web view's chrome client, the same
                        // path a page uses to leave full screen.
                        mCurrentWebView.getWebChromeClient().onHideCustomView();
                        flag = true;
                    } else if (isLongClick()) {
                        findViewById(R.id.main_done).setVisibility(View.GONE);
                        MainFragment mainFragment = mMainFragmentPagerAdapter.getMainFragment();
                        if(mainFragment != null) {
                            mainFragment.exitMainEditor();
                        }
                        flag = true;
                    } else if (isMenuPopupLayoutShow()) {
                    /*隐藏菜单*/
                        menuPopupHide();
                        flag = true;
                    } else if (mTabSelector.isShow()) {
                        mTabSelector.hide();
                        flag = true;
                    } else if (mTop_search.isShown()) {
                        isSearchViewVisible(false, "");
                        flag = true;
                    } else if (mUiManager.canGoBack()) {
                        // After a back step in the tab, the location bar is told to refresh its
                        // shown URL.
                        mUiManager.goBack();
                        MainActivity.INSTANCE.mTop_LocationBar.locationUrl();
                        flag = true;
                    } else {
                        exitDialog();
                        flag = true;
                    }
                    break;
            }
        } else {
            flag = super.onKeyUp(keyCode, event);
        }

        return flag;
    }

    public void navigateToUrl(String url) {
        // Empty input is ignored. When UrlUtils.isSearch accepts the text, a home URL loads the
        // preferred homepage (or HomePage.getUrl() if none is set), and other text becomes a
        // search URL; anything else loads as typed.
        if (!TextUtils.isEmpty(url)) {
            if (UrlUtils.isSearch(url)) {
                if (HomeManager.getInstance().isHomePageUrl(url)) {
                    mCurrentWebView.loadUrl(Controller.getInstance(this).getPreferences().getString("PREFERENCES_GENERAL_HOMEPAGE", HomePage.getUrl()));
                    return;
                }
                url = UrlUtils.getSearchUrls(this, url);
            }
            mCurrentWebView.loadUrl(url);
        }
    }

    /**
     * Sets the passed in url/title as a bookmark
     */
    private boolean setAsBookmark(int id, String title, String url) {
        // Stamps the bookmark with the local time as "yyyy-MM-dd HH:mm:ss". The in-memory list is
        // updated only when the provider insert succeeds, and the return value tells the caller
        // which toast to show.
        boolean bool = false;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentTime = sdf.format(System.currentTimeMillis());

        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("url", url);
        values.put("date", currentTime);
        if(BookmarkProviderWrapper.insertBookmark(getContentResolver(), values)) {
            BookMarkData.createBookMarkData(title, url, false, false);
            bool = true;
        }
        return bool;
    }

    private void doCheckError(String url) {
        // Shows one message for a missing URL and another for about:home or a string UrlUtils
        // rejects; a valid URL shows nothing.
        if(url == null) {
            Toast.makeText(this, getResources().getString(R.string.enter_null_url), Toast.LENGTH_SHORT).show();
        }else {
            if(!UrlUtils.isUrl(url) || url.equals("about:home")) {
                Toast.makeText(this, getResources().getString(R.string.enter_useful_url), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public boolean isHomePage() {
        // Uses isShown, which also needs every ancestor visible, while isHomePageShow checks only
        // the pager's own visibility.
        return mMainViewPager.isShown();
    }

    @Override
    public void fragmentLoadUrl(String url) {
        // Taps on home-page items are ignored in editor mode, so editing does not start a load.
        if(!isLongClick()) {
            mCurrentWebView.loadUrl(url);
        }
    }

    @Override
    public void getViewGroup(ViewGroup parentView) {
        // Passes the fragment's scrolling parent to the pager so it can hand off nested scrolls.
        mMainViewPager.setNestedpParent(parentView);
    }

    public int getNavNum() {
        MainFragment mainFragment = mMainFragmentPagerAdapter.getMainFragment();
        // Returns 0 when the fragment has not been created yet.
        return mainFragment == null ? 0 : mainFragment.getNavNum();
    }

    public void sendMainFragmentMsg(Message msg) {
        MainFragment mainFragment = mMainFragmentPagerAdapter.getMainFragment();
        // Dropped when the fragment does not exist yet, since its handler can't be reached.
        if(mainFragment != null) {
            mainFragment.mHandler.sendMessage(msg);
        }
    }

    protected void exitDialog() {
        // Plain exit prompt. Its OK button checks downloads again and, if any run, opens the
        // download prompt instead of finishing.
        CustomDialog.Builder builder = createBuilder(getResources().getString(R.string.exit_app), false);
        builder.create().show();
    }

    protected void exitDialog(boolean isStopDownload) {
        CustomDialog.Builder builder = createBuilder(getResources().getString(R.string.exit_continue_download_check), isStopDownload);
        builder.create().show();
    }

    public CustomDialog.Builder createBuilder(String message, boolean isStopDownload) {
        // isStopDownload chooses between the two prompts. Without it, OK finishes or hands over to
        // the download prompt and Cancel just closes. With it, OK finishes and Cancel stops each
        // running download, removes its notification, clears the task list, shuts down the manager
        // and then finishes.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(message);
        builder.setTitle(getResources().getString(R.string.accessibility_js_modal_dialog_prompt));

        builder.setPositiveButton(getResources().getString(R.string.action_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if(!isStopDownload) {
                    //获取当前下载的任务数量
                    if(DownloadManager.getInstance(MainActivity.this).isTaskDownloading()) {
                        exitDialog(true);
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if(isStopDownload) {
                    //stop download
                    List<DownloadItem> tmpList = new ArrayList<DownloadItem>();
                    tmpList.addAll(DownloadManager.getInstance(MainActivity.this).getTaskList());
                    for(DownloadItem downloadItem : tmpList) {
                        if(downloadItem != null) {
                            downloadItem.setRunning(false);
                            CustomNotificationManager.getInstance(MainActivity.this).removeNotification(downloadItem.getName());
                        }
                    }
                    tmpList.clear();
                    DownloadManager.getInstance(MainActivity.this).removeAllTask();
                    DownloadManager.getInstance(MainActivity.this).onDestroy();
                    finish();
                }
            }
        });
        return builder;
    }

    @Override
    protected void onStop() {
        // 保存标签
        mUiManager.saveTabs();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Tears down observers first, so load callbacks from web views being destroyed do not
        // reach this activity.
        super.onDestroy();
        mUiManager.removeAllObserver();
        // 销毁标签
        mTabViewHolder.destory();
        // 销毁所有标签
        mUiManager.destroyAllTab();
        mUiManager.removeAllSavedTabs();
        setScreenLightness(false);
        // Stops accepting suggestion tasks; a task already queued may still run.
        mSuggestionUpdaterExcutor.shutdown();
        //恢复屏幕亮度模式
        int screenMode = Controller.getInstance(MainActivity.this).getPreferences().getInt("screen_bright_mode", Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        CommUtil.setScreenMode(mContext, screenMode);
        //系统语言改变时重新启动
        String oldLanguage = CustomPrefreceManager.getInstance(this).getSystemLanguage();
        String currentLanguage = CommUtil.getSystemLanuage(this);
        // A language change while running, or a pending reboot request, starts a new instance of
        // this activity after the old one is torn down.
        if (!TextUtils.isEmpty(oldLanguage) && !oldLanguage.equals(currentLanguage)){
            CustomPrefreceManager.getInstance(this).setSystemLanguage(currentLanguage);
            Intent intent = new Intent(mContext, MainActivity.class);
            startActivity(intent);
        }
        if (CustomPrefreceManager.getInstance(this).isNeedReboot()) {
            CustomPrefreceManager.getInstance(this).setIsNeedReboot(false);
            Intent intent = new Intent(mContext, MainActivity.class);

            startActivity(intent);
        }
        // Marks this exit as normal and the first start as done, so the next launch opens a fresh
        // tab instead of restoring.
        CustomPrefreceManager.getInstance(this).setNormalExit(true);
        useredit.putBoolean("app_first_start",false).apply();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the analytics session before pausing the current web view.
        MobclickAgent.onPause(this);
        webViewPause();
    }

    public void webViewPause(){
        if (mCurrentWebView != null){
            // From Honeycomb on, onPause is called directly; on older releases it is looked up by
            // reflection and any failure is printed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mCurrentWebView.onPause();
            } else {
                try {
                    mCurrentWebView.getClass().getMethod("onPause").invoke(mCurrentWebView, (Object[])null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the web view and checks the one-shot launch flag before the restore dialog may
        // open.
        webViewResume();
        statuesFlag();
        MobclickAgent.onResume(this);
        // Runs once per launch. If the ASK policy deferred restoring, this dialog decides. The
        // checkbox makes the choice permanent (NEVER or ALWAYS); unchecked keeps ASK. Dismissing
        // without a button creates a fresh tab.
        if (isReadyTabRestore) {
            isReadyTabRestore = false;
            // Read before the dialog opens, so the restore button uses the list as it stood now.
            final String tabsStr = CustomPrefreceManager.getInstance(this).getSavedTabs();

            LayoutInflater inflater = LayoutInflater.from(this);
            View dialogView = inflater.inflate(R.layout.dialog_restore_tabs, null);
            final CheckBox checkBox = dialogView.findViewById(R.id.cb_record);
            final CustomDialog customDialog = new CustomDialog.Builder(this).setContentView(dialogView).create();
            //初始化点击事件
            dialogView.findViewById(R.id.negativeButton).setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    mIsRestoreTabsSelect = true;
                    customDialog.dismiss();
                    if (checkBox.isChecked()) {
                        CustomPrefreceManager.getInstance(MainActivity.this).setRestoreTabs("NEVER");
                    }else {
                        CustomPrefreceManager.getInstance(MainActivity.this).setRestoreTabs("ASK");
                    }
                    mUiManager.createTab();
                    setTabViewHolderShow();
                }
            });
            dialogView.findViewById(R.id.positiveButton).setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    mIsRestoreTabsSelect = true;
                    customDialog.dismiss();
                    if (checkBox.isChecked()) {
                        CustomPrefreceManager.getInstance(MainActivity.this).setRestoreTabs("ALWAYS");
                    }else {
                        CustomPrefreceManager.getInstance(MainActivity.this).setRestoreTabs("ASK");
                    }
                    List<String> tabs = new ArrayList();
                    if (!TextUtils.isEmpty(tabsStr)){
                        Type type = new TypeToken<List<String>>(){}.getType();
                        tabs = GsonUtil.getGson().fromJson(tabsStr, type);
                    }
                    mUiManager.restoreTabs(tabs);
                    setTabViewHolderShow();
                }
            });
            customDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!mIsRestoreTabsSelect) {
                        mUiManager.createTab();
                        setTabViewHolderShow();
                    }
                }
            });
            customDialog.show();
        }
    }

    private void webViewResume() {
        // Always calls onResume through reflection, and any failure is ignored.
        if (mCurrentWebView != null) {
            try {
                mCurrentWebView.getClass().getMethod("onResume").invoke(mCurrentWebView, (Object[])null);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape sets the fragment's view count to 0 and portrait to 1; any other orientation
        // leaves it as it was.
        MainFragment mainFragment = this.mMainFragmentPagerAdapter.getMainFragment();
        if(mainFragment != null) {
            if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mainFragment.setViewCount(0);
            } else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                mainFragment.setViewCount(1);
            }
        }
    }

    public boolean isLongClick() {
        // Editor mode is tracked only by the done bar's visibility; enterMainEditor and
        // exitMainEditor are what change it.
        return mDoneLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void enterMainEditor() {
        mDoneLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void exitMainEditor() {
        // Hiding the bar ends editor mode here, and the fragment is told to leave its own editing
        // state.
        mDoneLayout.setVisibility(View.GONE);
        MainFragment mainFragment = mMainFragmentPagerAdapter.getMainFragment();
        if(mainFragment != null) {
            mainFragment.exitMainEditor();
        }
    }

    public void setNoTrace(boolean flag) {
        // commit writes synchronously, so the value read back on the next line is the one just
        // stored; the true default is not used.
        useredit.putBoolean("REFERENCES_GENERAL_NOTRACE", flag);
        useredit.commit();
        mCurrentWebView.setNoTraceMode(Controller.getInstance(this).getPreferences().getBoolean("REFERENCES_GENERAL_NOTRACE", true));
    }

    /*
       *statues发生器  判断点击的是否默认预览
        */

    public void statuesFlag() {
        // A one-shot flag in a separate preferences file. When set, it is cleared at once and the
        // search view opens 100 ms later on the location bar's queue.
        final SharedPreferences reSharePreferences = getSharedPreferences("MyReceiverStatues", Context.MODE_PRIVATE);
        if (reSharePreferences.getBoolean("isMiniLanuch", false)) {
            reSharePreferences.edit().putBoolean("isMiniLanuch",false).commit();
            mTop_LocationBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isSearchViewVisible(true,"");
                }
            }, 100);
        }
    }

    public void deleStatusBar(Context context) {
        // Clears the stored flag and cancels notification id 0, the one initStatusBar posts.
        Controller.getInstance(this).getPreferences().edit().putBoolean("isMinitatues", false).commit();
        managerStatues.cancel(0);
    }

    public PendingIntent getDefalutIntent(int flags) {

        // Builds a broadcast PendingIntent for a fixed custom action with request code 1; the
        // caller's flags pass through unchanged.
        Intent mIntent = new Intent("com.izzld.minibrowser.gplayone");
        return PendingIntent.getBroadcast(this, 1,
                mIntent, flags);

    }

    private String getTimeString() {
        // Formats the current time as 24-hour "HH:mm", for example 14:05.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        Date curDate = new Date(System.currentTimeMillis()); // 获取当前时间
        return formatter.format(curDate);
    }

    public void initStatusBar() {
        // Posts an ongoing notification with id 0 that shows a search icon and the time from
        // getTimeString, and broadcasts through getDefalutIntent when tapped. The final flags
        // assignment replaces the builder's flags, so only the ongoing flag stays set.
        Controller.getInstance(this).getPreferences().edit().putBoolean("isMinitatues", true).commit();
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        RemoteViews mRemoteViews = new RemoteViews(getPackageName(), R.layout.statues_layout);
        mRemoteViews.setImageViewResource(R.id.statues_search, R.drawable.statues_search_logo);
        mRemoteViews.setTextViewText(R.id.statues_time, getTimeString());
        mBuilder.setContent(mRemoteViews)
                .setContentIntent(getDefalutIntent(2))
                .setWhen(System.currentTimeMillis())
                .setTicker("")
                .setOngoing(true)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.statues_search_logo);
        Notification notification = mBuilder.build();
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        managerStatues.notify(0, notification);
    }

    /**
     * The latest intent: set from getIntent in onCreate and replaced in onNewIntent.
     */
    Intent fromintent;

    @Override
    protected void onNewIntent(Intent intent) {
        fromintent = intent;
        String url = fromintent.getDataString();
        if(!TextUtils.isEmpty(url)) {
            if("http://".equals(url) && !isDefaultBrowser) {
                Intent toSetting = new Intent(this, SettingsActivity.class);
                startActivity(toSetting);
            }
            if (!UrlUtils.isSearch(url)) {
                mCurrentWebView.loadUrl(url);
            }
        }
    }

    /**
     * 用其他程序打开URL
     * @param url
     */
    public void onSendToUrl(String url) {
        // Hands the URL to another app via ACTION_VIEW; a parse problem or a missing handler is
        // printed and ignored.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 如果不是默认的浏览器，进行设置
     */
    private void initDefaultBrowser() {
        // Prompts only when another package resolves as the default browser and
        // CommUtil.defaultTime allows it. In every other case, including when this app is already
        // the default, the current time is put as the last prompt time.
        String currentPackageName = null;
        ResolveInfo defaultBrowserInfo = SystemUtils.getDefaultBrowserInfo(this);
        if(defaultBrowserInfo != null) {
            currentPackageName = defaultBrowserInfo.activityInfo.packageName;
        }
        if((null != currentPackageName) && !(currentPackageName.equals(this.getPackageName())) && CommUtil.defaultTime(this)) {
            //lanuch and show dialogMsgView
            setDefaultBrowser();
        } else {
            useredit.putLong("SET_BROWSER_DEFAULT_TIME", System.currentTimeMillis());
        }
    }

    /**
     * 弹出消息窗口
     */
    protected void setDefaultBrowser() {
        // Shows the prompt, marks that it was shown so onNewIntent skips settings, and advances
        // the prompt counter and interval.
        CustomDialog.Builder builder = createDefaultBrowserBuilder(getResources().getString(R.string.is_default_browser));
        builder.create().show();
        isDefaultBrowser = true;
        setDefaultBrowserPreference();
    }

    public CustomDialog.Builder createDefaultBrowserBuilder(String message) {
        // OK opens the guide screen for choosing the default browser; Cancel only closes the
        // dialog.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(message);
        builder.setTitle(getResources().getString(R.string.accessibility_js_modal_dialog_prompt));

        builder.setPositiveButton(getResources().getString(R.string.action_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(mContext, GuideSettingsInterface.class);
                startActivity(intent);
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builder;
    }

    private void setDefaultBrowserPreference() {
        // Counts prompts and sets the gap before the next one. The first two prompts give an
        // interval of 1, the third 3, the fourth 7, and the fifth and later 30; for example a
        // stored count of 3 becomes 4 and puts 7.
        int showDialogBrowsersTimes = Controller.getInstance(this).getPreferences().getInt("SET_BROWSER_SHOW_TIMES", 0);
        showDialogBrowsersTimes++;
        useredit.putInt("SET_BROWSER_SHOW_TIMES", showDialogBrowsersTimes);
        useredit.putLong("SET_BROWSER_DEFAULT_TIME", System.currentTimeMillis());

        if(showDialogBrowsersTimes < 3) {
            useredit.putInt("SET_BROWSER_TIME_INTERVAL", 1);
        }

        if(showDialogBrowsersTimes == 3) {
            useredit.putInt("SET_BROWSER_TIME_INTERVAL", 3);
        }

        if(showDialogBrowsersTimes == 4) {
            useredit.putInt("SET_BROWSER_TIME_INTERVAL", 7);
        }

        if(showDialogBrowsersTimes > 4) {
            useredit.putInt("SET_BROWSER_TIME_INTERVAL", 30);
        }
    }

    /**
     * 控制HomePage是否可以滚动
     */
    @Override
    public void onScrollAble(boolean enable) {
        // The hot-words pager turns home-pager swiping on or off, so the two pagers do not compete
        // for one gesture.
        mMainViewPager.setScrollAble(enable);
    }

    /**
     * Keeps mCurrentPageIndex equal to the selected page; scroll events are not used.
     */
    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            mCurrentPageIndex = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A missing callback means no upload is waiting, so the result is dropped. A cancelled or
        // failed pick sends null, which tells the page no file was chosen.
        if (requestCode == MainActivity.FILECHOOSER_RESULTCODE) {
            if (null == mUploadMsg) {
                return;
            }
            Uri result = intent != null && resultCode == RESULT_OK ? intent.getData() : null;
            // 使用相机返回时intent为空，此时上传临时照片文件的资源
            if (!TextUtils.isEmpty(mCameraFilePath) && intent == null && resultCode == RESULT_OK) {
                // A camera capture returns no intent, so the saved photo file is sent instead.
                result = Util.getImageContentUri(this, new File(mCameraFilePath));
            }
            mUploadMsg.onReceiveValue(result);
            // The callback and photo path are cleared after one delivery, so a later result can't
            // reach the same request twice.
            mUploadMsg = null;
            mCameraFilePath = null;
        }
    }

    public ValueCallback<Uri> getUploadMsg() {
        // Web view clients use these accessors to register the pending upload callback and camera
        // file before launching the picker with FILECHOOSER_RESULTCODE.
        return mUploadMsg;
    }

    public void setUploadMsg(ValueCallback<Uri> uploadMsg) {
        mUploadMsg = uploadMsg;
    }

    public String getCameraFilePath() {
        return mCameraFilePath;
    }

    public void setCameraFilePath(String cameraFilePath) {
        mCameraFilePath = cameraFilePath;
    }


}
