/*
 * Shows the open tabs as a list panel over a shadow view in the main activity, where the user can
 * switch, add, swipe away or close tabs, close them all, and toggle a stored incognito flag.
 * setUiManager must run before anything else: it stores the UIManager and main activity that every
 * listener uses, then inflates the layout and wires the listeners. show() builds the list adapter
 * on first use, and on later calls reloads it from the UIManager's tab list, before making the
 * panel visible. Swipe removal and close-icon removal both call UIManager.removeTab first and drop
 * the row only when it returns true.
 */
package person.browser.just.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import person.browser.just.R;
import person.browser.just.TabController.Tab;
import person.browser.just.adapters.ArrayAdapter;
import person.browser.just.adapters.SwipeDismissAdapter;
import person.browser.just.common.ViewHolder;
import person.browser.just.controller.HomeManager;
import person.browser.just.controller.UIManager;
import person.browser.just.event.OnDismissCallback;

public class TabSelector extends LinearLayout implements View.OnClickListener {
    private Context mContext;
    private ListView mTabItems;
    private MainActivity mMain;
    private UIManager mUiManager;
    private TabSelectorListAdapter mAdapter;
    private SwipeDismissAdapter mSwipeDismissAdapter;
    private ImageView ivTrace;

    /**
     * Used by the adapter's getView to inflate row views.
     */
    private LayoutInflater mInflater;

    public TabSelector(Context context) {
        super(context);
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public TabSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Inflates popup_tab_selector as children of this view, so the findViewById calls in
     * setListener and createOrRefrech only find their views after this has run.
     */
    private void init() {
        inflate(mContext, R.layout.popup_tab_selector, this);
        mTabItems = findViewById(R.id.popup_tab_selector_list);
        // switches to the tapped tab and closes the selector
        mTabItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                    long id) {
                // The row position is used directly as the tab index, which relies on the adapter
                // rows being in the same order as UIManager's tab list.
                mUiManager.setCurrentTab(position);
                mMain.updateTabViewHolder(false);
                hide();
            }
        });
    }

    /**
     * Call once, before show(): each call inflates the layout into this view again.
     */
    public void setUiManager(UIManager uiManager) {
        this.mUiManager = uiManager;
        this.mMain = mUiManager.getMain();
        init();
        setListener();
    }

    private void setListener() {
        findViewById(R.id.btn_add_tab).setOnClickListener(this);
        findViewById(R.id.iv_close_all_tab).setOnClickListener(this);
        ivTrace = findViewById(R.id.iv_close_tab_selector);
        // The incognito flag is stored under key "isIncognitoMode" in the private preferences file
        // "setIncognitoMode", and reads as false until it is first written.
        final SharedPreferences sharedPreferencesInco = mContext.getSharedPreferences("setIncognitoMode",
                Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferencesInco.edit();
        boolean isIncognitoMode = sharedPreferencesInco.getBoolean("isIncognitoMode", false);
        // The icon starts out matching the stored flag: tab_non_trace_open when it is on and
        // tab_non_trace_close when it is off.
        if (isIncognitoMode) {
            ivTrace.setImageDrawable(mContext.getResources().getDrawable(R.drawable.tab_non_trace_open));
        } else {
            ivTrace.setImageDrawable(mContext.getResources().getDrawable(R.drawable.tab_non_trace_close));
        }

        ivTrace.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read again on every click rather than taken from setup; apply()
                // updates the in-memory preferences at once, so each click sees the toggle made by
                // the one before.
                boolean isOpen = sharedPreferencesInco.getBoolean("isIncognitoMode", false);
                if (!isOpen) {
                    Toast.makeText(mContext, mContext.getString(R.string.incognito)
                                    + " " + mContext.getString(R.string.action_open),
                            Toast.LENGTH_SHORT).show();
                    ((ImageView) findViewById(R.id.iv_close_tab_selector))
                            .setImageDrawable(mContext.getResources().getDrawable(R.drawable.tab_non_trace_open));
                    editor.putBoolean("isIncognitoMode", true);
                    editor.apply();
                }
                else{
                    Toast.makeText(mContext, mContext.getString(R.string.incognito)
                                    + " " + mContext.getString(R.string.action_close),
                            Toast.LENGTH_SHORT).show();
                    ((ImageView) findViewById(R.id.iv_close_tab_selector))
                            .setImageDrawable(mContext.getResources().getDrawable(R.drawable.tab_non_trace_close));
                    editor.putBoolean("isIncognitoMode", false);
                    editor.apply();
                }
                mMain.setNoTrace(isOpen);
            }
        });
    }

    /**
     * Creates the adapter on the first call and wraps it in a SwipeDismissAdapter attached to the
     * list; later calls keep that adapter and only reload its data.
     */
    public void createOrRefrech() {
        if (null == mAdapter) {
            mAdapter = new TabSelectorListAdapter();
            mSwipeDismissAdapter = new SwipeDismissAdapter(mAdapter, new OnDismissCallback() {
                @Override
                public void onDismiss(AbsListView absListView, int[] reverseSortedPositions) {
                    // Each swiped position is turned back into its Tab and removed through
                    // UIManager; when the positions arrive in descending order, e.g. 3 then 1,
                    // removing the higher one first leaves the lower one pointing at the same row.
                    for (int position : reverseSortedPositions) {
                        Tab tab = mAdapter.getItem(position);
                        if (tab != null) {
                            boolean isRemove = mUiManager.removeTab(tab);
                            if (isRemove) {
                                mAdapter.remove(position);
                                mMain.updateTabViewHolder(true);
                                mMain.updateToolBarSelectViewTextValue();
                            } else {
                                // When UIManager refuses the removal and only one row is left, the
                                // panel is hidden and any remaining positions are skipped.
                                if (mAdapter.getCount() == 1) {
                                    hide();
                                    return;
                                }
                            }
                        }
                    }
                }
            });
            mSwipeDismissAdapter.setAbsListView(mTabItems);
            mTabItems.setAdapter(mSwipeDismissAdapter);
        } else {
            // The list height is reset to WRAP_CONTENT so it is measured from its current rows.
            ViewGroup.LayoutParams lp = mTabItems.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mTabItems.setLayoutParams(lp);
            mAdapter.refreshData();
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close_all_tab: {
                closeAllTabPrompt();
                break;
            }
            case R.id.btn_add_tab:
                // Once UIManager reports the tab limit, adding is refused with a toast and nothing
                // else changes.
                if (mUiManager.isReachedMaximum()) {
                    Toast.makeText(mContext, mContext.getResources().getText(R.string.tab_all_view),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Any page load in the current web view is stopped before the new tab is
                    // created and the home page is shown.
                    if (mMain.mCurrentWebView.isLoading()) {
                        mMain.mCurrentWebView.stopLoading();
                    }
                    mUiManager.createTab();
                    mMain.updateTabViewHolder(false);
                    mMain.updateToolBarSelectViewTextValue();
                    mMain.toHomePageOne();
                    hide();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns false for both INVISIBLE and GONE; only VISIBLE counts as shown.
     */
    public boolean isShow() {
        return getVisibility() == View.VISIBLE;
    }

    public void show() {
        // The data is refreshed before the panel becomes visible, so the panel opens with the
        // current tab list.
        createOrRefrech();
        setVisibility(View.VISIBLE);
        // The shadow view is part of the main activity's layout, so it is looked up there and not
        // in this view; hide() reverses both visibility changes.
        mMain.findViewById(R.id.tab_shadow).setVisibility(View.VISIBLE);
    }

    public void hide() {
        this.setVisibility(View.GONE);
        mMain.findViewById(R.id.tab_shadow).setVisibility(View.GONE);
    }

    public void destroy() {
    }

    /**
     * Asks for confirmation first. Only the positive button closes every tab through UIManager,
     * refreshes the toolbar text and hides the panel; cancel just dismisses the dialog.
     */
    protected void closeAllTabPrompt() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(getResources().getString(R.string.close_all_the_tabs));
        builder.setTitle(getResources().getString(R.string.accessibility_js_modal_dialog_prompt));
        builder.setPositiveButton(getResources().getString(R.string.action_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mUiManager.closeAllTab();
                        mMain.updateToolBarSelectViewTextValue();
                        hide();
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.action_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    public class TabSelectorListAdapter extends ArrayAdapter<Tab> {
        /**
         * Index of the tab drawn as highlighted; -1 matches no row until the constructor reads the
         * current index from UIManager.
         */
        int mCurrentTabPosition = -1;

        public TabSelectorListAdapter() {
            super(mUiManager.getTabList());
            mCurrentTabPosition = mUiManager.getCurrentTabIndex();
        }

        /**
         * Replaces the rows with UIManager's current tab list, so tabs opened or closed elsewhere
         * show up the next time the panel opens.
         */
        public void refreshData() {
            clear();
            addAll(mUiManager.getTabList());
        }

        @Override
        public void notifyDataSetChanged() {
            // The current index is read again before the redraw, so the highlight follows
            // whichever tab UIManager now marks as current.
            mCurrentTabPosition = mUiManager.getCurrentTabIndex();
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row view is reused; select_tab_list_item is inflated only when none is
            // passed in.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.select_tab_list_item, null);
            }
            Tab tab = getItem(position);
            TextView text = ViewHolder.get(convertView, R.id.selecttab_item_text);
            ImageView webIcon = ViewHolder.get(convertView, R.id.selecttab_item_web_icon);
            ImageView closeImage = ViewHolder.get(convertView, R.id.selecttab_item_close);
            LinearLayout selectTabItemLayout = ViewHolder.get(convertView, R.id.layout_select_tab_item);
            // The current tab's row gets its own web icon, close icon and background. Every other
            // row gets the plain set, which has to be applied explicitly because a recycled view
            // keeps the drawables of the row it last showed.
            if (mCurrentTabPosition == position) {
                webIcon.setImageDrawable(mContext.getResources().
                        getDrawable(R.drawable.icon_current_tab_web));
                closeImage.setImageDrawable(mContext.getResources().
                        getDrawable(R.drawable.current_tab_close));
                selectTabItemLayout.setBackgroundDrawable(mContext.getResources().
                        getDrawable(R.drawable.current_tab_bg_selector));
            } else {
                webIcon.setImageDrawable(mContext.getResources().
                        getDrawable(R.drawable.icon_tab_web));
                closeImage.setImageDrawable(mContext.getResources().
                        getDrawable(R.drawable.tab_close));
                selectTabItemLayout.setBackgroundDrawable(mContext.getResources().
                        getDrawable(R.drawable.tab_bg_selector));
            }

            String title;
            if (TextUtils.isEmpty(tab.getUrl()) || HomeManager.getInstance().isHomePageUrl(tab.getUrl())) {
                title = mContext.getResources().getString(R.string.home_page);
            } else {
                if (tab.getUrl().contains("https://www.google.com")) {
                    title = "Google";
                } else {
                    title = tab.getTitle();
                }
            }

            // Numbering starts at one, so position 0 with a Google URL reads "1.Google".
            text.setText((position + 1) + "." + title);
            // The Tab itself goes into the close icon's tag, so the click removes that Tab object
            // instead of relying on a position that may have shifted after earlier removals.
            closeImage.setTag(tab);
            closeImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tab tab = (Tab) v.getTag();
                    if (tab != null) {
                        // As with swiping, the row is dropped only if UIManager removed the tab;
                        // when it refuses and a single row is left, the panel is hidden instead.
                        boolean isRemove = mUiManager.removeTab(tab);
                        if (isRemove) {
                            MainActivity.INSTANCE.updateTabViewHolder(true);
                            MainActivity.INSTANCE.updateToolBarSelectViewTextValue();
                            ViewGroup.LayoutParams lp = mTabItems.getLayoutParams();
                            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            mTabItems.setLayoutParams(lp);
                            TabSelectorListAdapter.this.remove(tab);
                        } else {
                            if (TabSelectorListAdapter.this.getCount() == 1) {
                                hide();
                            }
                        }
                    }
                }
            });
            return convertView;
        }
    }
}
