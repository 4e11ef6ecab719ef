/*
 * Base screen for activities whose title bar holds a back label (title_back) and an edit label
 * (title_edit). onCreate applies the stored app brightness and loads the edit-mode label strings.
 * initBaseView then wires both labels into a three-state edit cycle kept in mEditStatus, and the
 * action methods swap the label texts as the state changes. Subclasses can instead use the
 * setBarTitle, setSelectText and listener helpers, which look the views up by id. Setting a
 * listener through selectClickListener or backClickListener replaces the one initBaseView put on
 * that label.
 */
package person.browser.just.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import person.browser.just.R;
import person.browser.just.common.CommUtil;
import person.browser.just.controller.Controller;
import person.browser.just.event.IAddApplicationSetAddClick;
import person.browser.just.event.IEditor;

public class BaseActivity extends Activity implements IEditor {
    /**
     * Edit-mode states; only the int from getStatus is stored, in mEditStatus.
     */
    enum EditStatus {
        EXIT(0), SELECT_ALL(1), CANCEL(2);

        int status;

        private EditStatus(int i) {
            status = i;
        }

        public int getStatus() {
            return status;
        }
    }

    private TextView mBackTv;
    private TextView mEditTv;
    private String mEditText;
    private String mEditingTitleText;
    private String mExitEditTitleText;
    private String mEditSeletAllText;
    private String mEditCancelText;
    /**
     * Starts outside edit mode, so the first edit click enters it and a back click finishes the
     * activity.
     */
    private int mEditStatus = EditStatus.EXIT.getStatus();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before any layout is set, so each subclass screen opens at the saved brightness.
        setDefaultBrightness();

        mEditText = getResources().getString(R.string.file_edit_dialog_title);
        mEditSeletAllText = getResources().getString(R.string.base_edit_select);
        mEditCancelText = getResources().getString(R.string.cancel);

        // Bar title shown while editing; exitEditAction restores mExitEditTitleText instead, which
        // only setBarTitle(int) fills.
        mEditingTitleText = getResources().getString(R.string.Main_MenuExit);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Must run after setContentView; it caches both labels that the action methods below write to.
     */
    public void initBaseView() {
        mBackTv = findViewById(R.id.title_back);
        mEditTv = findViewById(R.id.title_edit);
        mEditTv.setText(mEditText);

        mEditTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click on the edit label calls the action that moves to the next state,
                // cycling EXIT → SELECT_ALL → CANCEL → SELECT_ALL and so on.
                if (EditStatus.EXIT.getStatus() == mEditStatus) {
                    enterEditAction();
                } else if (EditStatus.SELECT_ALL.getStatus() == mEditStatus) {
                    editSelectAllAction();
                } else if (EditStatus.CANCEL.getStatus() == mEditStatus) {
                    editCancelAction();
                }
            }
        });

        mBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While any edit state is active, back leaves edit mode instead of closing the
                // screen.
                if (EditStatus.EXIT.getStatus() != mEditStatus) {
                    exitEditAction();
                } else {
                    finish();
                }
            }
        });
    }

    private void setDefaultBrightness() {
        // System brightness is on a 0–255 scale and the window uses 0–1, so 128 gives about 0.50;
        // this is the fallback when no value is stored.
        float preValue = CommUtil.getSystemBrightness(BaseActivity.this) / 255f;
        SharedPreferences prefs = Controller.getInstance(this).getPreferences();
        if (prefs == null) {
            CommUtil.changeAppBrightness(BaseActivity.this, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
        } else {
            float brightness = prefs.getFloat("set_app_brightness", preValue);
            // Stored values at or below 0.1 are raised to 0.1, so the applied value is never under
            // 0.1.
            if (brightness <= 0.1) {
                brightness = 0.1f;
            }
            final boolean defaultMode = Controller.getInstance(this).getPreferences()
                    .getBoolean("set_app_brightness_status", true);
            // The status flag defaults to true, and then the window follows the system brightness;
            // the stored value is applied only when the flag is false.
            if (defaultMode) {
                CommUtil.changeAppBrightness(BaseActivity.this, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
            } else {
                CommUtil.changeAppBrightness(BaseActivity.this, brightness);
            }
        }
    }

    protected void setBarTitle(int id) {
        mExitEditTitleText = getResources().getString(id);
        setBarTitle();
    }

    protected void setBarTitle() {
        setBarTitle(mExitEditTitleText);
    }

    /**
     * Looks up the back label if initBaseView has not run yet, so subclasses can set the title
     * before calling it or without it.
     */
    protected void setBarTitle(String title) {
        if (mBackTv == null) {
            mBackTv = findViewById(R.id.title_back);
        }
        mBackTv.setText(title);
    }

    protected void setBack() {
        if (findViewById(R.id.title_back) != null) {
            findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    back();
                }
            });
        }
    }

    protected void back() {
        finish();
    }

    /**
     * Uses the cached mEditTv, so it needs initBaseView first; the two-argument form below looks
     * the view up by id instead.
     */
    public void setSelectText(boolean visible) {
        if (visible) {
            mEditTv.setVisibility(View.VISIBLE);
        } else {
            mEditTv.setVisibility(View.GONE);
        }
    }

    public void setSelectText(boolean visible, String text) {
        // Null, empty or blank text returns early, leaving both visibility and text as they were.
        if (text == null || text.equals("") || text.trim().length() == 0) {
            return;
        }
        if (visible) {
            findViewById(R.id.title_edit).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.title_edit).setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.title_edit)).setText(text);
    }

    protected void selectClickListener(final IAddApplicationSetAddClick iAddApplicationSetAddClick) {
        findViewById(R.id.title_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iAddApplicationSetAddClick.Click();
            }
        });
    }

    protected void backClickListener(final IAddApplicationSetAddClick iAddApplicationSetAddClick) {
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iAddApplicationSetAddClick.Click();
            }
        });
    }

    @Override
    public void enterEditAction() {
        setBarTitle(mEditingTitleText);
        mEditTv.setText(mEditSeletAllText);
        mEditStatus = EditStatus.SELECT_ALL.getStatus();
    }

    @Override
    public void exitEditAction() {
        setBarTitle();
        mEditTv.setText(mEditText);
        mEditStatus = EditStatus.EXIT.getStatus();
    }

    @Override
    public void editCancelAction() {
        mEditTv.setText(mEditSeletAllText);
        mEditStatus = EditStatus.SELECT_ALL.getStatus();
    }

    @Override
    public void editSelectAllAction() {
        mEditTv.setText(mEditCancelText);
        mEditStatus = EditStatus.CANCEL.getStatus();
    }
}
