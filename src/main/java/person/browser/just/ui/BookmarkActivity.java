/*
 * Lists the bookmarks read through BookmarkProviderWrapper and lets the user open one in
 * MainActivity, or enter an edit mode to act on checked items. The title labels double as mode
 * flags: their current text decides whether a click enters edit mode, selects all, clears the
 * selection or leaves. Both mode changes go through mHandler messages. While editing, mCount
 * tracks the checked items, and checkCounts turns it into the menu icon set; copy, share and edit
 * run only with zero or one item checked. Deleting, or an add or edit returning RESULT_OK, reloads
 * the list from the provider and then leaves edit mode.
 */
package person.browser.just.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import person.browser.just.R;
import person.browser.just.adapters.BookmarkAdapter;
import person.browser.just.common.ApplicationUtils;
import person.browser.just.data.BookMarkData;
import person.browser.just.data.BookmarkItem;
import person.browser.just.event.IAddApplicationSetAddClick;
import person.browser.just.providers.BookmarkProviderWrapper;
import person.browser.just.providers.BookmarksColumns;

public class BookmarkActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The first two are handler message codes for entering and leaving edit mode; the last two are
     * request codes for the bookmark editor.
     */
    public static final int EDIT_START = 100;
    public static final int EDIT_FINISH = 101;
    public static final int ACTIVITY_ADD_BOOKMARK = 102;
    public static final int ACTIVITY_EDIT_BOOKMARK = 103;
    private ListView mBooksLv;
    private LinearLayout mBookmarks_LL;
    private RelativeLayout mBookmarks_Menus;
    private View mEmpty_view;
    private ImageView mEmpty_img;
    private TextView mEmpty_tv;
    private TextView mEmpty_import;
    private ImageView mEmpty_img_import;
    private ImageView mEmpty_img_add;
    private ImageView mMenu_news;
    private ImageView mMenu_copy;
    private ImageView mMenu_share;
    private ImageView mMenu_edit;
    private ImageView mMenu_del;
    private Context mContext;
    private ArrayList<BookmarkItem> mList;
    private BookmarkAdapter mAdapter;
    /**
     * Set only by editEnterEvent and cleared by finishEvent; item taps open a page only while it
     * is false.
     */
    public boolean isEditing;
    /**
     * Created on the activity's thread, so each message runs there after the current click handler
     * returns; EDIT_START and EDIT_FINISH are the only codes handled.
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
    /**
     * Number of checked items as last counted by checkCounts; selectAllEvent, cancelEvent and
     * finishEvent also set it directly.
     */
    public int mCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bookmark_acitivity);
        mContext = this;
        // Order matters: init finds the views that initList and initColor use, and deterEvent
        // inside initList needs the empty view and the list view.
        initActionBar();
        init();
        initList();
        initColor();
    }

    private void initColor() {
        findViewById(R.id.all_relativelayout).setBackgroundColor(getResources().getColor(R.color.white));
        findViewById(R.id.layout_no_bookmarks_list).setBackgroundColor(
                getResources().getColor(R.color.bookmark_view_color));
        mEmpty_img.setImageResource(R.drawable.bookmarks_nolist);
        mEmpty_tv.setTextColor(getResources().getColor(R.color.history_error_color));
        mEmpty_import.setTextColor(getResources().getColor(R.color.white));
        mEmpty_import.setBackgroundDrawable(getResources().getDrawable(R.drawable.bookmark_import_bg));
        // Index 2 is the right-hand compound drawable; alpha 255 makes it fully opaque.
        mEmpty_import.getCompoundDrawables()[2].setAlpha(255);
        mEmpty_img_import.setImageResource(R.drawable.bookmarks_imports);
        mEmpty_img_add.setImageResource(R.drawable.bookmarks_adds);
        mMenu_news.setImageResource(R.drawable.bookmarks_menu_news);
        mMenu_copy.setImageResource(R.drawable.bookmarks_menu_copy);
        mMenu_share.setImageResource(R.drawable.bookmarks_menu_share);
        mMenu_edit.setImageResource(R.drawable.bookmarks_menu_edit);
        mMenu_del.setImageResource(R.drawable.bookmarks_menu_delete);
        ((ImageView) findViewById(R.id.books_menu_line)).setBackgroundDrawable(mContext.getResources().getDrawable(
                R.drawable.search_bar_line));
    }

    private void initList() {
        mList = new ArrayList<BookmarkItem>();
        mList = BookmarkProviderWrapper.getAllBookmarks(getContentResolver());
        mAdapter = new BookmarkAdapter(mContext, mList, this);
        mBooksLv.setAdapter(mAdapter);
        mBooksLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (!isEditing) {
                    // The listener reads the mList field on each tap, so it sees the list that
                    // updateList later swaps in.
                    MainActivity.INSTANCE.navigateToUrl(mList.get(position).getmUrl());
                    finish();
                }
            }
        });
        deterEvent();
    }

    /**
     * With at least one bookmark, shows the list and the edit label; otherwise shows the empty
     * view and hides the label. Text is passed even when hiding, because setSelectText ignores
     * blank text and would skip the visibility change.
     */
    private void deterEvent() {
        if (mList.size() > 0) {
            mEmpty_view.setVisibility(View.GONE);
            mBooksLv.setVisibility(View.VISIBLE);
            setSelectText(true, getResources().getString(R.string.file_edit_dialog_title));
        } else {
            mEmpty_view.setVisibility(View.VISIBLE);
            mBooksLv.setVisibility(View.GONE);
            setSelectText(false, getResources().getString(R.string.file_edit_dialog_title));
        }
    }

    private void initActionBar() {
        setBarTitle(R.string.Commons_Bookmarks);
        backClickListener(new IAddApplicationSetAddClick() {
            @Override
            public void Click() {
                // The back label shows the Main_MenuExit string only while editing, where
                // editEnterEvent sets it, so that text is what marks edit mode here.
                String cancel = ((TextView) findViewById(R.id.title_back)).getText().toString();
                if (cancel == null || cancel.equals("") || cancel.length() == 0) {
                    return;
                }
                if (cancel.equals(getResources().getString(R.string.Main_MenuExit))) {
                    mHandler.sendEmptyMessage(EDIT_FINISH);
                } else {
                    finish();
                }
            }
        });
    }

    private void init() {
        mBookmarks_LL = findViewById(R.id.layout_bookmarks_adds);
        mBookmarks_Menus = findViewById(R.id.layout_bookmarks_menus);
        mEmpty_view = findViewById(R.id.layout_no_bookmarks_list);
        mEmpty_tv = findViewById(R.id.books_empty_tv);
        mEmpty_import = findViewById(R.id.books_empty_import_btn);
        mEmpty_import.setOnClickListener(this);
        mEmpty_img = findViewById(R.id.books_empty_img);
        mEmpty_img_import = findViewById(R.id.books_imports_iv);
        mEmpty_img_add = findViewById(R.id.books_adds_iv);

        mEmpty_img_import.setOnClickListener(this);
        mEmpty_img_add.setOnClickListener(this);

        mBooksLv = findViewById(R.id.books_listview);

        mMenu_news = findViewById(R.id.books_menu_news);
        mMenu_copy = findViewById(R.id.books_menu_copy);
        mMenu_share = findViewById(R.id.books_menu_share);
        mMenu_edit = findViewById(R.id.books_menu_edit);
        mMenu_del = findViewById(R.id.books_menu_delete);

        mMenu_news.setOnClickListener(this);
        mMenu_copy.setOnClickListener(this);
        mMenu_share.setOnClickListener(this);
        mMenu_edit.setOnClickListener(this);
        mMenu_del.setOnClickListener(this);
        // titleEvent puts its own listener on the edit label in place of the one initBaseView
        // would set.
        titleEvent();
    }

    private void titleEvent() {
        selectClickListener(new IAddApplicationSetAddClick() {
            @Override
            public void Click() {
                String edit = ((TextView) findViewById(R.id.title_edit)).getText().toString();
                if (edit == null || edit.equals("") || edit.trim().length() == 0) {
                    return;
                }
                // The label text picks the action: the edit string enters edit mode, the cancel
                // string clears all checks, and any other text, such as the select-all string,
                // checks every item.
                if (edit.equals(getResources().getString(R.string.file_edit_dialog_title))) {
                    mHandler.sendEmptyMessage(EDIT_START);
                } else {
                    if (edit.equals(getResources().getString(R.string.cancel))) {
                        cancelEvent();
                    } else {
                        selectAllEvent();
                    }
                }
            }
        });
    }

    private void selectAllEvent() {
        for (int i = 0; i < mList.size(); i++) {
            if (!mList.get(i).isChecked()) {
                mList.get(i).setIsChecked(true);
            }
        }
        mAdapter.update(mList, true);
        // mCount is set to the list size before checkCounts(true), so the increment overshoots and
        // is clamped back: 3 items → 4 → 3.
        mCount = mList.size();
        checkCounts(true);
        setSelectText(true, getResources().getString(R.string.cancel));
    }

    private void cancelEvent() {
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).isChecked()) {
                mList.get(i).setIsChecked(false);
            }
        }
        mAdapter.update(mList, true);
        // Zero followed by checkCounts(false) gives -1, which is clamped back to 0 and resets
        // every menu icon to its inactive look.
        mCount = 0;
        checkCounts(false);
        setSelectText(true, getResources().getString(R.string.base_edit_select));
    }

    /**
     * Shows the action menu in place of the add/import row and sets the bar title to
     * Main_MenuExit, which the back listener reads to detect edit mode; checkCounts(false)
     * refreshes the icons for the current count.
     */
    private void editEnterEvent() {
        isEditing = true;
        mAdapter.update(mList, isEditing);
        mBookmarks_LL.setVisibility(View.GONE);
        mBookmarks_Menus.setVisibility(View.VISIBLE);
        setSelectText(true, getResources().getString(R.string.base_edit_select));
        setBarTitle(R.string.Main_MenuExit);
        checkCounts(false);
    }

    private void finishEvent() {
        // Clears every check and the count before redrawing the adapter out of edit mode;
        // deterEvent then reapplies the empty or list view and the edit label.
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).isChecked()) {
                mList.get(i).setIsChecked(false);
            }
        }
        isEditing = false;
        mCount = 0;
        mAdapter.update(mList, isEditing);
        mBookmarks_LL.setVisibility(View.VISIBLE);
        mBookmarks_Menus.setVisibility(View.GONE);
        setBarTitle(R.string.Commons_Bookmarks);
        deterEvent();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.books_imports_iv:
                importLocalData();
                break;
            case R.id.books_adds_iv:
                addEvent();
                break;
            case R.id.books_menu_news:
                // Opens the URL of each checked item in MainActivity and finishes; this action has
                // no mCount check.
                for (int i = 0; i < mList.size(); i++) {
                    if (mList.get(i).isChecked()) {
                        final String url = mList.get(i).getmUrl();
                        MainActivity.INSTANCE.navigateToUrl(url);
                        finish();
                    }
                }
                break;
            case R.id.books_menu_copy:
                // Copy, share and edit act only with at most one item checked, matching the icons
                // checkCounts shows as active; with none checked, their loops find nothing.
                if (mCount <= 1) {
                    copyEvent();
                }
                break;
            case R.id.books_menu_share:
                if (mCount <= 1) {
                    shareEvent();
                }
                break;
            case R.id.books_menu_edit:
                if (mCount <= 1) {
                    editEvent();
                }
                break;
            case R.id.books_menu_delete:
                delEvent();
                break;
            case R.id.books_empty_import_btn:
                importLocalData();
                break;
        }
    }

    private void copyEvent() {
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).isChecked()) {
                String data = mList.get(i).getmUrl();
                ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // android.text.ClipboardManager.setText replaces the clipboard contents with the
                // URL.
                cmb.setText(data);
                Toast.makeText(mContext, getResources().getString(R.string.popup_copy_text), Toast.LENGTH_SHORT).show();
            }
        }
        // Leaving edit mode goes through the handler, so it runs after this click returns.
        mHandler.sendEmptyMessage(EDIT_FINISH);
    }

    private void addEvent() {
        Intent i = new Intent(this, EditBookmarkActivity.class);
        // A new bookmark is requested with id -1 and an empty title and URL; the result comes back
        // in onActivityResult under ACTIVITY_ADD_BOOKMARK.
        i.putExtra("EXTRA_ID_BOOKMARK_ID", (long) -1);
        i.putExtra("EXTRA_ID_BOOKMARK_TITLE", "");
        i.putExtra("EXTRA_ID_BOOKMARK_URL", "");
        i.putExtra("type", "0");
        startActivityForResult(i, ACTIVITY_ADD_BOOKMARK);
    }

    private void shareEvent() {
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).isChecked()) {
                String title = mList.get(i).getmTitle();
                String url = mList.get(i).getmUrl();
                ApplicationUtils.sharePage(BookmarkActivity.this, title, url);
            }
        }
        mHandler.sendEmptyMessage(EDIT_FINISH);
    }

    private void editEvent() {
        // Starts the editor for each checked item with its title and URL; edit mode is not left
        // here, and the list reloads when the editor returns RESULT_OK.
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).isChecked()) {
                String title = mList.get(i).getmTitle();
                String url = mList.get(i).getmUrl();
                String id = "-1";
                Intent intent = new Intent(this, EditBookmarkActivity.class);
                intent.putExtra("EXTRA_ID_BOOKMARK_ID", id);
                intent.putExtra("EXTRA_ID_BOOKMARK_TITLE", title);
                intent.putExtra("EXTRA_ID_BOOKMARK_URL", url);
                intent.putExtra("EXTRA_ID_BOOKMARK_SERIAL", ACTIVITY_EDIT_BOOKMARK);
                startActivityForResult(intent, ACTIVITY_EDIT_BOOKMARK);
            }
        }
    }

    private void delEvent() {
        if (mList.size() > 0) {
            // Walks backwards so that removing index i does not shift the items still to be
            // checked: removing 2 and then 0 from three items leaves only the item at 1.
            for (int i = mList.size() - 1; i >= 0; i--) {
                if (mList.get(i).isChecked()) {
                    String url = mList.get(i).getmUrl();
                    // A provider row is deleted only when both its URL and title match, while
                    // BookMarkData is cleared by URL alone.
                    getContentResolver().delete(BookmarksColumns.CONTENT_URI, BookmarksColumns.BOOKMARK_URL + " = ? AND "
                            + BookmarksColumns.BOOKMARK_TITLE + " = ?", new String[] {url, mList.get(i).getmTitle()});
                    BookMarkData.deleteByUrl(url);
                    mList.remove(i);
                }
            }
        }
        if (mList.size() > 0) {
            mEmpty_view.setVisibility(View.GONE);
            mBooksLv.setVisibility(View.VISIBLE);
        } else {
            mEmpty_view.setVisibility(View.VISIBLE);
            mBooksLv.setVisibility(View.GONE);
        }
        // Reloads from the provider and leaves edit mode through EDIT_FINISH.
        updateList();
    }

    /**
     * Import only shows a toast with the Bookmark_empty string.
     */
    private void importLocalData() {
        Toast.makeText(mContext, mContext.getResources().getString(R.string.Bookmark_empty), Toast.LENGTH_SHORT).show();
    }

    private void updateList() {
        // Builds a new adapter over the reloaded list, so the adapter and mList refer to the same
        // list object.
        mList = BookmarkProviderWrapper.getAllBookmarks(getContentResolver());
        mAdapter = new BookmarkAdapter(mContext, mList, this);
        mBooksLv.setAdapter(mAdapter);
        mHandler.sendEmptyMessage(EDIT_FINISH);
    }

    private void saveLocalMarks() {
        for (int i = 0; i < mList.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("title", mList.get(i).getmTitle());
            values.put("url", mList.get(i).getmUrl());
            values.put("date", mList.get(i).getmDate());
            BookmarkProviderWrapper.insertBookmark(getContentResolver(), values);
            BookMarkData.createBookMarkData(mList.get(i).getmTitle(), mList.get(i).getmUrl(), false, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Add and edit both reload only on RESULT_OK; a cancelled editor leaves the list as it
        // was.
        switch (requestCode) {
            case ACTIVITY_ADD_BOOKMARK:
                if (resultCode == Activity.RESULT_OK) {
                    updateList();
                }
                break;
            case ACTIVITY_EDIT_BOOKMARK:
                if (resultCode == Activity.RESULT_OK) {
                    updateList();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // System back first leaves edit mode, as the back label does.
        if (isEditing) {
            mHandler.sendEmptyMessage(EDIT_FINISH);
        } else {
            finish();
        }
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
     * Clamps the count to 0..list size, then picks icons: at 0 all look inactive, at 1 all look
     * active, and above 1 only delete does, since copy, share and edit handle a single item. For
     * example, 2 checked plus one more gives 3, and only delete is shown active.
     */
    public void checkCounts(boolean isAdd) {
        if (isAdd) {
            mCount++;
        } else {
            mCount--;
        }
        if (mCount <= 0) {
            mCount = 0;
        } else {
            if (mCount > mList.size()) {
                mCount = mList.size();
            }
        }
        if (mCount == 0) {
            mMenu_news.setImageDrawable(getResources().getDrawable(R.drawable.bookmarks_menu_news_default));
            mMenu_copy.setImageDrawable(getResources().getDrawable(R.drawable.bookmarks_menu_copy_default));
            mMenu_share.setImageDrawable(getResources().getDrawable(R.drawable.bookmarks_menu_share_default));
            mMenu_edit.setImageDrawable(getResources().getDrawable(R.drawable.bookmarks_menu_edit_default));
            mMenu_del.setImageDrawable(getResources().getDrawable(R.drawable.bookmarks_menu_delete_default));
        } else if (mCount == 1) {
            mMenu_news.setImageDrawable(getResources().getDrawable(R.drawable.bookmarks_menu_news));
            mMenu_copy.setImageDrawable(getResources().getDrawable(R.drawable.bookmarks_menu_copy));
            mMenu_share.setImageDrawable(getResources().getDrawable(R.drawable.bookmarks_menu_share));
            mMenu_edit.setImageDrawable(getResources().getDrawable(R.drawable.bookmarks_menu_edit));
            mMenu_del.setImageDrawable(getResources().getDrawable(R.drawable.bookmarks_menu_delete));
        } else {
            mMenu_news.setImageDrawable(getResources().getDrawable(R.drawable.bookmarks_menu_news_default));
            mMenu_copy.setImageDrawable(getResources().getDrawable(R.drawable.bookmarks_menu_copy_default));
            mMenu_share.setImageDrawable(getResources().getDrawable(R.drawable.bookmarks_menu_share_default));
            mMenu_edit.setImageDrawable(getResources().getDrawable(R.drawable.bookmarks_menu_edit_default));
            mMenu_del.setImageDrawable(getResources().getDrawable(R.drawable.bookmarks_menu_delete));
        }
        // While editing, the label offers cancel once every item is checked, and select-all
        // otherwise.
        if (isEditing) {
            if (mCount == mList.size()) {
                setSelectText(true, getResources().getString(R.string.cancel));
            } else {
                setSelectText(true, getResources().getString(R.string.base_edit_select));
            }
        }
    }
}
