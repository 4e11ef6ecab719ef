/*
 * Address bar view that shows the current page's address or title, a load progress bar, a
 * search-engine logo and a stop/refresh button. It follows page loads through an observer
 * registered with the UIManager, which must be set with setUiManager before addLoadUrlListener
 * runs or a click reaches locationUrl. isLoading is set when a load starts and cleared when it
 * finishes or showRefreshIcon is called. The stop/refresh button reads it to choose between
 * stopping and reloading, and the logo click reads it to decide whether to stop first. Navigating
 * to the internal home or blank page hides the bar through the activity.
 */
package person.browser.just.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import person.browser.just.R;
import person.browser.just.TabController.BrowserWebView;
import person.browser.just.TabController.LocationObserve;
import person.browser.just.controller.CustomPrefreceManager;
import person.browser.just.controller.UIManager;

public class LocationBar extends RelativeLayout  implements View.OnClickListener,View.OnTouchListener {
	
	public TextView  mLoca_Hint;//地址栏URL提示信息
	public ImageView  mLoca_Logo;//搜索的Logo
	public ImageView  mLoca_Refresh;//刷新图片按钮
	private ProgressBar mLoca_ProgressBar;//地址栏进度条
	
	public Context mContext;
	/**
	 * True between didStartLoading and didFinishLoading or showRefreshIcon; decides whether the
	 * right-hand button stops or reloads.
	 */
	public Boolean isLoading = false;//是否正在加载网页
	private UIManager mUiManager;//接口类


	public LocationBar(Context context) {
		super(context);
		mContext = context;
		init();
	}
	
	public LocationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	/**
	 * @param uiManager the uiManager to set
	 */
	public void setUiManager(UIManager uiManager) {
		this.mUiManager = uiManager;
	}
	
	/**
	 * 根据xml文件初始化各个控件
	 */
	private void init(){
		// Inflates with this view as parent, so the layout's children become children of this
		// RelativeLayout; the lookups below depend on that.
		inflate(getContext(), R.layout.main_locationbar, this);
		mLoca_Hint = findViewById(R.id.locationbar_input);
		mLoca_Logo = findViewById(R.id.locationbar_search);
		mLoca_ProgressBar = findViewById(R.id.locationbar_progressbar);
		mLoca_Refresh = findViewById(R.id.locationbar_cancel_refresh);
		mLoca_Hint.setOnClickListener(this);
		mLoca_Logo.setOnClickListener(this);
		mLoca_Refresh.setOnClickListener(this);
		//初始化LogoImage，默认核按照
		setLogo();
	}
	
	/**
	 * 根据搜索引擎配置,显示对应的logo
	 */
	public void setLogo(){
		// Values 1, 2 and 3 each choose their own icon; 0 or any other value falls through to the
		// default icon.
		int searchEngine = CustomPrefreceManager.getInstance(mContext).getCustomSearch();
        switch(searchEngine){
        case 1:
        	mLoca_Logo.setImageResource(R.drawable.search_icon_baidu);
            break;
        case 2:
        	mLoca_Logo.setImageResource(R.drawable.search_icon_yahoo);
            break;
        case 3:
        	mLoca_Logo.setImageResource(R.drawable.search_icon_bing);
            break;
            default:
            	mLoca_Logo.setImageResource(R.drawable.search_icon_google);
                break;
        }
	}

	/**
	 * UIManager回调接口函数，显示地址Url信息
	 */
	public void addLoadUrlListener() {
		// Requires mUiManager to be set first, otherwise this call throws NullPointerException.
		mUiManager.addObserve(new LocationObserve() {
			
			@Override
			public void didStartLoading(BrowserWebView view, String url) {

                // A null URL ignores the start event entirely, including the call to the base
                // method.
                if (url != null && mLoca_Hint != null) {
                    // The internal home and blank pages hide the location bar; any other address
                    // shows it.
                    if (url.equals("about:home") || url.equals("about:blank")) {
                        MainActivity.INSTANCE.isLocationBarVisible(false);
                    } else {
                        MainActivity.INSTANCE.isLocationBarVisible(true);
                    }
                    mLoca_Hint.setText(url);
                    mLoca_ProgressBar.setVisibility(View.VISIBLE);
                    // The button shows its stop icon while loading; didFinishLoading and
                    // showRefreshIcon switch it back to refresh.
                    mLoca_Refresh.setImageResource(R.drawable.menubar_stop_d);
                    isLoading = true;

                    MainActivity.INSTANCE.mTop_search.mTextStyle = 0;

					view.setLoading(true);

                    super.didStartLoading(view, url);
                }

            }

            @Override
            public void onLoadProgressChanged(BrowserWebView view, int progress) {
                super.onLoadProgressChanged(view, progress);

				// Progress can still arrive after the bar was hidden at 100 or on finish, so the
				// bar is shown again before updating.
				if (mLoca_ProgressBar.getVisibility() != View.VISIBLE) {
					mLoca_ProgressBar.setVisibility(View.VISIBLE);
				}
                mLoca_ProgressBar.setProgress(progress);
                // Reaching 100 hides the bar even before didFinishLoading runs.
                if (progress == 100) {
                    mLoca_ProgressBar.setVisibility(View.GONE);
                }
            }

			@Override
			public void didFinishLoading(BrowserWebView view, String url) {

				mLoca_ProgressBar.setVisibility(View.GONE);
				String title = view.getTitle();

				// A page with no title shows its URL instead; an empty title is shown as is,
				// whereas updateLocaHintValue also falls back on empty.
				if (title == null) {
					mLoca_Hint.setText(url);
				} else {
					mLoca_Hint.setText(title);
				}

				mLoca_Refresh.setImageResource(R.drawable.locationbar_refresh);
				isLoading = false;

                MainActivity.INSTANCE.startSuggestionRunnable(view.getTitle(), url, 2);

				view.setLoading(false);

				//很重要，否则其他侦听器不会收到网页加载结束后回调
				super.didFinishLoading(view, url);

			}


			@Override
			public void onReceiveTitle(BrowserWebView view, String title) {
				// Stores the title on the view before passing the event on.
				view.setTitle(title);
				super.onReceiveTitle(view, title);
			}

		});
	}


    public void updateLocaHintValue(String title, String url){
     	// TextUtils.isEmpty covers both null and "", so either falls back to the URL.
     	if(TextUtils.isEmpty(title)){
    		mLoca_Hint.setText(url);
    	}else{
    		mLoca_Hint.setText(title);
    	}
    }
     
    public void showRefreshIcon(){
    	isLoading = false;
    	mLoca_Refresh.setImageResource(R.drawable.locationbar_refresh);
    }
	
	
	@Override
	public void onClick(View view) {
        switch (view.getId()) {
            case R.id.locationbar_search:
                // While a page loads, a logo tap first stops it, then may hide the bar, then hands
                // off to the activity.
                if (isLoading) {
                    MainActivity.INSTANCE.mCurrentWebView.stopLoading();
                }


                locationUrl();

                MainActivity.INSTANCE.LogoEvent();
                break;
            case R.id.locationbar_input:
                try {
                    String url = MainActivity.INSTANCE.mCurrentWebView.getUrl();

                    // The search view opens prefilled with the current address, or empty when
                    // there is no page, for the internal pages, or when reading the address
                    // throws.
                    if(url == null || url.equals("about:home") || url.equals("about:blank")) {
                        MainActivity.INSTANCE.isSearchViewVisible(true,  "");
                    }else{
                        MainActivity.INSTANCE.isSearchViewVisible(true,  url);
                    }

                } catch (Exception e) {
                    MainActivity.INSTANCE.isSearchViewVisible(true,  "");
                    e.printStackTrace();
                }
                break;
            case R.id.locationbar_cancel_refresh:
                // One button, two actions: stop while loading and flag isWebViewStopLoading on the
                // activity, otherwise reload.
                if (isLoading) {
                    MainActivity.INSTANCE.mCurrentWebView.stopLoading();
                    mUiManager.getMain().isWebViewStopLoading = true;
                } else {
                    MainActivity.INSTANCE.mCurrentWebView.reload();
                }
                locationUrl();
                break;
            default:
                break;
        }
		
	}

    public void locationUrl(){
        String currentUrl = mUiManager.getCurrentUrl();

        // A null current URL leaves the bar as it is.
        if (currentUrl != null &&  (currentUrl.equals("about:home") || currentUrl.equals("about:blank"))) {
            MainActivity.INSTANCE.isLocationBarVisible(false);
        }
    }

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// Returning false does not consume the touch event.
		return false;
	}
	
}
