package person.browser.just.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import person.browser.just.R;

public class ShortcutView extends LinearLayout implements View.OnClickListener {
	public Context mContext;
	private TextView mWWW, mXX, mPoint, mCN, mCOM;

	public ShortcutView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public ShortcutView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	/**
	 * 初始化layout的方法
	 */
	private void initView() {
		// On API 11 and above the view is drawn with a software layer.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		inflate(getContext(),R.layout.main_shortcut, this);
		mWWW = findViewById(R.id.shortcut_www);
		mXX = findViewById(R.id.shortcut_xx);
		mPoint = findViewById(R.id.shortcut_point);
		mCOM = findViewById(R.id.shortcut_com);
		mCN = findViewById(R.id.shortcut_cn);
		mWWW.setOnClickListener(this);
		mXX.setOnClickListener(this);
		mPoint.setOnClickListener(this);
		mCOM.setOnClickListener(this);
		mCN.setOnClickListener(this);
	}

	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.shortcut_www:
				textEdit("www.");
				break;
			case R.id.shortcut_xx:
				textEdit("/");
				break;
			case R.id.shortcut_point:
				textEdit(".");
				break;
			case R.id.shortcut_com:
				textEdit(".com");
				break;
			case R.id.shortcut_cn:
				textEdit(".cn");
				break;
		}
	}

	/**
	 * 编辑框文字编辑操作方法
	 *
	 * @param shortcut 快捷栏点击文字
	 */
	private void textEdit(String shortcut) {
		String text = MainActivity.INSTANCE.mTop_search.mSearch_Input.getText().toString();
		int index = MainActivity.INSTANCE.mTop_search.mSearch_Input.getSelectionStart();
		int selection;
		// When mTextStyle is 1 the shortcut replaces the whole text instead of being inserted, and
		// the flag is reset to 0 so later taps insert normally.
		if (MainActivity.INSTANCE.mTop_search.mTextStyle == 1) {
			text = shortcut;
			selection = shortcut.length();
			MainActivity.INSTANCE.mTop_search.mTextStyle = 0;
		} else if (text == null || text.length() == 0) {
			text = shortcut;
			selection = shortcut.length();
		} else {
			// A cursor at or before the start prepends the shortcut; a cursor at or past the end
			// appends it.
			if (index <= 0) {
				selection = shortcut.length();
				text = shortcut + text;
			} else if (index >= text.length()) {
				text = text + shortcut;
				selection = text.length();
			} else {
				// Otherwise the shortcut is spliced in at the cursor: text abc, cursor 1 and .com
				// give a.combc with the cursor at 5.
				String before = text.substring(0, index);
				String after = text.substring(index);
				text = before + shortcut + after;
				selection = index + shortcut.length();
			}
		}
		MainActivity.INSTANCE.mTop_search.mSearch_Input.setText(text);
		// selection always puts the cursor right after the inserted text.
		MainActivity.INSTANCE.mTop_search.mSearch_Input.setSelection(selection);
	}
}
