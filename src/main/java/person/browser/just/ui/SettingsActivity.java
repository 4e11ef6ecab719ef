/*
 * Shows the browser's settings screen, where each row either wraps a CustomSwitch or opens another
 * activity. The switches are loaded from shared preferences, the download-mode manager and the
 * system's default-browser lookup. onCreate builds the switches, places them into their layout
 * containers and fills them through setValue, then registers the change listeners that write
 * changes back. setValue runs again on every onResume so values changed by child screens show up.
 * Turning hardware acceleration on or off records the choice and offers to close the app.
 */
package person.browser.just.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import person.browser.just.R;
import person.browser.just.common.IOUtils;
import person.browser.just.common.SystemUtils;
import person.browser.just.controller.Controller;
import person.browser.just.controller.CustomPrefreceManager;
import person.browser.just.widget.CustomSwitch;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {
	private Context mContext;
	private CustomSwitch setBrowser, mStatuesSearch, mStrengtheningSearch, mHardwareAcceleration;
	private RelativeLayout rmStrengtheningSearch, rmmHardwareAcceleration, rSetBrowser, rmDownloadNetSetSwitch, rmStatuesSearch;
	private CustomSwitch mDownloadNetSetSwitch;
	private RelativeLayout mLayoutStrengtheningSearch, mLayoutStatues, mAboutLayout, mLayoutsHardwareAcceleration, mLayoutsetDefault, mLayoutsDownloadNetSet, mLayoutDownload, mLayoutSetUserAgent, mLayoutClearAll;
	private SharedPreferences.Editor mEditor;
	/**
	 * Request code used to recognise the download-path chooser's result in onActivityResult.
	 */
	private static final int DOWNLOAD_PATH_REQUEST_CODE = 20001;
	private String mDownloadLocation;
	private TextView mDownloadTextView, mSetUserAgentText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_preference_page);
		mContext = this;
		// The editor must be set before setListener runs, since the search and
		// hardware-acceleration listeners write through it.
		mEditor = Controller.getInstance(this).getEditor();
		initLocationBar();
		// initView creates the switches and loads their values before setListener registers any
		// listener, so the switch fields that setListener uses are already assigned.
		initView();
		initLayoutView();
		setListener();
	}

	private void initLocationBar() {
		setBarTitle(R.string.setting);
		setBack();
	}

	@Override
	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
			case R.id.layoutsetDefault:
				// A tap anywhere on the row inverts its switch's current state; the other toggle
				// rows below do the same for their own switch.
				setBrowser.setChecked(setBrowser.isChecked() ? false : true);
				break;
			case R.id.layoutsDownloadNetSet:
				mDownloadNetSetSwitch.setChecked(mDownloadNetSetSwitch.isChecked() ? false : true);
				break;
			case R.id.layoutsHardwareAcceleration:
				mHardwareAcceleration.setChecked(mHardwareAcceleration.isChecked() ? false : true);
				break;
			case R.id.layoutStatues:
				mStatuesSearch.setChecked(mStatuesSearch.isChecked() ? false : true);
				break;
			case R.id.layoutStrengtheningSearch:
				mStrengtheningSearch.setChecked(mStrengtheningSearch.isChecked() ? false : true);
				break;
			case R.id.layoutClearAll:
				i = new Intent(this, ActivityClearAllDialog.class);
				startActivity(i);
				break;
			case R.id.layoutDownload:
				// Started for a result so onActivityResult can show the newly chosen folder as
				// soon as the chooser returns.
				startActivityForResult(
						new Intent(this, ChangeDownloadPathActivity.class), DOWNLOAD_PATH_REQUEST_CODE);
				break;
			case R.id.set_about_layout:
				i = new Intent(this, AboutAppActivity.class);
				startActivity(i);
				break;
			case R.id.set_UserAgent_String_layout:
				i = new Intent(this, SetUserAgentActivity.class);
				startActivity(i);
				break;
			default:
				break;
		}
	}

	private void initLayoutView() {
		mLayoutsHardwareAcceleration = findViewById(R.id.layoutsHardwareAcceleration);
		mLayoutsHardwareAcceleration.setOnClickListener(this);
		mLayoutsetDefault = findViewById(R.id.layoutsetDefault);
		mLayoutsetDefault.setOnClickListener(this);
		mLayoutsDownloadNetSet = findViewById(R.id.layoutsDownloadNetSet);
		mLayoutsDownloadNetSet.setOnClickListener(this);
		mLayoutDownload = findViewById(R.id.layoutDownload);
		mLayoutDownload.setOnClickListener(this);
		mLayoutSetUserAgent = findViewById(R.id.set_UserAgent_String_layout);
		mLayoutSetUserAgent.setOnClickListener(this);
		mLayoutStrengtheningSearch = findViewById(R.id.layoutStrengtheningSearch);
		mLayoutStrengtheningSearch.setOnClickListener(this);
		mLayoutClearAll = findViewById(R.id.layoutClearAll);
		mLayoutClearAll.setOnClickListener(this);
		mLayoutStatues = findViewById(R.id.layoutStatues);
		mLayoutStatues.setOnClickListener(this);
		mAboutLayout = findViewById(R.id.set_about_layout);
		mAboutLayout.setOnClickListener(this);
	}

	private void initView() {
		// The switches are built in code rather than inflated, and each is then added into its
		// placeholder RelativeLayout from the page layout.
		setBrowser = new CustomSwitch(this);
		mHardwareAcceleration = new CustomSwitch(this);
		mDownloadNetSetSwitch = new CustomSwitch(this);
		mStrengtheningSearch = new CustomSwitch(this);
		mStatuesSearch = new CustomSwitch(this);
		rmStrengtheningSearch = findViewById(R.id.layout_StrengtheningSearch);
		rmStrengtheningSearch.addView(mStrengtheningSearch);
		rmmHardwareAcceleration = findViewById(R.id.layout_HardwareAcceleration);
		rSetBrowser = findViewById(R.id.setR5);
		rmDownloadNetSetSwitch = findViewById(R.id.layout_download_net_set_switch);
		rmStatuesSearch = findViewById(R.id.layout_statues_set_switch);
		rmStatuesSearch.addView(mStatuesSearch);
		rmmHardwareAcceleration.addView(mHardwareAcceleration);
		rSetBrowser.addView(setBrowser);
		rmDownloadNetSetSwitch.addView(mDownloadNetSetSwitch);
		mDownloadTextView = findViewById(R.id.downloadText);
		mSetUserAgentText = findViewById(R.id.set_UserAgent_msg);
		setValue();

	}

	/**
	 * Re-reads every setting into the views; called at the end of initView and again from
	 * onResume.
	 */
	public void setValue() {
		mStrengtheningSearch.setChecked(Controller.getInstance(this).getPreferences().getBoolean("set_String_thening_Search", true));
		mHardwareAcceleration.setChecked(Controller.getInstance(this).getPreferences().getBoolean("set_Hardware_Acceleration", false));
		isPreferredApp();
		mDownloadNetSetSwitch.setChecked(CustomPrefreceManager.getInstance(this).isOnlyDownloadInWifi());
		mStatuesSearch.setChecked(Controller.getInstance(this).getPreferences().getBoolean("isMinitatues",false));
		// When no download folder is available the location text is left as it was; otherwise the
		// stored "download" path is shown, falling back to that folder's absolute path.
		if (IOUtils.getDownloadFolder(0) != null) {
			mDownloadLocation = Controller.getInstance(this).getPreferences().getString("download", IOUtils.getDownloadFolder(0).getAbsolutePath());
			mDownloadTextView.setText(mDownloadLocation);
		}
		// The stored user-agent choice defaults to the phone string; the label is set only when
		// the value equals one of the four known strings, so any other value leaves the label
		// unchanged.
		String uaString = Controller.getInstance(this).getPreferences().getString("set_user_agent_string", getResources().getString(R.string.set_user_agent_msg_phone));
		if (uaString.equals(getResources().getString(R.string.set_user_agent_msg_none)))
			mSetUserAgentText.setText(getResources().getString(R.string.set_user_agent_msg_none));
		else if (uaString.equals(getResources().getString(R.string.set_user_agent_msg_pc)))
			mSetUserAgentText.setText(getResources().getString(R.string.set_user_agent_msg_pc));
		else if (uaString.equals(getResources().getString(R.string.set_user_agent_msg_iphone)))
			mSetUserAgentText.setText(getResources().getString(R.string.set_user_agent_msg_iphone));
		else if (uaString.equals(getResources().getString(R.string.set_user_agent_msg_phone)))
			mSetUserAgentText.setText(getResources().getString(R.string.set_user_agent_msg_phone));
	}

	private void setListener() {
		setBrowser.setOnCheckedChangeListener(new CustomSwitch.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(boolean isChecked) {
				// Turning the switch on opens the guide screen, while turning it off releases this
				// app's preferred-activity defaults through clearSetting.
				if (isChecked) {
					Intent intent = new Intent(mContext, GuideSettingsInterface.class);
					startActivity(intent);
				} else {
					clearSetting();
				}
			}
		});

		mHardwareAcceleration.setOnCheckedChangeListener(new CustomSwitch.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(boolean isChecked) {
				dialog(isChecked);
			}
		});

		mDownloadNetSetSwitch.setOnCheckedChangeListener(new CustomSwitch.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(boolean isChecked) {
				CustomPrefreceManager.getInstance(SettingsActivity.this).setDownloadMode(isChecked);
			}
		});

		mStrengtheningSearch.setOnCheckedChangeListener(new CustomSwitch.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(boolean isChecked) {
				mEditor.putBoolean("set_String_thening_Search", isChecked);
				mEditor.apply();
			}
		});

		mStatuesSearch.setOnCheckedChangeListener(new CustomSwitch.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(boolean isChecked) {
				// Needs MainActivity.INSTANCE to be set, since the status bar is shown or removed
				// directly on it.
				if (isChecked)
					MainActivity.INSTANCE.initStatusBar();
				else
					MainActivity.INSTANCE.deleStatusBar(mContext);

			}
		});

	}

	/**
	 * Clears the preferred-activity defaults held by this package, so any default choice pointing
	 * at this app is released.
	 */
	protected void clearSetting() {
		PackageManager pm = mContext.getPackageManager();
		pm.clearPackagePreferredActivities(mContext.getPackageName());
	}

	/**
	 * Checks the browser switch only when the system's default browser resolves to this package; a
	 * null lookup or an empty package name leaves it unchecked.
	 */
	private void isPreferredApp() {
		ResolveInfo info = SystemUtils.getDefaultBrowserInfo(this);
		String defaultBrowserPkg = null;
		if (info != null) {
			defaultBrowserPkg = info.activityInfo.packageName;
		}
		if (!TextUtils.isEmpty(defaultBrowserPkg)
				&& defaultBrowserPkg.equals(getPackageName())) {
			setBrowser.setChecked(true);
		} else {
			setBrowser.setChecked(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		setValue();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Only results from the download-path chooser that ended with RESULT_OK are handled; all
		// other results are ignored.
		if (requestCode == DOWNLOAD_PATH_REQUEST_CODE && resultCode == RESULT_OK) {
			if (intent != null) {
				// The chooser passes the new path in the SendSelectPathToActivity extra; when the
				// intent is null, the stored "download" preference is shown instead.
				String newLocation = intent.getStringExtra("SendSelectPathToActivity");
				mDownloadTextView.setText(newLocation);
			} else if (IOUtils.getDownloadFolder(0) != null) {
				mDownloadTextView.setText(Controller.getInstance(this).getPreferences().getString("download", IOUtils.getDownloadFolder(0).getAbsolutePath()));
			}
		}
	}

	protected void dialog(boolean isChecked) {
		// The choice is saved before the dialog appears, so it stays stored even if the user picks
		// cancel.
		mEditor.putBoolean("set_Hardware_Acceleration", isChecked);
		mEditor.apply();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.set_hardware_tips));
		builder.setMessage(getResources().getString(R.string.set_hardware_msg));
		builder.setPositiveButton(
				getResources().getString(R.string.set_hardware_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Confirming flags that a restart is needed and then closes both this
						// screen and MainActivity.
						CustomPrefreceManager.getInstance(mContext).setIsNeedReboot(true);
						finish();
						MainActivity.INSTANCE.finish();
					}
				});
		builder.setNegativeButton(
				getResources().getString(R.string.set_hardware_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		Dialog dg = builder.create();
		// Taps outside the dialog do not dismiss it.
		dg.setCanceledOnTouchOutside(false);
		dg.show();
	}

}
