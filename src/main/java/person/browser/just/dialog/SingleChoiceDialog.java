/*
 * Shows a four-row picker of search engines, with a check icon on the row whose position matches
 * the index stored in CustomPrefreceManager. Construction runs create(), which loads the layout,
 * marks the saved choice and wires the row clicks. Each click dismisses the dialog and passes its
 * position, 0 to 3, to the listener given through setOnItemSelectedListener. The dialog does not
 * store the choice itself; the listener receives only the position and must act on it.
 */
package person.browser.just.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import person.browser.just.R;
import person.browser.just.controller.CustomPrefreceManager;

public class SingleChoiceDialog extends Dialog {
    private Context mContext;
    /**
     * Null until setOnItemSelectedListener is called; a click before then only dismisses the
     * dialog.
     */
    private AdapterView.OnItemSelectedListener mSelectedListener;

    public SingleChoiceDialog(Context context) {
        super(context, R.style.Dialog);
        // Must be assigned before create(), which reads the stored index through it.
        mContext = context;
        create();
    }

    public SingleChoiceDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        create();
    }

    public void create() {
        setContentView(R.layout.dialog_single_choice);
        int iIndex = CustomPrefreceManager.getInstance(mContext).getCustomSearch();
        // setContentView must come first, because adjustChoiceShow and setListener look up views
        // in that layout.
        adjustChoiceShow(iIndex);
        setListener();
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        mSelectedListener = listener;
    }

    public void setListener() {
        findViewById(R.id.layout_google_choice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SingleChoiceDialog.this.dismiss();
                if (mSelectedListener != null) {
                    // The listener gets a null parent and id -1, so only the position identifies
                    // the row; here 0 matches case 0 in adjustChoiceShow.
                    mSelectedListener.onItemSelected(null, v, 0, -1);
                }
            }
        });
        findViewById(R.id.layout_baidu_choice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SingleChoiceDialog.this.dismiss();
                if (mSelectedListener != null) {
                    mSelectedListener.onItemSelected(null, v, 1, -1);
                }
            }
        });
        findViewById(R.id.layout_yahoo_choice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SingleChoiceDialog.this.dismiss();
                if (mSelectedListener != null) {
                    mSelectedListener.onItemSelected(null, v, 2, -1);
                }
            }
        });
        findViewById(R.id.layout_bing_choice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SingleChoiceDialog.this.dismiss();
                if (mSelectedListener != null) {
                    mSelectedListener.onItemSelected(null, v, 3, -1);
                }
            }
        });

    }

    /**
     * Positions follow the order the rows are wired in setListener. Every case sets all four
     * icons, so exactly one row shows as checked whatever was shown before, and the method can be
     * called again to move the mark.
     */
    public void adjustChoiceShow(int iPostion) {

        switch (iPostion) {
            case 0:
                ((ImageView) findViewById(R.id.iv_google_choice)).setImageResource(R.drawable.search_icon_check);
                ((ImageView) findViewById(R.id.iv_baidu_choice)).setImageResource(R.drawable.search_icon_uncheck);
                ((ImageView) findViewById(R.id.iv_yahoo_choice)).setImageResource(R.drawable.search_icon_uncheck);
                ((ImageView) findViewById(R.id.iv_bing_choice)).setImageResource(R.drawable.search_icon_uncheck);
                break;

            case 1:
                ((ImageView) findViewById(R.id.iv_baidu_choice)).setImageResource(R.drawable.search_icon_check);
                ((ImageView) findViewById(R.id.iv_google_choice)).setImageResource(R.drawable.search_icon_uncheck);
                ((ImageView) findViewById(R.id.iv_yahoo_choice)).setImageResource(R.drawable.search_icon_uncheck);
                ((ImageView) findViewById(R.id.iv_bing_choice)).setImageResource(R.drawable.search_icon_uncheck);
                break;

            case 2:
                ((ImageView) findViewById(R.id.iv_yahoo_choice)).setImageResource(R.drawable.search_icon_check);
                ((ImageView) findViewById(R.id.iv_google_choice)).setImageResource(R.drawable.search_icon_uncheck);
                ((ImageView) findViewById(R.id.iv_baidu_choice)).setImageResource(R.drawable.search_icon_uncheck);
                ((ImageView) findViewById(R.id.iv_bing_choice)).setImageResource(R.drawable.search_icon_uncheck);
                break;

            case 3:
                ((ImageView) findViewById(R.id.iv_bing_choice)).setImageResource(R.drawable.search_icon_check);
                ((ImageView) findViewById(R.id.iv_google_choice)).setImageResource(R.drawable.search_icon_uncheck);
                ((ImageView) findViewById(R.id.iv_baidu_choice)).setImageResource(R.drawable.search_icon_uncheck);
                ((ImageView) findViewById(R.id.iv_yahoo_choice)).setImageResource(R.drawable.search_icon_uncheck);
                break;
            // Any other index, e.g. -1, leaves the icons as the layout defines them.
            default:
                break;
        }
    }
}
