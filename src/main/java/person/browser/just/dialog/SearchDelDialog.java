/*
 * Confirmation dialog with a cancel row and a confirm row; both dismiss it, and confirm then
 * clears the list held by MainActivity.INSTANCE.mTop_search.
 */
package person.browser.just.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import person.browser.just.R;
import person.browser.just.ui.MainActivity;

public class SearchDelDialog extends Dialog implements View.OnClickListener {

    private RelativeLayout mMenu_cancel;
    private RelativeLayout mMenu_ok;

    public SearchDelDialog(Context context) {
        super(context, R.style.Dialog);
        // Both constructors build the view at once, so the rows are wired before show() is called.
        create();
    }

    public SearchDelDialog(Context context, int theme) {
        super(context, theme);
        create();
    }

    public void create() {
        setContentView(R.layout.search_del_dialog);
        initView();

    }

    private void initView() {
        mMenu_cancel = findViewById(R.id.search_delete_cancel_view);
        mMenu_ok = findViewById(R.id.search_delete_exit_view);

        mMenu_cancel.setOnClickListener(this);
        mMenu_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_delete_cancel_view:
                this.dismiss();
                break;
            case R.id.search_delete_exit_view:
                this.dismiss();
                // Depends on MainActivity.INSTANCE being set; the dialog is dismissed first, so
                // the clearing happens after it closes.
                MainActivity.INSTANCE.mTop_search.cleanList();
                break;

        }
    }
}
