/*
 * Lists bookmarks that are not yet on the navigation page and lets each row toggle between added
 * and removed. A row click, or the adapter through the shared handler, posts HANDLER_ADD or
 * HANDLER_DELETE with the row position. The handler sends the bookmark's name and URL to the main
 * fragment through MainActivity.INSTANCE, flips isAdd, calls createNavData and redraws just that
 * row. Adding is refused with a toast once the navigation count reaches 57.
 */
package person.browser.just.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import person.browser.just.R;
import person.browser.just.adapters.AddBookMarkFragmentAdapter;
import person.browser.just.data.BookMarkData;

public class AddBookMarkFragment extends Fragment {

    /**
     * Bookmarks from BookMarkData.queryAll, with every entry already marked isAdd removed, so each
     * row starts in the not-added state.
     */
    private List<BookMarkData> mList;

    private View mRootView;

    /**
     * Set in onAttach by a cast, so the fragment can only attach to
     * AddApplicationFragmentActivity; any other host throws ClassCastException.
     */
    private AddApplicationFragmentActivity mFragmentActivity;

    private AddBookMarkFragmentAdapter mAddBookMarkFragmentAdapter;

    private ListView mBookMarkListView;

    private LinearLayout mEmptyView;
    /** 删除消息 */
    public static final int HANDLER_DELETE = 100;

    /** 添加消息 */
    public static final int HANDLER_ADD = 101;

    /**
     * Created with no Looper argument, so it binds to the looper of the thread that constructs the
     * fragment and handles messages there in order.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HANDLER_ADD) {
                // Adds only while the count is below 57 and an adapter exists. At 56 the bookmark
                // is added; at 57 or more a toast explains the limit.
                if (MainActivity.INSTANCE.getNavNum() < 57 && mAddBookMarkFragmentAdapter != null) {
                    BookMarkData d = (BookMarkData) mAddBookMarkFragmentAdapter.getItem(msg.arg1);
                    // The list carries the name first and the URL second; the delete branch builds
                    // it the same way.
                    List<String> nameAndUrl = new ArrayList<String>();
                    nameAndUrl.add(d.Name);
                    nameAndUrl.add(d.Href);
                    Message ms = Message.obtain();
                    ms.what = MainFragment.HANDLER_KEY_ADD_FROM_BOOKMARK;
                    ms.obj = nameAndUrl;
                    MainActivity.INSTANCE.sendMainFragmentMsg(ms);
                    // The flag is flipped only after the message is sent. createNavData is then
                    // called, and only the tapped row is redrawn instead of the whole list.
                    d.isAdd = true;
                    d.createNavData();
                    updateView(msg.arg1);
                } else {
                    Toast.makeText(mFragmentActivity,getResources().getString(R.string.add_application_count),Toast.LENGTH_SHORT).show();
                }
            } else if (msg.what == HANDLER_DELETE) {
                if (mAddBookMarkFragmentAdapter != null) {
                    BookMarkData d = (BookMarkData) mAddBookMarkFragmentAdapter.getItem(msg.arg1);
                    final List<String> nameAndUrl = new ArrayList<String>();
                    nameAndUrl.add(d.Name);
                    nameAndUrl.add(d.Href);
                    Message ms = Message.obtain();
                    ms.what = MainFragment.HANDLER_KEY_DELETE_FROM_BOOKMARK;
                    ms.obj = nameAndUrl;
                    MainActivity.INSTANCE.sendMainFragmentMsg(ms);
                    d.isAdd = false;
                    d.createNavData();
                    updateView(msg.arg1);
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onAttach(Activity activity) {
        mFragmentActivity = (AddApplicationFragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.add_application_from_bookmark, null);
        initView();
        initListViewData();
        return mRootView;
    }

    private void initListViewData() {
        mList = new ArrayList<BookMarkData>();
        mList = BookMarkData.queryAll();
        List<BookMarkData> delList = new ArrayList<BookMarkData>();
		if (mList != null && mList.size() > 0) {
			// Matches are collected into delList and removed afterwards, because removing inside
			// the for-each loop would throw ConcurrentModificationException.
			for (BookMarkData d : mList) {
				if (d != null && d.isAdd) {
					delList.add(d);
				}
			}
			if (delList != null && delList.size() > 0) {
				mList.removeAll(delList);
			}
		}
        // With no rows the adapter stays null and the empty view keeps its layout visibility; the
        // handler's null checks cover that case.
        if (mList != null && mList.size() > 0) {
            mEmptyView.setVisibility(View.GONE);
            mBookMarkListView.setVisibility(View.VISIBLE);
			mAddBookMarkFragmentAdapter = new AddBookMarkFragmentAdapter(mFragmentActivity, mList);
            mAddBookMarkFragmentAdapter.setHandler(mHandler);
			mBookMarkListView.setAdapter(mAddBookMarkFragmentAdapter);
            mBookMarkListView.setOnItemClickListener(new MyOnItemClickListener());
        }
    }

    /** 初始化控件 */
    private void initView() {
        mEmptyView = mRootView.findViewById(R.id.books_empty);
        mBookMarkListView = mRootView.findViewById(R.id.books_listview);
    }

    private void updateView(int index) {
        int visibleFirstPosi = mBookMarkListView.getFirstVisiblePosition();
        // Converts the adapter position into a child index among the visible rows: position 7 with
        // row 5 first on screen gives child 2. A negative result means the row is scrolled off the
        // top, and nothing is redrawn.
        int visibLePosi = index - visibleFirstPosi;
        if (visibLePosi >= 0) {
            View view = mBookMarkListView.getChildAt(visibLePosi);
            mAddBookMarkFragmentAdapter.updateItemView(view, index);
        }
    }

    private class MyOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row's current isAdd flag picks the message, so a second tap on the same row
            // undoes the first.
            BookMarkData d = (BookMarkData) mAddBookMarkFragmentAdapter.getItem(position);
            if (d != null) {
				if (d.isAdd) {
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
