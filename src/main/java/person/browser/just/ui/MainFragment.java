/*
 * Home screen that shows the saved site shortcuts in a paged drag-and-drop grid and applies add
 * and remove requests sent to it as Handler messages. onAttach keeps the hosting MainActivity.
 * onCreateView builds the grid adapter around mHandler, then loads local data: on the first run it
 * seeds seven built-in sites, and in every case it then reads each stored entry back into the
 * grid. Messages carry a code in what and a payload in obj. When the adapter is missing, the
 * branches that use it show a blocking error dialog that closes the activity. The add paths refuse
 * new sites once the activity reports 57 or more.
 */
package person.browser.just.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGrid;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import person.browser.just.R;
import person.browser.just.adapters.HomePagedDragDropGridAdapter;
import person.browser.just.common.CommUtil;
import person.browser.just.controller.Controller;
import person.browser.just.data.HomePageData;
import person.browser.just.data.NavFrom;
import person.browser.just.data.NetData.AddApplicationTable;
import person.browser.just.data.NetData.SiteEntranceNewData;
import person.browser.just.data.NetData.WebSites;
import person.browser.just.event.IMainEditor;
import person.browser.just.utils.PreferencesWrapper;

/**
 * 首页
 * 该类读取本地数据，并显示到GridView
 *
 */
public class MainFragment extends Fragment implements IMainEditor {

    /**
     * Message codes for mHandler's what field; each handled code expects its own obj type, read by
     * an unchecked cast.
     */
    public static final int HANDLER_KEY_ADD_HOMEPAGE = 100;
    public static final int HANDLER_REMOVE_FROM_HOMEPAGE = 102;
    public static final int HANDLER_ADD_TO_HOMEPAGE = 103;
    public static final int HANDLER_ADD_FROM_RIGHTPAGE = 104;
    public static final int HANDLER_KEY_ADD_FROM_CUSTOM = 105;
    public static final int HANDLER_KEY_DELETE_FROM_BOOKMARK = 106;
    public static final int HANDLER_KEY_ADD_FROM_BOOKMARK = 107;
    public static final int HANDLER_KEY_REFRESH_DATA = 108;

    private MainActivity mMain;
    private View mRootView;
    private HomePagedDragDropGridAdapter mSitesGridAdap;
    private PagedDragDropGrid mSitesGrid;
    private PreferencesWrapper mPre;
    private SharedPreferences.Editor mEditor;

    /**
     * Created without a Looper argument, so it runs on the looper of the thread that constructs
     * the fragment; initView hands it to the grid adapter.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == HANDLER_KEY_ADD_HOMEPAGE) {
                Intent intent = new Intent();
                intent.setClass(mMain, AddApplicationFragmentActivity.class);
                startActivity(intent);
            } else if (msg.what == HANDLER_REMOVE_FROM_HOMEPAGE) {
                AddApplicationTable item = (AddApplicationTable) msg.obj;
                if (item != null && mSitesGridAdap != null) {
                    // remove returns the removed entry, or null when none matched the name and
                    // address, in which case nothing else happens.
                    SiteEntranceNewData returnData = mSitesGridAdap.remove(item.Name, item.Href);

                    if (returnData != null) {
                        // Entries from the recommended list are saved back with their deleted flag
                        // set rather than dropped; this branch returns and skips
                        // super.handleMessage.
                        if (returnData.from == NavFrom.RECOMMENEDLIST.getValue()) {
                            // 如果横向删除时当前对象的form是从推荐表中添加。则直接将数据设置为删除
                            returnData.isDetele = true;
                            HomePageData.addData(returnData);
                            return;
                        } else {
                            // 横向删除的时候，不删除，只是保存起来
                            AddApplicationTable hasSave = AddApplicationTable
                                    .queryByName(returnData.Name);
                            // Other entries are copied into the add-application table unless a row
                            // with the same name is already there, so repeated removals create no
                            // duplicate rows.
                            if (hasSave == null) {
                                AddApplicationTable.add(returnData);
                            }
                        }
                    }
                }
            } else if (msg.what == HANDLER_ADD_TO_HOMEPAGE) {
                AddApplicationTable applicationItem = (AddApplicationTable) msg.obj;
                if (applicationItem != null) {

                    if (mSitesGridAdap == null) {
                        errorDialog();
                        return;
                    }
                    // After the site is added to the grid, the saved copy with the same name is
                    // deleted, the reverse of the removal branch above.
                    mSitesGridAdap.addNev(applicationItem);

                    // 将自定义数据库原有的添加到推荐表中的内容删除
                    AddApplicationTable tables = AddApplicationTable
                            .queryByName(applicationItem.Name);
                    if (tables != null) {
                        AddApplicationTable.DeleteAddApplictionTableData(tables);
                    }

                    Toast.makeText(mMain,
                            getResources().getString(R.string.add_success),
                            Toast.LENGTH_SHORT).show();
                }
            } else if (msg.what == HANDLER_KEY_ADD_FROM_CUSTOM) {
                // obj must be a List<String> holding the name and then the address; a list shorter
                // than two, or a count of 57 or more, shows the limit toast instead.
                List<String> nameAndUrl = (List<String>) msg.obj;

                if ((nameAndUrl != null && nameAndUrl.size() > 1)
                        && MainActivity.INSTANCE.getNavNum() < 57) {

                    if (mSitesGridAdap == null) {
                        errorDialog();
                        return;
                    }
                    // The third argument is 0 here and 1 on the bookmark path; it is the only
                    // difference between the two branches.
                    mSitesGridAdap.add(nameAndUrl.get(0), nameAndUrl.get(1),
                            0);

                    Toast.makeText(mMain,
                            getResources().getString(R.string.add_success),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(
                            mMain,
                            getResources().getString(
                                    R.string.add_application_count),
                            Toast.LENGTH_SHORT).show();
                }
            } else if (msg.what == HANDLER_KEY_ADD_FROM_BOOKMARK) {
                List<String> nameAndUrl = (List<String>) msg.obj;

                if ((nameAndUrl != null && nameAndUrl.size() > 1)
                        && MainActivity.INSTANCE.getNavNum() < 57) {

                    if (mSitesGridAdap == null) {
                        errorDialog();
                        return;
                    }
                    mSitesGridAdap.add(nameAndUrl.get(0), nameAndUrl.get(1),
                            1);

                    Toast.makeText(mMain,
                            getResources().getString(R.string.add_success),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(
                            mMain,
                            getResources().getString(
                                    R.string.add_application_count),
                            Toast.LENGTH_SHORT).show();
                }
            } else if (msg.what == HANDLER_KEY_DELETE_FROM_BOOKMARK) {
                List<String> nameAndUrl = (List<String>) msg.obj;
                // Removes by name and address; unlike the add paths it has no count limit and no
                // toast.
                if ((nameAndUrl != null && nameAndUrl.size() > 1)) {

                    if (mSitesGridAdap == null) {
                        errorDialog();
                        return;
                    }
                    mSitesGridAdap
                            .remove(nameAndUrl.get(0), nameAndUrl.get(1));
                }
            } else if (msg.what == HANDLER_ADD_FROM_RIGHTPAGE) {
                WebSites webSites = (WebSites) msg.obj;
                if (webSites != null && MainActivity.INSTANCE.getNavNum() < 57) {

                    if (mSitesGridAdap == null) {
                        errorDialog();
                        return;
                    }
                    // When addWebSites reports false, a different tip is shown instead of the
                    // success toast.
                    boolean addsuccess = mSitesGridAdap.addWebSites(webSites);
                    if (addsuccess) {
                        Toast.makeText(mMain,
                                getResources().getString(R.string.add_success),
                                Toast.LENGTH_SHORT).show();
                    } else {

                        Toast.makeText(
                                mMain,
                                getResources()
                                        .getString(
                                                R.string.add_right_page_to_home_page_tips),
                                Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(
                            mMain,
                            getResources().getString(
                                    R.string.add_application_count),
                            Toast.LENGTH_SHORT).show();
                }
            } else if (msg.what == HANDLER_KEY_REFRESH_DATA) {
                // 查询本地数据并显示
                getLocalData();
            }
            // The early returns above skip this call.
            super.handleMessage(msg);
        };
    };

    @Override
    public void onAttach(Activity activity) {
        // The cast requires the host activity to be a MainActivity; any other host throws
        // ClassCastException, and mMain stays null until attach.
        mMain = (MainActivity) activity;
        super.onAttach(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.world_main_fragment, null);

        // initView must run first: getDataFromServer ends in initDragDropData, which needs the
        // adapter.
        initView();
        getDataFromServer();

        return mRootView;
    }

    private void initDragDropData(List<SiteEntranceNewData> tmpData) {
        if (mSitesGridAdap == null) {
            errorDialog();
        } else {
            // Duplicates are removed from the list in place before the grid is refreshed with it.
            CommUtil.removeDuplicate(tmpData);

            mSitesGridAdap.refreshData(tmpData);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String today = sdf.format(System.currentTimeMillis());
            String getHomePageIconCount = Controller.getInstance(mMain).getHomePageIconCount();
            // Both stamps use yyyy-MM-dd, and String.compareTo returns the difference of the first
            // unequal characters. For example, a stored '1' against today's '9' in the same
            // position gives -8, which is at most -7 and rewrites the stamp, while equal strings
            // give 0 and leave it.
            int rst = getHomePageIconCount.compareTo(today);
            if (rst <= -7) {
                Controller.getInstance(mMain).setGetHomePageIconCount(today);
            }
        }
    }

    private void getLocalData() {
        mPre = new PreferencesWrapper(mMain);
        // The flag defaults to true, so the built-in sites are seeded once; it is written false
        // and committed only after seeding.
        boolean init = mPre.getBooleanValue("app_init", true);
        if (init) {
            List<SiteEntranceNewData> tmpData = new ArrayList<>();//推荐列表
            SiteEntranceNewData s1 = new SiteEntranceNewData();
            SiteEntranceNewData s2 = new SiteEntranceNewData();
            SiteEntranceNewData s3 = new SiteEntranceNewData();
            SiteEntranceNewData s4 = new SiteEntranceNewData();
            SiteEntranceNewData s5 = new SiteEntranceNewData();
            SiteEntranceNewData s6 = new SiteEntranceNewData();
            SiteEntranceNewData s7 = new SiteEntranceNewData();

            s1.Name = getString(R.string.PreferencesActivity_SearchUrlGoogle);
            s1.Href = "https://www.google.com";
            s1.isFromDrawable = true;
            s1.IconDrawable = R.drawable.google;

            s2.Name = getString(R.string.facebook);
            s2.Href = "https://m.facebook.com/";
            s2.isFromDrawable = true;
            s2.IconDrawable = R.drawable.facebook;

            s3.Name = getString(R.string.amazon);
            s3.Href = "https://www.amazon.com/";
            s3.isFromDrawable = true;
            s3.IconDrawable = R.drawable.amazon;

            s4.Name = getString(R.string.yahoo);
            s4.Href = "https://www.yahoo.com/";
            s4.IconDrawable = R.drawable.yahoo;
            s4.isFromDrawable = true;

            s5.Name = getString(R.string.baidu);
            s5.Href = "https://www.baidu.com";
            s5.isFromDrawable = true;
            s5.IconDrawable = R.drawable.baidu;

            s6.Name = getString(R.string.youtube);
            s6.Href = "https://m.youtube.com";
            s6.isFromDrawable = true;
            s6.IconDrawable = R.drawable.youtube;

            s7.Name = getString(R.string.twitter);
            s7.Href = "https://mobile.twitter.com";
            s7.isFromDrawable = true;
            s7.IconDrawable = R.drawable.twitter;


            tmpData.add(s1);
            tmpData.add(s2);
            tmpData.add(s3);
            tmpData.add(s4);
            tmpData.add(s5);
            tmpData.add(s6);
            tmpData.add(s7);

            // Each seeded entry gets its list position as index (0 to 6), is saved through
            // HomePageData and then builds its nav data.
            int count = tmpData.size();
            for (int i = 0; i < count; i++) {
                SiteEntranceNewData item = tmpData.get(i);
                if (item != null) {
                    item.index = i;
                    HomePageData.addData(item);
                    item.createNavData();
                }

            }
            Controller.getInstance(mMain).setGetDateFromServer(true);
            initDragDropData(tmpData);
            mPre.setBooleanValue("app_init", false);
            mPre.commit();
        }
        // Runs on every call, including right after seeding, and refreshes the grid only when
        // storage returns entries; an empty store leaves the grid as it was.
        List<SiteEntranceNewData> tmpData = SiteEntranceNewData.queryAll();
        if (tmpData != null && tmpData.size() > 0) {
            initDragDropData(tmpData);
        }
    }

    private void getDataFromServer() {
        // 查询本地数据并显示
        getLocalData();

        boolean getDateFromServer = Controller.getInstance(mMain)
                .getDateFromServer();
        if (getDateFromServer) {
        }
    }

    private void initView() {
        mSitesGrid = mRootView.findViewById(R.id.grid_sites);
        // The adapter receives mHandler along with the grid it fills.
        mSitesGridAdap = new HomePagedDragDropGridAdapter(mMain, mSitesGrid,
                mHandler);
        mSitesGrid.setAdapter(mSitesGridAdap);

    }

    public void setViewCount(int type) {
        if (mSitesGridAdap == null) {
            errorDialog();
        } else {
            // Type 0 selects seven columns; any other value selects four.
            if (type == 0) {
                mSitesGridAdap.setCOLUMN_CONUT(7);
            } else {
                mSitesGridAdap.setCOLUMN_CONUT(4);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 已添加导航网站数量(限制添加数量判断使用)
     */
    public int getNavNum() {
        // Counts the sites on the first page, without the add tile; 0 before the adapter exists.
        return mSitesGridAdap != null ? mSitesGridAdap.itemCountInPage(0) - 1 : 0;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void enterMainEditor() {

    }

    @Override
    public void exitMainEditor() {
        // Leaving edit mode resets the adapter; with no adapter, the error dialog is shown
        // instead.
        if (mSitesGridAdap != null) {
            mSitesGridAdap.reset();
        } else {
            errorDialog();
        }
    }

    private void errorDialog() {
        // Without an attached activity there is nothing to show the dialog on, so the call does
        // nothing.
        if (mMain != null) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(mMain);
            dialog.setTitle(getResources().getString(R.string.error_tips));
            dialog.setMessage(getResources().getString(R.string.error_message));
            dialog.setPositiveButton(
                    getResources().getString(R.string.Commons_Ok),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface dialog,
                                            final int which) {
                            dialog.dismiss();
                            // Confirming closes the hosting activity as well as the dialog.
                            mMain.finish();
                        }
                    });

            dialog.create();
            // Not cancelable, so the back key cannot dismiss it; the only way out is the button,
            // which finishes the activity.
            dialog.setCancelable(false);
            dialog.show();
        }
    }

}
