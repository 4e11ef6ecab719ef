/*
 * Shows the about screen: a title bar with a back action and the app's version name.
 */
package person.browser.just.ui;

import android.os.Bundle;
import android.widget.TextView;

import person.browser.just.R;
import person.browser.just.common.CommUtil;

public class AboutAppActivity extends BaseActivity {
	private TextView mAppName;
	private TextView mAppVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);
		initLocationBar();
		initView();
		setListener();
	}

	/**
	 * init the title bar
	 */
	private void initLocationBar() {
		setBarTitle(R.string.about_app);
		setBack();
	}

	/***
	 * init view
	 */
	private void initView() {
		mAppName = findViewById(R.id.about_app_name);
		mAppVersion = findViewById(R.id.about_app_version);
		setValue();
	}

	private void setValue() {
		// The version name from CommUtil gets a "V" prefix; only the version view's text is set
		// here.
		mAppVersion.setText("V" + CommUtil.getVersionName(this));
	}
	
	/***
	 * setting listener
	 */
	private void setListener() {
	}
}
