/*
 * Shows the browser's stored history in four collapsible sections (from local midnight today, the
 * day before, the six days before that, and everything older) and lets the user open, copy, share
 * or delete entries. onCreate reads all history through HistoryProviderWrapper, parses each
 * entry's date to sort it into one of four bucket lists, and binds one HistoryAdapter per bucket.
 * Edit mode is driven by the title-bar button labels and by EDIT_START and EDIT_FINISH messages
 * posted to mHandler. The bucket lists, isEditing and mCount form the shared selection state that
 * the bottom menu reads. Tapping an entry outside edit mode navigates MainActivity.INSTANCE and
 * closes this screen.
 */
package person.browser.just.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import person.browser.just.R;
import person.browser.just.adapters.HistoryAdapter;
import person.browser.just.common.ApplicationUtils;
import person.browser.just.common.UrlUtils;
import person.browser.just.controller.Controller;
import person.browser.just.data.BookmarkItem;
import person.browser.just.event.IAddApplicationSetAddClick;
import person.browser.just.providers.HistoryProviderWrapper;
import person.browser.just.widget.RevealLayout;

public class MyHistoryActivity extends BaseActivity implements View.OnClickListener {

	private Context mContext;
	private RelativeLayout mMenu_view;
	private LinearLayout mList_LL;
	private View mEmpty_view;
	private ImageView mMenu_news, mMenu_copy, mMenu_share, mMenu_del;
	private ImageView mEmpty_img, mIV_today, mIV_yester, mIV_seven,
			mIV_month;
	private TextView mEmpty_tv, mTV_today, mTV_yester, mTV_seven,
			mTV_month;
	private ListView mLv_today, mLv_yester, mLv_seven,
			mLv_month;
	private CheckBox mCBox_today, mCBox_yester, mCBox_seven, mCBox_month;

	private HistoryAdapter mAdapter_today, mAdapter_yester, mAdapter_seven,
			mAdapter_month;
	private RevealLayout mReveal_today, mReveal_yester,
			mReveal_seven, mReveal_month;
	/**
	 * Full history as read from the provider; initData empties it once its entries are copied into
	 * the buckets, and deterEvent and delEvent refill it only to test whether any history remains.
	 */
	private List<BookmarkItem> mList;
	/**
	 * Per-section entries, handed to their HistoryAdapter in initList and again on every update
	 * call, so check marks set on these items and removals made by delEvent reach the lists
	 * through those calls.
	 */
	private ArrayList<BookmarkItem> mList_today, mList_yester,
			mList_seven, mList_month;
	/**
	 * True between editEnterEvent and finishEvent; while set, item taps don't navigate and
	 * onBackPressed leaves edit mode instead of closing the screen.
	 */
	public boolean isEditing = false;
	/**
	 * Message codes for mHandler; posting them instead of calling the events directly runs the
	 * mode change on a later pass of the main loop.
	 */
	public static final int EDIT_START = 100;
	public static final int EDIT_FINISH = 101;
	/**
	 * Number of selected entries, kept by checkCounts between 0 and the total of the four buckets;
	 * the bottom menu's enabled state follows it.
	 */
	public int mCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Fullscreen comes from the shared preferences, and requestWindowFeature must precede
		// setContentView as the platform requires. The init calls run in order: initView binds
		// views and loads history, initData groups it and builds the adapters, initCheckEvent
		// reads the today bucket's size, and initColor needs the views from initView.
		super.onCreate(savedInstanceState);

		// 全屏设置
		SharedPreferences prefs = Controller.getInstance(MyHistoryActivity.this)
				.getPreferences();
		if (prefs.getBoolean("PREFERENCES_SHOW_FULL_SCREEN", false)) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		this.mContext = MyHistoryActivity.this;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.history_acitivity);

		initActionBar();
		initView();
		initData();
		initCheckEvent();
		initColor();
	}

	/**
	 * Regroups from a fresh provider read, like initData but without clearing mList; it replaces
	 * all four bucket lists and builds new adapters through initList. With no history nothing
	 * changes.
	 */
	private void updateList() {
		mList = HistoryProviderWrapper.getAllHistorys(getContentResolver()); // 获取所有历史记录
		if (mList.size() > 0) { // 如果存在历史记录
			ArrayList<BookmarkItem> today = new ArrayList<BookmarkItem>();
			ArrayList<BookmarkItem> yester = new ArrayList<BookmarkItem>();
			ArrayList<BookmarkItem> seven = new ArrayList<BookmarkItem>();
			ArrayList<BookmarkItem> month = new ArrayList<BookmarkItem>();
			// 86,400,000 ms; seven times that is 604,800,000, still inside int range, so the
			// subtractions below don't overflow.
			final int MILLIS_OF_ONE_DAY = 24 * 60 * 60 * 1000;
			try {
				// 日期获取
				Date today_date = new Date();
				SimpleDateFormat df = null;
				String time;
				Date date_time;
				for (int i = 0; i < mList.size(); i++) {
					time = mList.get(i).getmDate(); // 当前历史记录时间
					String format = "yyyy-MM-dd HH:mm:ss";
					df = new SimpleDateFormat(format);
					// parse with a ParsePosition returns null instead of throwing when the text
					// doesn't match, so such entries reach the continue below and join no section.
					date_time = time == null ? null : df.parse(time, new ParsePosition(0)); // 历史记录时间转日期格式
					// 今天时间
					format = "yyyy-MM-dd";
					df = new SimpleDateFormat(format);
					// Formatting now as a date alone and parsing it back drops the time of day,
					// giving local midnight, e.g. 15:30 becomes 00:00 of the same day. today_date
					// is overwritten with that value, so later passes reproduce the same midnight.
					time = df.format(today_date); // 转化为自己定义的时间格式
					df = new SimpleDateFormat(format);
					today_date = df.parse(time);
					// 今天凌晨时间
					Date today_morning = new Date(today_date.getTime());
					// 昨天凌晨时间
					Date yester_morning = new Date(today_morning.getTime()
							- MILLIS_OF_ONE_DAY);
					// 一周前凌晨时间
					Date seven_morning = new Date(today_morning.getTime()
							- 7 * MILLIS_OF_ONE_DAY);
					if (date_time == null)
						continue;
					// Ranges are half-open: at or after midnight is today, the 24 hours before it
					// are yesterday, from seven days before midnight up to yesterday's start is
					// the seven-day bucket, and anything older falls to month.
					if (date_time.getTime() >= today_morning.getTime()) {
						today.add(mList.get(i));
					} else if (date_time.getTime() < today_morning.getTime()
							&& date_time.getTime() >= yester_morning.getTime()) {
						yester.add(mList.get(i));
					} else if (date_time.getTime() < yester_morning.getTime()
							&& date_time.getTime() >= seven_morning.getTime()) {
						seven.add(mList.get(i));
					} else {
						month.add(mList.get(i));
					}
				}

				mList_today = today;
				mList_yester = yester;
				mList_seven = seven;
				mList_month = month;

				// Builds fresh adapters for the new lists; without it the ListViews keep showing
				// the adapters from the earlier grouping.
				this.initList();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Applies fixed colours and images to the background, the section headers, the empty-state
	 * view and the four bottom menu icons; the menu images set here are replaced by checkCounts
	 * once edit mode starts.
	 */
	private void initColor() {
		findViewById(R.id.history_relativelayout)
				.setBackgroundColor(getResources().getColor(R.color.white));
		((ImageView) findViewById(R.id.history_menu_line))
				.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.search_bar_line));
		((ImageView) findViewById(R.id.history_rev_today_line))
				.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.search_bar_line));
		((ImageView) findViewById(R.id.history_rev_yesterday_line))
				.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.search_bar_line));
		((ImageView) findViewById(R.id.history_rev_seven_line))
				.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.search_bar_line));
		((ImageView) findViewById(R.id.history_rev_month_line))
				.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.search_bar_line));
		mEmpty_img.setImageResource(R.drawable.history_nolist_view);
		mEmpty_tv.setTextColor(getResources()
				.getColor(R.color.history_error_color));

		mReveal_today.setBackgroundColor(getResources().getColor(
				R.color.history_view_color));
		mReveal_yester.setBackgroundColor(getResources().getColor(
				R.color.history_view_color));
		mReveal_seven.setBackgroundColor(getResources().getColor(
				R.color.history_view_color));
		mReveal_month.setBackgroundColor(getResources().getColor(
				R.color.history_view_color));
		mTV_today.setTextColor(getResources().getColor(
				R.color.history_text_volor));
		mTV_yester.setTextColor(getResources().getColor(
				R.color.history_text_volor));
		mTV_seven.setTextColor(getResources().getColor(
				R.color.history_text_volor));
		mTV_month.setTextColor(getResources().getColor(
				R.color.history_text_volor));

		mIV_today.setImageResource(R.drawable.history_file);
		mIV_yester.setImageResource(R.drawable.history_file);
		mIV_seven.setImageResource(R.drawable.history_file);
		mIV_month.setImageResource(R.drawable.history_file);

		mMenu_news.setImageResource(R.drawable.bookmarks_menu_news);
		mMenu_copy.setImageResource(R.drawable.bookmarks_menu_copy);
		mMenu_share.setImageResource(R.drawable.bookmarks_menu_share);
		mMenu_del.setImageResource(R.drawable.bookmarks_menu_delete);
	}

	// 多个CheckBox点击监听事件
	private void initCheckEvent() {
		// Each header checkbox shows its ListView when checked and hides it otherwise; onClick
		// toggles the boxes, so tapping a header expands or collapses its section.
		mCBox_today
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked)
							mLv_today.setVisibility(View.VISIBLE);
						else
							mLv_today.setVisibility(View.GONE);
					}
				});

		mCBox_yester
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked)
							mLv_yester.setVisibility(View.VISIBLE);
						else
							mLv_yester.setVisibility(View.GONE);
					}
				});

		mCBox_seven
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked)
							mLv_seven.setVisibility(View.VISIBLE);
						else
							mLv_seven.setVisibility(View.GONE);
					}
				});

		mCBox_month
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked)
							mLv_month.setVisibility(View.VISIBLE);
						else
							mLv_month.setVisibility(View.GONE);
					}
				});

		// Only today opens expanded, and only when it has entries. setChecked(false) on a box that
		// is already unchecked fires no change callback, so the other lists are hidden explicitly
		// below.
		if (mList_today.size() > 0)
			mCBox_today.setChecked(true);
		mCBox_yester.setChecked(false);
		mCBox_seven.setChecked(false);
		mCBox_month.setChecked(false);

		mLv_yester.setVisibility(View.GONE);
		mLv_seven.setVisibility(View.GONE);
		mLv_month.setVisibility(View.GONE);
	}

	/**
	 * Creates one HistoryAdapter per bucket, passing this activity as well, and attaches an
	 * item-click handler to each ListView. It must run after the buckets are assigned; initData
	 * and updateList call it only once grouping succeeds.
	 */
	private void initList() {
		mAdapter_today = new HistoryAdapter(mContext, mList_today, this);
		mLv_today.setAdapter(mAdapter_today);
		mLv_today.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In edit mode taps are ignored here so they don't navigate away.
				if (!isEditing) {
					String title = mList_today.get(position).getmTitle();
					String url = mList_today.get(position).getmUrl();
					// A valid URL is opened directly. Otherwise a non-null title is encoded,
					// appended to the search URL and searched. Failing both, the raw URL is
					// passed on as it is. The history screen then closes.
					if (URLUtil.isValidUrl(url))
						MainActivity.INSTANCE.navigateToUrl(url);
					else if (title != null) {
						url = UrlUtils.getSearchUrls(mContext, title);
						MainActivity.INSTANCE.navigateToUrl(url);
					} else
						MainActivity.INSTANCE.navigateToUrl(url);
					finish();
				}
			}
		});

		mAdapter_yester = new HistoryAdapter(mContext, mList_yester, this);
		mLv_yester.setAdapter(mAdapter_yester);
		mLv_yester.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same open rule as the today list: a valid URL, else a search for the title, else
				// the raw URL, then the screen closes.
				if (!isEditing) {
					String title = mList_yester.get(position).getmTitle();
					String url = mList_yester.get(position).getmUrl();
					if (URLUtil.isValidUrl(url))
						MainActivity.INSTANCE.navigateToUrl(url);
					else if (title != null) {
						url = UrlUtils.getSearchUrls(mContext, title);
						MainActivity.INSTANCE.navigateToUrl(url);
					} else
						MainActivity.INSTANCE.navigateToUrl(url);
					finish();
				}
			}
		});

		mAdapter_seven = new HistoryAdapter(mContext, mList_seven, this);
		mLv_seven.setAdapter(mAdapter_seven);
		mLv_seven.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same rule, applied to the seven-day bucket.
				if (!isEditing) {
					String title = mList_seven.get(position).getmTitle();
					String url = mList_seven.get(position).getmUrl();
					if (URLUtil.isValidUrl(url))
						MainActivity.INSTANCE.navigateToUrl(url);
					else if (title != null) {
						url = UrlUtils.getSearchUrls(mContext, title);
						MainActivity.INSTANCE.navigateToUrl(url);
					} else
						MainActivity.INSTANCE.navigateToUrl(url);
					finish();
				}
			}
		});

		mAdapter_month = new HistoryAdapter(mContext, mList_month, this);
		mLv_month.setAdapter(mAdapter_month);
		mLv_month.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same rule, applied to the oldest bucket.
				if (!isEditing) {
					String title = mList_month.get(position).getmTitle();
					String url = mList_month.get(position).getmUrl();
					if (URLUtil.isValidUrl(url))
						MainActivity.INSTANCE.navigateToUrl(url);
					else if (title != null) {
						url = UrlUtils.getSearchUrls(mContext, title);
						MainActivity.INSTANCE.navigateToUrl(url);
					} else
						MainActivity.INSTANCE.navigateToUrl(url);
					finish();
				}
			}
		});
	}

	// 标题栏事件初始化
	private void initActionBar() {
		// The back label doubles as mode state: editEnterEvent sets the bar title to the
		// Main_MenuExit string, and a matching label ends edit mode through mHandler while any
		// other non-empty label closes the screen. An empty label does nothing.
		setBarTitle(R.string.HistoryListActivity_Title);
		backClickListener(new IAddApplicationSetAddClick() {
			@Override
			public void Click() {
				TextView view = findViewById(R.id.title_back);
				String title = view.getText().toString();
				if (title != null && !title.equals("") && title.length() != 0)
					if (title.equals(getResources().getString(
							R.string.Main_MenuExit)))
						mHandler.sendEmptyMessage(EDIT_FINISH);
					else
						finish();
			}
		});
	}

	/**
	 * Binds every view and click listener and starts all lists empty so later size checks never
	 * meet null. History is then read twice, once here and again in deterEvent, whose result is
	 * what initData groups.
	 */
	private void initView() {
		mEmpty_view = findViewById(R.id.layout_no_history_list);
		mEmpty_img = findViewById(R.id.history_empty_img);
		mEmpty_tv = findViewById(R.id.history_empty_tv);

		mList_LL = findViewById(R.id.history_list);
		mReveal_today = findViewById(R.id.history_rev_today);
		mReveal_yester = findViewById(R.id.history_rev_yesterday);
		mReveal_seven = findViewById(R.id.history_rev_seven);
		mReveal_month = findViewById(R.id.history_rev_month);

		mReveal_today.setOnClickListener(this);
		mReveal_yester.setOnClickListener(this);
		mReveal_seven.setOnClickListener(this);
		mReveal_month.setOnClickListener(this);

		mLv_today = findViewById(R.id.history_today_listview);
		mLv_yester = findViewById(R.id.history_yesterday_listview);
		mLv_seven = findViewById(R.id.history_seven_listview);
		mLv_month = findViewById(R.id.history_month_listview);

		mCBox_today = findViewById(R.id.history_rev_today_box);
		mCBox_yester = findViewById(R.id.history_rev_yesterday_box);
		mCBox_seven = findViewById(R.id.history_rev_seven_box);
		mCBox_month = findViewById(R.id.history_rev_month_box);

		mTV_today = findViewById(R.id.history_rev_today_tv);
		mTV_yester = findViewById(R.id.history_rev_yesterday_tv);
		mTV_seven = findViewById(R.id.history_rev_seven_tv);
		mTV_month = findViewById(R.id.history_rev_month_tv);

		mIV_today = findViewById(R.id.history_rev_today_img);
		mIV_yester = findViewById(R.id.history_rev_yesterday_img);
		mIV_seven = findViewById(R.id.history_rev_seven_img);
		mIV_month = findViewById(R.id.history_rev_month_img);

		mMenu_view = findViewById(R.id.layout_history_menus);
		mMenu_news = findViewById(R.id.history_menu_news);
		mMenu_copy = findViewById(R.id.history_menu_copy);
		mMenu_share = findViewById(R.id.history_menu_share);
		mMenu_del = findViewById(R.id.history_menu_delete);
		mMenu_news.setOnClickListener(this);
		mMenu_copy.setOnClickListener(this);
		mMenu_share.setOnClickListener(this);
		mMenu_del.setOnClickListener(this);

		mList = new ArrayList<BookmarkItem>();
		mList_today = new ArrayList<BookmarkItem>();
		mList_yester = new ArrayList<BookmarkItem>();
		mList_seven = new ArrayList<BookmarkItem>();
		mList_month = new ArrayList<BookmarkItem>();
		mList = HistoryProviderWrapper.getAllHistorys(getContentResolver()); // 获取所有历史记录

		titleEvent(); // 设置右键事件：编辑、全选、取消
		deterEvent(); // 判定是否显示无历史记录图片
	}

	// 标题栏右键事件
	private void titleEvent() {
		// The right button's label selects the action: the edit label posts EDIT_START, the cancel
		// label clears the selection, and any other non-blank label selects everything. The label
		// is rewritten by deterEvent, editEnterEvent, selectAllEvent, cancelEvent and checkCounts.
		selectClickListener(new IAddApplicationSetAddClick() {
			@Override
			public void Click() {
				TextView view = findViewById(R.id.title_edit);
				String title = view.getText().toString();
				if (title != null && !title.equals("") && title.trim().length() != 0)
					if (title.equals(getResources().getString(
							R.string.file_edit_dialog_title)))
						mHandler.sendEmptyMessage(EDIT_START);
					else if (title.equals(getResources().getString(
							R.string.cancel)))
						cancelEvent();
					else
						selectAllEvent();
			}
		});
	}

	// 全选事件
	private void selectAllEvent() {
		// Checks every entry and redraws each adapter in edit mode.
		for (int i = 0; i < mList_today.size(); i++)
			if (!mList_today.get(i).isChecked())
				mList_today.get(i).setIsChecked(true);
		mAdapter_today.update(mList_today, true);

		for (int i = 0; i < mList_yester.size(); i++)
			if (!mList_yester.get(i).isChecked())
				mList_yester.get(i).setIsChecked(true);
		mAdapter_yester.update(mList_yester, true);

		for (int i = 0; i < mList_seven.size(); i++)
			if (!mList_seven.get(i).isChecked())
				mList_seven.get(i).setIsChecked(true);
		mAdapter_seven.update(mList_seven, true);

		for (int i = 0; i < mList_month.size(); i++)
			if (!mList_month.get(i).isChecked())
				mList_month.get(i).setIsChecked(true);
		mAdapter_month.update(mList_month, true);

		// mCount is set to the total before checkCounts(true) adds one; the clamp brings it back,
		// e.g. 3+2+0+1 = 6 becomes 7 and then 6, so with more than one entry only delete stays
		// enabled.
		mCount = mList_today.size() + mList_yester.size() + mList_seven.size()
				+ mList_month.size();
		checkCounts(true);

		// Flips the right button to cancel so the next press runs cancelEvent.
		setSelectText(true, getResources().getString(R.string.cancel));
	}

	// 取消事件
	private void cancelEvent() {
		// Clears every check but stays in edit mode.
		for (int i = 0; i < mList_today.size(); i++)
			if (mList_today.get(i).isChecked())
				mList_today.get(i).setIsChecked(false);
		mAdapter_today.update(mList_today, true);

		for (int i = 0; i < mList_yester.size(); i++)
			if (mList_yester.get(i).isChecked())
				mList_yester.get(i).setIsChecked(false);
		mAdapter_yester.update(mList_yester, true);

		for (int i = 0; i < mList_seven.size(); i++)
			if (mList_seven.get(i).isChecked())
				mList_seven.get(i).setIsChecked(false);
		mAdapter_seven.update(mList_seven, true);

		for (int i = 0; i < mList_month.size(); i++)
			if (mList_month.get(i).isChecked())
				mList_month.get(i).setIsChecked(false);
		mAdapter_month.update(mList_month, true);

		// checkCounts(false) takes this to -1, which the clamp returns to 0, greying all four menu
		// items.
		mCount = 0;
		checkCounts(false);

		setSelectText(true, getResources()
				.getString(R.string.base_edit_select));
	}

	// 进入编辑模式
	private void editEnterEvent() {
		// Shows the bottom menu and redraws the adapters with isEditing true; it relies on
		// initList having run, since the adapters are only created there.
		mMenu_view.setVisibility(View.VISIBLE);
		isEditing = true;
		mAdapter_today.update(mList_today, isEditing);
		mAdapter_yester.update(mList_yester, isEditing);
		mAdapter_seven.update(mList_seven, isEditing);
		mAdapter_month.update(mList_month, isEditing);
		setSelectText(true, getResources()
				.getString(R.string.base_edit_select));
		setBarTitle(R.string.Main_MenuExit);
		// mCount is 0 here (its initial value, or reset by finishEvent), so this leaves it at 0
		// and greys the menu.
		checkCounts(false);
	}

	// 退出编辑模式
	private void finishEvent() {
		// isEditing is cleared first so the update calls below redraw the lists in normal mode.
		isEditing = false;
		for (int i = 0; i < mList_today.size(); i++)
			if (mList_today.get(i).isChecked())
				mList_today.get(i).setIsChecked(false);
		mAdapter_today.update(mList_today, isEditing);

		for (int i = 0; i < mList_yester.size(); i++)
			if (mList_yester.get(i).isChecked())
				mList_yester.get(i).setIsChecked(false);
		mAdapter_yester.update(mList_yester, isEditing);

		for (int i = 0; i < mList_seven.size(); i++)
			if (mList_seven.get(i).isChecked())
				mList_seven.get(i).setIsChecked(false);
		mAdapter_seven.update(mList_seven, isEditing);

		for (int i = 0; i < mList_month.size(); i++)
			if (mList_month.get(i).isChecked())
				mList_month.get(i).setIsChecked(false);
		mAdapter_month.update(mList_month, isEditing);

		mCount = 0;
		setBarTitle(R.string.HistoryListActivity_Title);
		mMenu_view.setVisibility(View.GONE);
		// Rereads history to choose between the list and the empty view and to reset the right
		// button to the edit label.
		deterEvent();
	}

	// 判定是否显示暂无历史记录
	private void deterEvent() {
		// The right-button label is set to edit either way; when no history remains, false is
		// passed as the first argument to setSelectText.
		mList = HistoryProviderWrapper.getAllHistorys(getContentResolver()); // 获取所有历史记录
		if (mList.size() > 0) { // 如果存在历史记录
			mEmpty_view.setVisibility(View.GONE);
			mList_LL.setVisibility(View.VISIBLE);
			setSelectText(true, getResources().getString(
					R.string.file_edit_dialog_title));
		} else {
			mEmpty_view.setVisibility(View.VISIBLE);
			mList_LL.setVisibility(View.GONE);
			setSelectText(false, getResources().getString(
					R.string.file_edit_dialog_title));
		}
	}

	// 初始化数据
	private void initData() {
		// Works on the mList that deterEvent loaded during initView; with no history nothing is
		// grouped and no adapters are created.
		if (mList.size() > 0) { // 如果存在历史记录
			ArrayList<BookmarkItem> today = new ArrayList<BookmarkItem>();
			ArrayList<BookmarkItem> yester = new ArrayList<BookmarkItem>();
			ArrayList<BookmarkItem> seven = new ArrayList<BookmarkItem>();
			ArrayList<BookmarkItem> month = new ArrayList<BookmarkItem>();
			final int MILLIS_OF_ONE_DAY = 24 * 60 * 60 * 1000;
			// An entry with no date or one in another format is left out of every section. Any
			// other failure abandons the whole grouping: the bucket fields keep their earlier lists
			// and initList is not run, so no adapters are attached.
			try {
				// 日期获取
				Date today_date = new Date();
				SimpleDateFormat df = null;
				String time;
				Date date_time;
				for (int i = 0; i < mList.size(); i++) {
					time = mList.get(i).getmDate(); // 当前历史记录时间
					String format = "yyyy-MM-dd HH:mm:ss";
					df = new SimpleDateFormat(format);
					date_time = time == null ? null : df.parse(time, new ParsePosition(0)); // 历史记录时间转日期格式
					// 今天时间
					format = "yyyy-MM-dd";
					df = new SimpleDateFormat(format);
					time = df.format(today_date); // 转化为自己定义的时间格式
					df = new SimpleDateFormat(format);
					today_date = df.parse(time);
					// 今天凌晨时间
					Date today_morning = new Date(today_date.getTime());
					// 昨天凌晨时间
					Date yester_morning = new Date(today_morning.getTime()
							- MILLIS_OF_ONE_DAY);
					// 一周前凌晨时间
					Date seven_morning = new Date(today_morning.getTime()
							- 7 * MILLIS_OF_ONE_DAY);
					if (date_time == null)
						continue;
					// Example: if today's midnight is M, an entry at M plus 9 hours is today, M
					// minus 5 hours is yesterday, M minus 3 days is seven, and M minus 10 days is
					// month.
					if (date_time.getTime() >= today_morning.getTime()) {
						today.add(mList.get(i));
					} else if (date_time.getTime() < today_morning.getTime()
							&& date_time.getTime() >= yester_morning.getTime()) {
						yester.add(mList.get(i));
					} else if (date_time.getTime() < yester_morning.getTime()
							&& date_time.getTime() >= seven_morning.getTime()) {
						seven.add(mList.get(i));
					} else {
						month.add(mList.get(i));
					}
				}

				mList_today = today;
				mList_yester = yester;
				mList_seven = seven;
				mList_month = month;
				// The buckets are separate lists, so clearing mList leaves their entries in place.
				mList.clear();

				this.initList();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Header taps toggle their checkbox, whose listener from initCheckEvent then shows or hides
	 * the list. Menu taps dispatch to the selection actions, which checkCounts enables only for
	 * the counts that suit them.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.history_rev_today:
			if (mCBox_today.isChecked())
				mCBox_today.setChecked(false);
			else
				mCBox_today.setChecked(true);
			break;
		case R.id.history_rev_yesterday:
			if (mCBox_yester.isChecked())
				mCBox_yester.setChecked(false);
			else
				mCBox_yester.setChecked(true);
			break;
		case R.id.history_rev_seven:
			if (mCBox_seven.isChecked())
				mCBox_seven.setChecked(false);
			else
				mCBox_seven.setChecked(true);
			break;
		case R.id.history_rev_month:
			if (mCBox_month.isChecked())
				mCBox_month.setChecked(false);
			else
				mCBox_month.setChecked(true);
			break;
		case R.id.history_menu_news:
			openEvent();
			break;
		case R.id.history_menu_copy:
			copyEvent();
			break;
		case R.id.history_menu_share:
			shareEvent();
			break;
		case R.id.history_menu_delete:
			delEvent();
			break;
		}
	}

	/**
	 * The loops keep the URL of the last checked entry, scanning today, yesterday, seven and month
	 * in that order; the copy item is enabled only when mCount is 1. A null URL from that entry
	 * skips the copy and the toast.
	 */
	private void copyEvent() {
		String url = "";
		for (int i = 0; i < mList_today.size(); i++)
			if (mList_today.get(i).isChecked())
				url = mList_today.get(i).getmUrl();
		for (int i = 0; i < mList_yester.size(); i++)
			if (mList_yester.get(i).isChecked())
				url = mList_yester.get(i).getmUrl();
		for (int i = 0; i < mList_seven.size(); i++)
			if (mList_seven.get(i).isChecked())
				url = mList_seven.get(i).getmUrl();
		for (int i = 0; i < mList_month.size(); i++)
			if (mList_month.get(i).isChecked())
				url = mList_month.get(i).getmUrl();

		if (url != null) {
			ClipboardManager cmb = (ClipboardManager) mContext
					.getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(url);
			Toast.makeText(mContext,
					getResources().getString(R.string.popup_copy_text),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * url starts null, so nothing happens unless a checked entry has a URL. EDIT_FINISH is only
	 * queued, so finishEvent runs on a later message while navigation and finish happen now.
	 */
	private void openEvent() {
		String url = null;
		for (int i = 0; i < mList_today.size(); i++)
			if (mList_today.get(i).isChecked())
				url = mList_today.get(i).getmUrl();
		for (int i = 0; i < mList_yester.size(); i++)
			if (mList_yester.get(i).isChecked())
				url = mList_yester.get(i).getmUrl();
		for (int i = 0; i < mList_seven.size(); i++)
			if (mList_seven.get(i).isChecked())
				url = mList_seven.get(i).getmUrl();
		for (int i = 0; i < mList_month.size(); i++)
			if (mList_month.get(i).isChecked())
				url = mList_month.get(i).getmUrl();

		if (url != null) {
			mHandler.sendEmptyMessage(EDIT_FINISH);
			MainActivity.INSTANCE.navigateToUrl(url);
			this.finish();
		}
	}

	/**
	 * Takes the title and URL of the last checked entry in the same scan order and shares only
	 * when both are non-null.
	 */
	private void shareEvent() {
		String title = "";
		String url = "";
		for (int i = 0; i < mList_today.size(); i++)
			if (mList_today.get(i).isChecked()) {
				title = mList_today.get(i).getmTitle();
				url = mList_today.get(i).getmUrl();
			}
		for (int i = 0; i < mList_yester.size(); i++)
			if (mList_yester.get(i).isChecked()) {
				title = mList_yester.get(i).getmTitle();
				url = mList_yester.get(i).getmUrl();
			}
		for (int i = 0; i < mList_seven.size(); i++)
			if (mList_seven.get(i).isChecked()) {
				title = mList_seven.get(i).getmTitle();
				url = mList_seven.get(i).getmUrl();
			}
		for (int i = 0; i < mList_month.size(); i++)
			if (mList_month.get(i).isChecked()) {
				title = mList_month.get(i).getmTitle();
				url = mList_month.get(i).getmUrl();
			}
		if (title != null && url != null)
			ApplicationUtils.sharePage(this, title, url);
	}

	// 删除事件
	private void delEvent() {
		String url = "";
		// Loops run from the end so remove(i) shifts only entries already visited; e.g. with
		// checks at 1 and 2 of three entries, 2 then 1 are removed, whereas a forward loop would
		// skip the entry moving into slot 1.
		for (int i = mList_today.size() - 1; i >= 0; i--)
			if (mList_today.get(i).isChecked()) {
				url = mList_today.get(i).getmUrl();
				// Removal from the provider goes by URL, one call per checked entry, before the
				// entry leaves the bucket.
				HistoryProviderWrapper.deleteHistoryByUrl(getContentResolver(),
						url);
				mList_today.remove(i);
			}
		for (int i = mList_yester.size() - 1; i >= 0; i--)
			if (mList_yester.get(i).isChecked()) {
				url = mList_yester.get(i).getmUrl();
				HistoryProviderWrapper.deleteHistoryByUrl(getContentResolver(),
						url);
				mList_yester.remove(i);
			}
		for (int i = mList_seven.size() - 1; i >= 0; i--)
			if (mList_seven.get(i).isChecked()) {
				url = mList_seven.get(i).getmUrl();
				HistoryProviderWrapper.deleteHistoryByUrl(getContentResolver(),
						url);
				mList_seven.remove(i);
			}
		for (int i = mList_month.size() - 1; i >= 0; i--)
			if (mList_month.get(i).isChecked()) {
				url = mList_month.get(i).getmUrl();
				HistoryProviderWrapper.deleteHistoryByUrl(getContentResolver(),
						url);
				mList_month.remove(i);
			}

		// A box still checked on an emptied section is unchecked, which fires its listener and
		// hides that ListView.
		if (mList_today.size() == 0)
			mCBox_today.setChecked(false);
		if (mList_yester.size() == 0)
			mCBox_yester.setChecked(false);
		if (mList_seven.size() == 0)
			mCBox_seven.setChecked(false);
		if (mList_month.size() == 0)
			mCBox_month.setChecked(false);

		// 判定
		mList = HistoryProviderWrapper.getAllHistorys(getContentResolver()); // 获取所有历史记录
		// A fresh read decides whether to show the empty view; finishEvent, queued next, reads
		// history again through deterEvent.
		if (mList.size() == 0) {
			mEmpty_view.setVisibility(View.VISIBLE);
			mList_LL.setVisibility(View.GONE);
		}
		mHandler.sendEmptyMessage(EDIT_FINISH);
	}

	/**
	 * Created during construction on the main thread without an explicit Looper, so it binds to
	 * that thread's looper. Edit-mode changes pass through it as EDIT_START and EDIT_FINISH, and
	 * other codes are ignored.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EDIT_START:
				editEnterEvent();
				break;
			case EDIT_FINISH:
				finishEvent();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onBackPressed() {
		// In edit mode Back leaves edit mode instead of closing the screen.
		if (isEditing)
			mHandler.sendEmptyMessage(EDIT_FINISH);
		else
			finish();
	}

	@Override
	protected void back() {
		super.back();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Called with true for one more selection and false for one fewer; it moves mCount by one and
	 * clamps it to 0..total of the four buckets. Zero greys and disables all four menu items,
	 * exactly one enables all of them, and more than one leaves only delete enabled, since open,
	 * copy and share each use one entry.
	 */
	public void checkCounts(boolean isPlus) {
		if (isPlus) // 选定 +1
			mCount++;
		else
			// 未选定 -1
			mCount--;
		// Example: with 5 entries and mCount at 4, checkCounts(true) gives 5, which equals counts,
		// so the label below turns to cancel.
		int counts = mList_today.size() + mList_yester.size()
				+ mList_seven.size() + mList_month.size();
		if (mCount <= 0) {
			mCount = 0;
		} else if (mCount >= counts) {
			mCount = counts;
		}
		if (mCount == 0) { // 选择为0时 底部项全部变灰不可选定
			mMenu_news.setImageDrawable(getResources().getDrawable(
					R.drawable.bookmarks_menu_news_default));
			mMenu_copy.setImageDrawable(getResources().getDrawable(
					R.drawable.bookmarks_menu_copy_default));
			mMenu_share.setImageDrawable(getResources().getDrawable(
					R.drawable.bookmarks_menu_share_default));
			mMenu_del.setImageDrawable(getResources().getDrawable(
					R.drawable.bookmarks_menu_delete_default));
			mMenu_news.setEnabled(false);
			mMenu_copy.setEnabled(false);
			mMenu_share.setEnabled(false);
			mMenu_del.setEnabled(false);
		} else if (mCount == 1) {
			mMenu_news.setImageDrawable(getResources().getDrawable(
					R.drawable.bookmarks_menu_news));
			mMenu_copy.setImageDrawable(getResources().getDrawable(
					R.drawable.bookmarks_menu_copy));
			mMenu_share.setImageDrawable(getResources().getDrawable(
					R.drawable.bookmarks_menu_share));
			mMenu_del.setImageDrawable(getResources().getDrawable(
					R.drawable.bookmarks_menu_delete));
			mMenu_news.setEnabled(true);
			mMenu_copy.setEnabled(true);
			mMenu_share.setEnabled(true);
			mMenu_del.setEnabled(true);
		} else {
			mMenu_news.setImageDrawable(getResources().getDrawable(
					R.drawable.bookmarks_menu_news_default));
			mMenu_copy.setImageDrawable(getResources().getDrawable(
					R.drawable.bookmarks_menu_copy_default));
			mMenu_share.setImageDrawable(getResources().getDrawable(
					R.drawable.bookmarks_menu_share_default));
			mMenu_del.setImageDrawable(getResources().getDrawable(
					R.drawable.bookmarks_menu_delete));
			mMenu_news.setEnabled(false);
			mMenu_copy.setEnabled(false);
			mMenu_share.setEnabled(false);
			mMenu_del.setEnabled(true);
		}
		// Only in edit mode is the right button relabelled: cancel once every entry is selected,
		// otherwise the base_edit_select label, which titleEvent treats as select all.
		if (isEditing) {
			if (mCount == counts) {
				setSelectText(true, getResources().getString(R.string.cancel));
			} else {
				setSelectText(true, getResources().getString(
						R.string.base_edit_select));
			}
		}
	}
}
