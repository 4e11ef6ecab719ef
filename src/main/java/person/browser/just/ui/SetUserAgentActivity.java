/*
 * A settings screen where the user picks one of four user-agent options. Clicking a row marks its
 * own check image, clears the other three, stores that row's string resource under the preference
 * key set_user_agent_string, and has MainActivity's current web view reapply its settings. On
 * creation the stored value decides which row starts checked; if no value is stored, the phone
 * string is used.
 */
package person.browser.just.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import person.browser.just.R;
import person.browser.just.controller.Controller;

public class SetUserAgentActivity extends BaseActivity {

	private RelativeLayout mRelayoutNone;
	private RelativeLayout mRelayoutPhone;
	private RelativeLayout mRelayoutPc;
	private RelativeLayout mRelayoutIphone;
	private ImageView mImageNone;
	private ImageView mImagePhone;
	private ImageView mImagePc;
	private ImageView mImageIphone;
	
	/**
	 * One editor from Controller, shared by all four click handlers; each handler writes with
	 * apply.
	 */
	private SharedPreferences.Editor mEditor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_agent_layout);
		// Must be set before setListener, because each handler writes through this editor.
		mEditor = Controller.getInstance(this).getEditor();
		initActionBar();
		// initView must run before setListener, since the listeners are attached to the rows it
		// looks up.
		initView();
		setListener();
	}

	private void setListener() {
		mRelayoutNone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mImageNone.setImageDrawable(getResources().getDrawable(R.drawable.add_app_ok));
				mImagePhone.setImageDrawable(null);
				mImagePc.setImageDrawable(null);
				mImageIphone.setImageDrawable(null);
				
				// The stored value is the resource text itself, so initView later finds the
				// checked row by string equality.
				mEditor.putString("set_user_agent_string", getResources().getString(R.string.set_user_agent_msg_none));
				mEditor.apply();
				
				// Called after the preference write so the current web view reapplies its settings
				// with the new choice.
				MainActivity.INSTANCE.mCurrentWebView.webSettings();
			}
		});

		mRelayoutPhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mImagePhone.setImageDrawable(getResources().getDrawable(R.drawable.add_app_ok));
				mImageNone.setImageDrawable(null);
				mImagePc.setImageDrawable(null);
				mImageIphone.setImageDrawable(null);
				
				mEditor.putString("set_user_agent_string", getResources().getString(R.string.set_user_agent_msg_phone));
				mEditor.apply();
				
				MainActivity.INSTANCE.mCurrentWebView.webSettings();
			}
		});
		
		mRelayoutPc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mImagePc.setImageDrawable(getResources().getDrawable(R.drawable.add_app_ok));
				mImageNone.setImageDrawable(null);
				mImagePhone.setImageDrawable(null);
				mImageIphone.setImageDrawable(null);
				
				mEditor.putString("set_user_agent_string", getResources().getString(R.string.set_user_agent_msg_pc));
				mEditor.apply();
				
				MainActivity.INSTANCE.mCurrentWebView.webSettings();
			}
		});
		
		mRelayoutIphone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mImageIphone.setImageDrawable(getResources().getDrawable(R.drawable.add_app_ok));
				mImageNone.setImageDrawable(null);
				mImagePc.setImageDrawable(null);
				mImagePhone.setImageDrawable(null);
				
				mEditor.putString("set_user_agent_string", getResources().getString(R.string.set_user_agent_msg_iphone));
				mEditor.apply();
				
				MainActivity.INSTANCE.mCurrentWebView.webSettings();
			}
		});
	}

	private void initView() {
		mRelayoutNone = findViewById(R.id.set_useragent_none);
		mRelayoutPhone = findViewById(R.id.set_useragent_phone);
		mRelayoutPc = findViewById(R.id.set_useragent_pc);
		mRelayoutIphone = findViewById(R.id.set_useragent_iphone);
		mImageNone = findViewById(R.id.set_useragent_none_image);
		mImagePhone = findViewById(R.id.set_useragent_phone_image);
		mImagePc = findViewById(R.id.set_useragent_pc_image);
		mImageIphone = findViewById(R.id.set_useragent_iphone_image);
		// Falls back to the phone string when nothing is stored, so a fresh install shows the
		// phone row checked.
		String uaString = Controller.getInstance(this).getPreferences().getString("set_user_agent_string", getResources().getString(R.string.set_user_agent_msg_phone));
		// If the stored text matches none of the four strings, for example after a resource text
		// change, no row starts checked.
		if(uaString.equals(getResources().getString(R.string.set_user_agent_msg_none))){
			mImageNone.setImageDrawable(getResources().getDrawable(R.drawable.add_app_ok));
		}else if(uaString.equals(getResources().getString(R.string.set_user_agent_msg_pc))){
			mImagePc.setImageDrawable(getResources().getDrawable(R.drawable.add_app_ok));
		}else if(uaString.equals(getResources().getString(R.string.set_user_agent_msg_iphone))){
			mImageIphone.setImageDrawable(getResources().getDrawable(R.drawable.add_app_ok));
		}else if(uaString.equals(getResources().getString(R.string.set_user_agent_msg_phone))){
			mImagePhone.setImageDrawable(getResources().getDrawable(R.drawable.add_app_ok));
		}
	}
	
	private void initActionBar() {
		setBarTitle(R.string.set_user_agent_back);
		setBack();
	}
}
