/*
 * A confirm dialog with cancel and OK buttons, built in the constructor, where create() sets the
 * layout and attaches listeners at once. Cancel only dismisses; OK runs the listener given to
 * setOkClickListener, if any, then dismisses.
 */
package person.browser.just.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import person.browser.just.R;

public class WifiDetectDialog extends Dialog {

    private View.OnClickListener mOkClickListener;

    /**
     * Uses R.style.Dialog as the default theme.
     */
    public WifiDetectDialog(Context context) {
        super(context, R.style.Dialog);
        create();
    }

    public WifiDetectDialog(Context context, int theme) {
        super(context, theme);
        create();
    }

    @Override
    public void create() {
        setContentView(R.layout.dialog_wifi_detect);
        initView();
        setListener();
    }

    private void initView() {
    }

    public void setOkClickListener(View.OnClickListener onClickListener) {
        mOkClickListener = onClickListener;
    }

    public void setListener() {

        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it can be set after construction; when
                // none was set, OK just dismisses.
                if (mOkClickListener != null) {
                    mOkClickListener.onClick(v);
                }
                dismiss();
            }
        });
    }
}
