/*
 * Collects a name and URL for a custom site. A tap on the bottom bar validates them, sends them to
 * the main fragment and closes the screen. Validation rejects empty fields, input that
 * UrlUtils.isSearch classifies as a search, and any URL already stored as a custom
 * SiteEntranceNewData entry.
 */
package person.browser.just.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import person.browser.just.R;
import person.browser.just.app.MyApplication;
import person.browser.just.common.CommUtil;
import person.browser.just.common.UrlUtils;
import person.browser.just.data.NavFrom;
import person.browser.just.data.NetData.SiteEntranceNewData;

public class AddUrlApplication extends Activity {

	private LinearLayout mBottomLinearLayout;

	private EditText mAppTitle; /** 应用名称 */

	private EditText mAppUrl; /** 应用网址 */

	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_custom_app);
		mContext = this;

		final LinearLayout allRelativeLayout = findViewById(R.id.all_relativelayout);
		// Posted so it runs after the view is attached and has layout params. The width becomes
		// the screen width minus add_url_dialog_size; for example, 1080 minus 96 gives 984 pixels.
		// The cast assumes the parent is a FrameLayout.
		allRelativeLayout.post(new Runnable() {
			@Override
			public void run() {
				Point size = CommUtil.getDisplaySize();
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) allRelativeLayout.getLayoutParams();
				layoutParams.width = size.x - (int)getResources().getDimension(R.dimen.add_url_dialog_size );
				allRelativeLayout.setLayoutParams(layoutParams);
			}
		});
		initView();
		setListener();
	}

	private void setListener() {
		mBottomLinearLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// Trimming makes whitespace-only input count as empty.
				String title = mAppTitle.getText().toString().trim();
				String url = mAppUrl.getText().toString().trim();
				
				List<String> titleAndUrl = new ArrayList<String>();
				// On failure checkValid has already shown its toast, and the screen stays open for
				// correction.
				if (checkValid(title, url)) {
					titleAndUrl.add(title);
					titleAndUrl.add(url);
					Message m = Message.obtain();
					m.what = MainFragment.HANDLER_KEY_ADD_FROM_CUSTOM;
					m.obj = titleAndUrl;
					MainActivity.INSTANCE.sendMainFragmentMsg(m);

					onBackPressed();
				}
			}
		});
	}

	/**
	 * Checks run in order, and only the first failing one shows a toast: empty fields, then
	 * search-like input, then a database lookup for a repeated URL.
	 */
	private boolean checkValid(String title, String url) {
		 boolean isValid = true;

		 if (TextUtils.isEmpty(title) || TextUtils.isEmpty(url)) {
			 Toast.makeText(this, getString(R.string.addrul_is_empty), Toast.LENGTH_SHORT).show();
			 isValid = false;
		 } else if (UrlUtils.isSearch(url)) {
			 Toast.makeText(this, getString(R.string.addrul_url_is_invalid),Toast.LENGTH_SHORT).show();
			 isValid = false;
		 } else {
			 Dao<SiteEntranceNewData, String> dao = null;
			 dao = MyApplication.mApplication.getDatabaseHelper().getDao(SiteEntranceNewData.class);
			 QueryBuilder<SiteEntranceNewData, String> builder = dao.queryBuilder();
			 List<SiteEntranceNewData> sameUrlList = null;
			 try {
				 // Matches only rows whose FROM is the custom value and whose HREF equals the
				 // trimmed input exactly, so a URL that differs only by a trailing slash is not
				 // treated as a repeat.
				 builder.where().eq(SiteEntranceNewData.FROM, NavFrom.CUSTOM.getValue()).and().eq(SiteEntranceNewData.HREF, url);
				 sameUrlList = dao.query(builder.prepare());
			 } catch (SQLException e) {
				 // If the query fails, sameUrlList stays null and the URL is accepted as not
				 // repeated.
				 e.printStackTrace();
			 }
			 if (sameUrlList != null && sameUrlList.size() > 0) {
				Toast.makeText(this, getString(R.string.addrul_repeated_url),Toast.LENGTH_SHORT).show();
			 	isValid = false;
			 }
		 }
		return isValid;
	}

	private void initView() {
		mBottomLinearLayout = findViewById(R.id.bottomlayer);
		mAppTitle = findViewById(R.id.app_name);
		mAppUrl = findViewById(R.id.app_url);
	}
}
