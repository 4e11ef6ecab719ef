/*
 * Hosts a ViewPager that holds a single AddBookMarkFragment page, a title view that acts as a back
 * button, and an add icon that opens AddUrlApplication for entering a custom site. onCreate hides
 * the window title, inflates the layout, binds the views and builds the pager before wiring the
 * click listeners, because the listeners use the bound fields. It then applies the app brightness
 * from stored preferences, deferring to the system unless the follow-system flag is off.
 */
package person.browser.just.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import person.browser.just.R;
import person.browser.just.adapters.AddApplicationFragmentActivityAdapter;
import person.browser.just.common.CommUtil;
import person.browser.just.controller.Controller;

public class AddApplicationFragmentActivity extends BaseMainActivity {

    private ViewPager mAddViewPager;

    private AddApplicationFragmentActivityAdapter mAddApplicationFragmentActivityAdapter;

    /**
     * Backing list handed to the pager adapter; initViewPager fills it with exactly one fragment,
     * so the pager has one page, at index 0.
     */
    private ArrayList<Fragment> mFragmentList;

    /** 书签的Fragment */
    private Fragment mBookMarkFragment;

    /** 书签 */
    private TextView mBookMarkFragmentTitle;

    /** 标题TextView */
    private TextView mTitleTextView;

    /** 用户添加 */
    private ImageView mUserAdd;

    /** 当前显示的Fragment的标识 */
    private int mCurrentIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.addapplication_fragment_layout);
        initView();
        setViewLisenter();
        setDefaultBrightness();
    }

    /**
     * Chooses between the stored brightness and following the system. A null preferences object
     * and a true follow-system flag both pass -1 to CommUtil.changeAppBrightness; only a false
     * flag passes the stored fraction.
     */
    private void setDefaultBrightness(){
        float bir = CommUtil.getSystemBrightness(this);
        // Scales the system reading by 1/255 into a fraction, which is used only as the default
        // when no brightness is stored; a reading of 204 gives 0.8.
        float ds = bir / 255;
        SharedPreferences sp = Controller.getInstance(this).getPreferences();
        if(sp == null){
            CommUtil.changeAppBrightness(this, -1);
        }else{
            float df = sp.getFloat("set_app_brightness", ds);
            // Floors the value at 0.1, so a stored 0.05 becomes 0.1 while 0.4 passes through
            // unchanged.
            df = df <= 0.1 ? 0.1f : df;
            // Defaults to true, so until a false value is stored the computed df is ignored.
            boolean isFollowSystem = Controller.getInstance(this).getPreferences().getBoolean("set_app_brightness_status", true);
            if(isFollowSystem){
                CommUtil.changeAppBrightness(this, -1);
            }else{
                CommUtil.changeAppBrightness(this, df);
            }
        }
    }

    private void setViewLisenter(){
        mUserAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddApplicationFragmentActivity.this.startActivity(new Intent(AddApplicationFragmentActivity.this,AddUrlApplication.class));
            }
        });

        mTitleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mBookMarkFragmentTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAddViewPager.setCurrentItem(1);
            }
        });
    }
    /** 初始化控件 **/
    private void initView() {
        mTitleTextView = findViewById(R.id.add_title_back);
        mUserAdd = findViewById(R.id.user_add);
        mBookMarkFragmentTitle = findViewById(R.id.add_from_bookmark);
        mAddViewPager = findViewById(R.id.add_viewPager);
        initViewPager();
    }
    /** 初始化ViewPager **/
    private void initViewPager() {
        mFragmentList = new ArrayList<Fragment>();
        mBookMarkFragment = new AddBookMarkFragment();
        mFragmentList.add(mBookMarkFragment);
        mAddApplicationFragmentActivityAdapter =
                new AddApplicationFragmentActivityAdapter(getSupportFragmentManager(), mFragmentList);

        mAddViewPager.setAdapter(mAddApplicationFragmentActivityAdapter);
        mAddViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        mAddViewPager.setCurrentItem(0);
    }

    /** ViewPager的滑动监听 **/
    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
        @Override
        public void onPageScrollStateChanged(int position) {  }
        @Override
        public void onPageSelected(int position) {
            // Only a selection of page 0 while mCurrentIndex is still 0 recolors the bookmark
            // title. mCurrentIndex is updated after the switch, so the check sees the previously
            // shown page.
            switch (position) {
                case 0:
                    if (mCurrentIndex == 0) {
                        mBookMarkFragmentTitle
                                .setTextColor(getResources().getColor(R.color.recommend_list_title_color));
                    }
                    break;
                default:
                    break;
            }
            mCurrentIndex = position;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
}
