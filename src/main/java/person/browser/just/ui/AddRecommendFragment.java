/*
 * Shows candidate sites in a ListView where each row toggles between added to and removed from the
 * home page. onCreateView binds the list to an empty adapter that shares the fragment's handler,
 * then starts the loading animation. Rows reach the adapter through initData, which turns entries
 * from HomePageData.queryForAllIsDelete into AddApplicationTable rows and appends the stored
 * AddApplicationTable rows. Row clicks post HANDLER_ADD or HANDLER_DELETE with the position; the
 * handler forwards the row object to the main fragment, flips isAdded and redraws that row.
 */
package person.browser.just.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import person.browser.just.R;
import person.browser.just.adapters.AddRecommendFragmentAdapter;
import person.browser.just.controller.Controller;
import person.browser.just.data.HomePageData;
import person.browser.just.data.NetData.AddApplicationData;
import person.browser.just.data.NetData.AddApplicationTable;

/**
 * 热门推荐
 * 
 */
public class AddRecommendFragment extends Fragment {

	private View mRootView;

	private AddApplicationFragmentActivity mFragmentActivity;

	private ListView mRecommendListView;

	private AddApplicationData mRecommendData;

	private SharedPreferences.Editor mEditor;
	
	private AddRecommendFragmentAdapter mAdapter;

	/** 添加消息 */
	public static final int HANDLER_ADD = 101;

	/** 删除消息 */
	public static final int HANDLER_DELETE = 100;

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == HANDLER_ADD) {
				// At 57 or more navigation entries the add is refused with a toast; below that the
				// row is added. mAdapter needs no null check here because initView creates it
				// before any row exists.
				if (MainActivity.INSTANCE.getNavNum() >= 57) {
					Toast.makeText(mFragmentActivity,getResources().getString(R.string.add_application_count),Toast.LENGTH_SHORT).show();
				} else {
					AddApplicationTable d = (AddApplicationTable)mAdapter.getItem(msg.arg1);
					Message m = Message.obtain();
					m.what = MainFragment.HANDLER_ADD_TO_HOMEPAGE;
					// The whole row object is sent, rather than the name and URL list used on the
					// bookmark page.
					m.obj = d;
					MainActivity.INSTANCE.sendMainFragmentMsg(m);
					d.isAdded = true;
					
					updateView(msg.arg1);
				}
			} else if (msg.what == HANDLER_DELETE) {
				if (mAdapter != null) {
					AddApplicationTable d = (AddApplicationTable)mAdapter.getItem(msg.arg1);
					Message m = Message.obtain();
					m.what = MainFragment.HANDLER_REMOVE_FROM_HOMEPAGE;
					m.obj = d;
					MainActivity.INSTANCE.sendMainFragmentMsg(m);
					d.isAdded = false;
					
					updateView(msg.arg1);
				}
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onAttach(Activity activity) {
		// The cast requires the host to be AddApplicationFragmentActivity; another host throws
		// ClassCastException.
		mFragmentActivity = (AddApplicationFragmentActivity)activity;
		super.onAttach(activity);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.add_application_from_recommend, null);

		mEditor = Controller.getInstance(mFragmentActivity).getEditor();
		
		initView();
		getDataFromServer();
		return mRootView;
	}
	
	/** 初始化收藏与热门数据 */
	private void initData() {

		List<HomePageData> localSource = HomePageData.queryForAllIsDelete();
		List<AddApplicationTable> adds = AddApplicationTable.queryForAll();
		
		List<AddApplicationTable> alls = new ArrayList<AddApplicationTable>();
		
		if (localSource != null && localSource.size() > 0) {
			// Copies each home page entry field by field into a new table row, so both sources can
			// share one adapter type.
			for (int i = 0 ; i < localSource.size() ; i++) {
				AddApplicationTable t = new AddApplicationTable();
				t.Name = localSource.get(i).Name;
				t.IconUrl = localSource.get(i).IconUrl;
				t.DisplayUrl = localSource.get(i).IconUrl;
				t.Discription = localSource.get(i).discription;
				t.Href = localSource.get(i).Href;
				t.from = localSource.get(i).from;
				alls.add(t);
			}
		}
		// Stored table rows are appended after the converted entries, so home page entries appear
		// first.
		if (adds != null && adds.size() > 0) {
			alls.addAll(adds);
		}
		
		// alls is never null here, so only its size decides between updating the list and showing
		// the empty view.
		if (alls != null && alls.size() > 0) {
			mRootView.findViewById(R.id.recommend_empty).setVisibility(View.GONE);
			mAdapter.update(alls);
		} else {
			mRootView.findViewById(R.id.recommend_empty).setVisibility(View.VISIBLE);
		}
	}

	private void getDataFromServer() {
		/** 启动动画 */
		mRootView.findViewById(R.id.iv_loading).setVisibility(View.VISIBLE);
		// The cast requires the loading image's drawable to be an AnimationDrawable. The view is
		// made visible before start so the frames are seen.
		AnimationDrawable animationDrawable = (AnimationDrawable) ((ImageView) mRootView.findViewById(R.id.iv_loading)).getDrawable();
		animationDrawable.start();
	}

	/** 初始化控件 */
	private void initView() {
		
		mRecommendListView = mRootView
				.findViewById(R.id.add_app_list);
		
		// The adapter starts with no rows; update, called from initData, supplies them.
		mAdapter = new AddRecommendFragmentAdapter(mFragmentActivity);
		mAdapter.setHandler(mHandler);
		mRecommendListView.setAdapter(mAdapter);
		mRecommendListView.setOnItemClickListener(new MyOnItemClickListener());
	}

	private void updateView(int index){
		int visibleFirstPosi = mRecommendListView.getFirstVisiblePosition();
    	// Maps position to child index as on the bookmark page: position 4 with row 2 first
    	// visible gives child 2. Rows above the screen give a negative index and are skipped.
    	int visibLePosi = index - visibleFirstPosi;
    	if(visibLePosi >= 0){
    		View v= mRecommendListView.getChildAt(visibLePosi);
    		mAdapter.updateItemView(v, index);
    	}
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private class MyOnItemClickListener implements
			AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			AddApplicationTable d = (AddApplicationTable) mAdapter.getItem(position);
			if (d != null) {
				if (d.isAdded) {
					Message m = Message.obtain();
					m.what = HANDLER_DELETE;
					m.arg1 = position;
					mHandler.sendMessage(m);

				} else {
					Message m = Message.obtain();
					m.what = HANDLER_ADD;
					m.arg1 = position;
					mHandler.sendMessage(m);
				}
			}
		}
	}
}
