/*
 * Dialog-style activity that lets the user pick which kinds of browsing data to erase and keeps
 * each choice in shared preferences. initView restores the six checkboxes from preferences, and
 * onClick toggles and saves them. Remove hides the options, shows a loading animation and calls
 * clearCheckedData, which runs each checked clear step and then finishes. Several steps reach the
 * browser's current WebView and search bar through MainActivity.INSTANCE, so that activity must
 * already exist.
 */
package person.browser.just.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebViewDatabase;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import person.browser.just.R;
import person.browser.just.controller.Controller;
import person.browser.just.providers.HistoryProviderWrapper;

public class ActivityClearAllDialog extends Activity implements View.OnClickListener {

	private RelativeLayout mCleanLayoutMain;
	/**
	 * Loading image shown while clearing; its drawable must be an AnimationDrawable for the casts
	 * in onClick and clearCheckedData.
	 */
	private ImageView mLoading;

	private CheckBox mCheckboxInputHistory;
	private CheckBox mCheckboxSearchHistory;
	private CheckBox mCheckboxBrowsingHistory;
	private CheckBox mCheckboxCacheFiles;
	private CheckBox mCheckboxCookies;
	private CheckBox mCheckboxFormPasswords;

	private RelativeLayout mLayoutInputHistory;
	private RelativeLayout mLayoutSearchHistory;
	private RelativeLayout mLayoutBrowsingHistory;
	private RelativeLayout mLayoutCacheFiles;
	private RelativeLayout mLayoutCookies;
	private RelativeLayout mLayoutFormPasswords;

	private Button mCancel;
	private Button mRemove;

	/**
	 * Editor from Controller; each save in onClick calls apply, which writes in the background.
	 */
	private SharedPreferences.Editor mEditor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cleate_all_dialog);
		// setFinishOnTouchOutside exists only from API 11, so older devices keep the default
		// behaviour.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setFinishOnTouchOutside(false);// need API 11
		}
		mEditor = Controller.getInstance(ActivityClearAllDialog.this)
				.getEditor();
		initView();
		setListener();
	}

	/**
	 * Runs each checked step in order on the calling UI thread, then stops the animation and
	 * closes. The cache step is only posted, so it runs after this method returns.
	 */
	private void clearCheckedData() {
		if (mCheckboxInputHistory.isChecked()) {
			clearInputHistory();
		}

		if (mCheckboxSearchHistory.isChecked()) {
			clearSearchHistory();
		}

		if (mCheckboxBrowsingHistory.isChecked()) {
			clearBrowsingHistory();
		}

		if (mCheckboxCacheFiles.isChecked()) {
			clearCacheFiles();
		}

		if (mCheckboxCookies.isChecked()) {
			clearCookies();
		}

		if (mCheckboxFormPasswords.isChecked()) {
			clearFormPasswords();
		}
		((AnimationDrawable) mLoading.getDrawable()).stop();
		mLoading.setVisibility(View.GONE);
		finish();
	}

	public void setListener() {
		mLayoutInputHistory.setOnClickListener(this);
		mLayoutSearchHistory.setOnClickListener(this);
		mLayoutBrowsingHistory.setOnClickListener(this);
		mLayoutCacheFiles.setOnClickListener(this);
		mLayoutCookies.setOnClickListener(this);
		mLayoutFormPasswords.setOnClickListener(this);

		mCheckboxInputHistory.setOnClickListener(this);
		mCheckboxSearchHistory.setOnClickListener(this);
		mCheckboxBrowsingHistory.setOnClickListener(this);
		mCheckboxCacheFiles.setOnClickListener(this);
		mCheckboxCookies.setOnClickListener(this);
		mCheckboxFormPasswords.setOnClickListener(this);

		mCancel.setOnClickListener(this);
		mRemove.setOnClickListener(this);
	}

	/**
	 * Each checkbox starts from its saved preference and is unchecked if unset; the keys match
	 * those written in onClick.
	 */
	public void initView() {
		mCleanLayoutMain = findViewById(R.id.clean_layout_main);
		mLoading = findViewById(R.id.clean_loading);

		mLayoutInputHistory = findViewById(R.id.layout_input_history);
		mCheckboxInputHistory = findViewById(R.id.cleate_all_checkbox_input_history);
		mCheckboxInputHistory.setChecked(Controller
				.getInstance(ActivityClearAllDialog.this).getPreferences()
				.getBoolean("is_clean_input_history", false));

		mLayoutSearchHistory = findViewById(R.id.layout_search_history);
		mCheckboxSearchHistory = findViewById(R.id.cleate_all_checkbox_search_history);
		mCheckboxSearchHistory.setChecked(Controller
				.getInstance(ActivityClearAllDialog.this).getPreferences()
				.getBoolean("is_clean_search_history", false));

		mLayoutBrowsingHistory = findViewById(R.id.layout_browsing_history);
		mCheckboxBrowsingHistory = findViewById(R.id.cleate_all_checkbox_browsing_history);
		mCheckboxBrowsingHistory.setChecked(Controller
				.getInstance(ActivityClearAllDialog.this).getPreferences()
				.getBoolean("is_clean_browsing_history", false));

		mLayoutCacheFiles = findViewById(R.id.layout_cache_files);
		mCheckboxCacheFiles = findViewById(R.id.cleate_all_checkbox_cache_files);
		mCheckboxCacheFiles.setChecked(Controller
				.getInstance(ActivityClearAllDialog.this).getPreferences()
				.getBoolean("is_clean_cache_files", false));

		mLayoutCookies = findViewById(R.id.layout_cookies);
		mCheckboxCookies = findViewById(R.id.cleate_all_checkbox_cookies);
		mCheckboxCookies.setChecked(Controller
				.getInstance(ActivityClearAllDialog.this).getPreferences()
				.getBoolean("is_clean_cookies", false));

		mLayoutFormPasswords = findViewById(R.id.layout_form_passwords);
		mCheckboxFormPasswords = findViewById(R.id.cleate_all_checkbox_form_passwords);
		mCheckboxFormPasswords.setChecked(Controller
				.getInstance(ActivityClearAllDialog.this).getPreferences()
				.getBoolean("is_clean_form_passwords", false));

		mCancel = findViewById(R.id.button_cancel);
		mRemove = findViewById(R.id.button_remove);
	}

	@Override
	public void onClick(View v) {

		// A row click flips its checkbox and then falls through to the checkbox case, so both
		// paths save the same key. A direct checkbox click has already toggled itself, so it only
		// saves.
		switch (v.getId()) {
		case R.id.layout_input_history:
			mCheckboxInputHistory.setChecked(!mCheckboxInputHistory
					.isChecked());
		case R.id.cleate_all_checkbox_input_history:
			mEditor.putBoolean("is_clean_input_history",
					mCheckboxInputHistory.isChecked()).apply();
			break;
		case R.id.layout_search_history:
			mCheckboxSearchHistory.setChecked(!mCheckboxSearchHistory
					.isChecked());
		case R.id.cleate_all_checkbox_search_history:
			mEditor.putBoolean("is_clean_search_history",
					mCheckboxSearchHistory.isChecked()).apply();
			break;
		case R.id.layout_browsing_history:
			mCheckboxBrowsingHistory.setChecked(!mCheckboxBrowsingHistory
					.isChecked());
		case R.id.cleate_all_checkbox_browsing_history:
			mEditor.putBoolean("is_clean_browsing_history",
					mCheckboxBrowsingHistory.isChecked()).apply();
			break;
		case R.id.layout_cache_files:
			mCheckboxCacheFiles
					.setChecked(!mCheckboxCacheFiles.isChecked());
		case R.id.cleate_all_checkbox_cache_files:
			mEditor.putBoolean("is_clean_cache_files",
					mCheckboxCacheFiles.isChecked()).apply();
			break;
		case R.id.layout_cookies:
			mCheckboxCookies.setChecked(!mCheckboxCookies.isChecked());
		case R.id.cleate_all_checkbox_cookies:
			mEditor.putBoolean("is_clean_cookies",
					mCheckboxCookies.isChecked()).apply();
			break;
		case R.id.layout_form_passwords:
			mCheckboxFormPasswords.setChecked(!mCheckboxFormPasswords.isChecked());
		case R.id.cleate_all_checkbox_form_passwords:
			mEditor.putBoolean("is_clean_form_passwords",
					mCheckboxFormPasswords.isChecked()).apply();
			break;
		// Cancel closes without clearing; choices already saved stay saved.
		case R.id.button_cancel:
			finish();
			break;
		case R.id.button_remove:
			// Hides the options and starts the loading animation before clearing begins.
			mCleanLayoutMain.setVisibility(View.GONE);
			mLoading.setVisibility(View.VISIBLE);
			((AnimationDrawable) mLoading.getDrawable()).start();

			clearCheckedData();
			break;
		default:
			break;
		}
	}

	/**
	 * Input and search history are both cleared with the same cleanList call on the search bar.
	 */
	private void clearInputHistory() {
		MainActivity.INSTANCE.mTop_search.cleanList();
	}

	private void clearSearchHistory() {
		MainActivity.INSTANCE.mTop_search.cleanList();
	}

	private void clearBrowsingHistory() {
		HistoryProviderWrapper.clearAllHistorys( getContentResolver());
	}

	private void clearCacheFiles() {
		// The Handler is bound to this thread's looper, so clearing the WebView cache runs later
		// on the same thread, after the current click has finished.
		Handler handler = new Handler();
		handler.post(new Runnable() {

			@Override
			public void run() {
				MainActivity.INSTANCE.mCurrentWebView.clearCache(true);
				MainActivity.INSTANCE.mCurrentWebView.clearSslPreferences();
			}
		});
	}

	private void clearCookies() {
		// createInstance must come before CookieSyncManager.getInstance; sync then flushes the
		// removal to storage.
		CookieSyncManager.createInstance(ActivityClearAllDialog.this);
		CookieManager cm = CookieManager.getInstance();
		cm.removeAllCookie();
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * Deletes the stored form data and passwords, and turns off saving them in the current
	 * WebView's settings.
	 */
	private void clearFormPasswords() {
		MainActivity.INSTANCE.mCurrentWebView.getSettings()
				.setSavePassword(false);
		MainActivity.INSTANCE.mCurrentWebView.getSettings().setSaveFormData(
				false);
		// Clears three WebView stores: form autofill data, saved site passwords and HTTP
		// authentication credentials.
		WebViewDatabase database = WebViewDatabase.getInstance(this);
		database.clearFormData();
		database.clearUsernamePassword();
		database.clearHttpAuthUsernamePassword();
	}
}
