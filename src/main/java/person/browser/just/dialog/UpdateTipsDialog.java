/*
 * Shows an available app update, reading CheckVersionData from the "UpdateData" intent extra. It
 * fills in the package size and change log and offers two buttons: ignore closes the activity, and
 * update hands the download URL to DownloadManager's selfUpdate and then closes. onCreate must run
 * initView before setValue and setListener, since both use the view fields it assigns.
 */
package person.browser.just.dialog;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import person.browser.just.R;
import person.browser.just.common.CommUtil;
import person.browser.just.data.NetData.CheckVersionData;
import person.browser.just.download.DownloadManager;

public class UpdateTipsDialog extends Activity {
    private CheckVersionData mUpdateData;

    private TextView mApkSize;
    private TextView mUpdateLogs;
    private Button mIgnoreBtn;
    private Button mUpdateBtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_tips_dialog_layout);
        final LinearLayout titleLayout = findViewById(R.id.update_layout);
        // Deferred until layout so the params exist. The width is the display width minus a
        // dimension resource in pixels, truncated to int, e.g. 1080 minus 48.5 gives 1031.
        titleLayout.post(new Runnable() {
            public void run() {
                // width is ready
                Point point = CommUtil.getDisplaySize();
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) titleLayout.getLayoutParams();
                layoutParams.width =
                        (int)(point.x - getResources().getDimension(R.dimen.update_tips_dialog));
                // resize the layout
                titleLayout.setLayoutParams(layoutParams);
            }
        });
        // Null when the extra is missing; setValue and the update button both check for that.
        mUpdateData = (CheckVersionData) getIntent().getSerializableExtra("UpdateData");
        initView();
        setValue();
        setListener();
    }

    private void initView(){
        mApkSize = findViewById(R.id.update_size);
        mUpdateLogs = findViewById(R.id.update_log);
        mIgnoreBtn = findViewById(R.id.update_ignore);
        mUpdateBtn = findViewById(R.id.update_update);
    }

    private void setListener(){
        mIgnoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateTipsDialog.this.finish();
            }
        });

        mUpdateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The self-update starts only when update data with a download URL is present;
                // the dialog closes either way.
                if(mUpdateData != null && mUpdateData.getDownloadUrl() != null){
                    DownloadManager.getInstance(UpdateTipsDialog.this).selfUpdate(mUpdateData.getDownloadUrl());
                }

                UpdateTipsDialog.this.finish();
            }
        });
    }

    private void setValue(){
        if(mUpdateData != null){
            // The size value is appended directly after the label string, with no separator added
            // here.
            mApkSize.setText(getResources().getString(R.string.update_tips_apk_size) + mUpdateData.getSize());
            mUpdateLogs.setText(mUpdateData.getLogs());
        }
    }
}
