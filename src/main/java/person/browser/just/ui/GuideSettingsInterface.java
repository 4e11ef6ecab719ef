/*
 * Guides the user to make a browser the default, based on the app
 * SystemUtils.getDefaultBrowserInfo reports. Depending on that result, the screen shows either a
 * button that opens the system chooser or that app's name, icon and a button to its details
 * screen. onCreate sets the title, picks a language-specific image, binds the views and runs
 * isBrowser, which chooses the layout and attaches the matching listener. onRestart runs isBrowser
 * again so the screen follows changes made while away. Both buttons finish the activity after
 * starting the next screen.
 */
package person.browser.just.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import person.browser.just.R;
import person.browser.just.common.SystemUtils;

/**
 * If nothing resolves or the resolved default browser package passes the check in isBrowser, the
 * screen offers to open the system chooser. Otherwise it shows that app's name and icon and offers
 * its details screen.
 */
public class GuideSettingsInterface extends BaseActivity {
	private Button settings,eliminate;
	private TextView textView_name ;
	private ImageView imageView_icon;
	private Context mContext;
	/**
	 * A bare http URI, so the VIEW intent in setDefaultBrowser is one that browsers handle.
	 */
	public static final String SET_DEFAULT_DATA_URL = "http://";
	private ResolveInfo mResolveInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settings_guide_interface);
		mContext = this;
		initActionBar();
		isZh();
		initView();
		isBrowser();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * 语言是否是中文
	 */
	private void isZh(){
		 Locale locale = getResources().getConfiguration().locale; 
		 String language = locale.getLanguage(); 
		 // Any language code ending in "zh" gets the Chinese image; "en", "fr" and others get the
		 // _en one.
		 if (language.endsWith("zh")){  
			 ((ImageView)findViewById(R.id.guideSettings_imgv)).setImageDrawable(mContext.getResources().getDrawable(R.drawable.set_icon_browser));
		 }else{
			 ((ImageView)findViewById(R.id.guideSettings_imgv)).setImageDrawable(mContext.getResources().getDrawable(R.drawable.set_icon_browser_en)); 
		 }
	}
	/**
	 * 初始化
	 */
	private void initActionBar() {
		setBarTitle(R.string.set_the_default_browser);
        setBack();
	}
	/**
	 * 是否是默认浏览器
	 */
	private void isBrowser() {
		mResolveInfo = SystemUtils.getDefaultBrowserInfo(this);
		// Starts true when nothing resolves. A package named "android" or containing "os" or "OS"
		// also sets it, and true selects the chooser layout.
		boolean isDefaultSet = null == mResolveInfo;
		if(null != mResolveInfo) {
			final String pkgName = mResolveInfo.activityInfo.packageName;
			if(pkgName.equals("android") || pkgName.contains("os") || pkgName.contains("OS")) {
				isDefaultSet = true;
			}
		}
		if (!isDefaultSet) {
			this.findViewById(R.id.layout_guide_settings).setVisibility(View.GONE);
			this.findViewById(R.id.layout_guide_eliminate).setVisibility(View.VISIBLE);
			settings.setVisibility(View.GONE);
			eliminate.setVisibility(View.VISIBLE);
			textView_name.setVisibility(View.VISIBLE);
			// mResolveInfo is non-null on this branch, since a null result sets isDefaultSet to
			// true.
			final String name = mResolveInfo.activityInfo.applicationInfo.loadLabel(getPackageManager()).toString();
			textView_name.setText(name);
			imageView_icon.setVisibility(View.VISIBLE);
			imageView_icon.setBackgroundDrawable(mResolveInfo.activityInfo.applicationInfo.loadIcon(getPackageManager()));
			setListenerEliminate();
		}else {
			this.findViewById(R.id.layout_guide_settings).setVisibility(View.VISIBLE);
			this.findViewById(R.id.layout_guide_eliminate).setVisibility(View.GONE);
			eliminate.setVisibility(View.GONE);
			settings.setVisibility(View.VISIBLE);
			textView_name.setVisibility(View.GONE);
			imageView_icon.setVisibility(View.GONE);
			setListenerSettings();
		}
	}

	private void setListenerEliminate() {
		eliminate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				testStartAppDetails();
			}
		});
	}

	public void testStartAppDetails(  ){     
		// Looks the default up again rather than using the stored result, then opens the system
		// details screen for its package through a "package:" URI.
		mResolveInfo = SystemUtils.getDefaultBrowserInfo(this);
	    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + mResolveInfo.activityInfo.packageName));
	    mContext.startActivity( intent );
	    finish();
	}

	private void setListenerSettings() {
		settings.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setDefaultBrowser();
			}
		});
	}
	/**
	 * 设置默认浏览器
	 */
	public void setDefaultBrowser() {
		Intent openSettings = new Intent();
		Uri content_url = Uri.parse(SET_DEFAULT_DATA_URL);
		openSettings.setData(content_url);
		// Names the platform's resolver activity directly so that the choice of handler for the
		// http URI is shown.
		openSettings.setComponent(new ComponentName("android", "com.android.internal.app.ResolverActivity" ));
	    openSettings.setAction( "android.intent.action.VIEW" );
	    startActivity(openSettings);
	    finish();
	}
	/**
	 * 初始化控件
	 */
	private void initView() {
		settings = findViewById(R.id.guideSettings_but);
		eliminate = findViewById(R.id.guideEliminate_but);
		textView_name = findViewById(R.id.guideEliminate_name);
		imageView_icon = findViewById(R.id.guideEliminate_icon);
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Rechecks after returning from settings; each run sets the click listener for whichever
		// button it shows.
		isBrowser();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
}
