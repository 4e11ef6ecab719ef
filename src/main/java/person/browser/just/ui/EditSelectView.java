/*
 * A RelativeLayout that inflates main_edit_select into itself and registers itself as the cancel
 * button's click listener. Each of the three constructors stores the context and then calls
 * initUI.
 */
package person.browser.just.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import person.browser.just.R;

public class EditSelectView extends RelativeLayout implements View.OnClickListener {

	public Context mContext;
	public Button mCancel;//取消按钮

	public EditSelectView(Context context) {
		super(context);
		mContext = context;
		initUI();
	}

	public EditSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initUI();
	}

	public EditSelectView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initUI();
	}

	private void initUI() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// On Honeycomb and later, this view draws with a software layer rather than hardware
			// acceleration.
			setLayerType(LAYER_TYPE_SOFTWARE,null);
		}
		inflate(getContext(), R.layout.main_edit_select, this);
		mCancel = findViewById(R.id.edit_select_cancel);
		mCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.edit_select_cancel:
				break;
		}
	}
}
