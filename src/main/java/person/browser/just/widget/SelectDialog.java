/*
 * A dialog of editing actions for the main activity's search box, reached through the static
 * MainActivity.INSTANCE and its mTop_search. On creation it inflates the popup layout, finds the
 * buttons and hides the copy button when the box is empty. Paste inserts trimmed clipboard text at
 * the cursor, or replaces the whole text when mTextStyle is 1. Paste-and-go pastes, then submits
 * the result. Copy puts the box text on the clipboard, selects it all and sets mTextStyle to 1, so
 * the next paste overwrites it.
 */
package person.browser.just.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import person.browser.just.R;
import person.browser.just.common.UrlUtils;
import person.browser.just.ui.MainActivity;

public class SelectDialog extends AlertDialog {
	//弹出栏的根布局
	private LinearLayout mLayout;
	//粘贴，粘贴并前往，全部复制
	private Button pasteBtn, pasteInBtn, copyCheckBtn;
	//上下文
	private Context mContext;

	public SelectDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
	}

	public SelectDialog(Context context) {
		super(context);
		this.mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_paste);

		//找控件
		initView();
		//添加按钮的点击事件
		pasteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pasteEvent();
			}
		});

		pasteInBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// pasteEvent already dismisses the dialog; the box is read after it so the pasted
				// text is what gets submitted.
				pasteEvent();
				String mText = MainActivity.INSTANCE.mTop_search.mSearch_Input
						.getText().toString();
				// Empty text only shows a prompt toast; otherwise UrlUtils.isSearch chooses
				// between SearchActionEvent and EnterActionEvent.
				if (TextUtils.isEmpty(mText)) {
					Toast.makeText(mContext, R.string.search_text,
							Toast.LENGTH_SHORT).show();
				} else if (UrlUtils.isSearch(mText)) {
					MainActivity.INSTANCE.mTop_search
							.SearchActionEvent(mText);
				} else {
					MainActivity.INSTANCE.mTop_search
							.EnterActionEvent(mText);
				}
			}
		});

		copyCheckBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mText = MainActivity.INSTANCE.mTop_search.mSearch_Input
						.getText().toString();
				if (!TextUtils.isEmpty(mText)) {
					ClipboardManager cmb = (ClipboardManager) mContext
							.getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(mText);
					MainActivity.INSTANCE.mTop_search.mSearch_Input
							.selectAll();
					// Marks the text as fully selected, so the next paste replaces it instead of
					// inserting.
					MainActivity.INSTANCE.mTop_search.mTextStyle = 1;
					Toast.makeText(
							mContext,
							MainActivity.INSTANCE.getResources()
									.getString(R.string.popup_copy_text),
							Toast.LENGTH_SHORT).show();
				}
				// Dismisses even when the box was empty and nothing was copied.
				dismiss();
			}
		});
	}

	//将剪贴板文本插入到搜索框的光标位置
	protected void pasteEvent() {
		ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
		String pText = null;
		// If reading the clipboard throws, pText stays null and the check below dismisses the
		// dialog without editing the box.
		try {
			if (cmb.getText().toString().trim() == null) {
				return;
			}
			pText = cmb.getText().toString().trim();
		} catch (Exception e) {
			e.printStackTrace();
		}

		String mText = MainActivity.INSTANCE.mTop_search.mSearch_Input.getText().toString();

		if (null == mText || null == pText) {
			dismiss();
			return;
		}

		// Replace mode: the whole text becomes the clipboard text, with the cursor at its end.
		if (MainActivity.INSTANCE.mTop_search.mTextStyle == 1) {
			MainActivity.INSTANCE.mTop_search.mSearch_Input
					.setText(pText);
			MainActivity.INSTANCE.mTop_search.mSearch_Input
					.setSelection(pText.length());
		} else if (mText.length() > 0) {
			int index = MainActivity.INSTANCE.mTop_search.mSearch_Input
					.getSelectionStart();
			// Cursor strictly inside the text: "abcd" with index 2 and clipboard "XY" gives
			// "abXYcd", cursor 4.
			if (index > 0 && index < mText.length()) {
				String before = mText.substring(0, index);
				String after = mText.substring(index, mText.length());
				MainActivity.INSTANCE.mTop_search.mSearch_Input
						.setText(before + pText + after);
				int cursor = before.length() + pText.length();
				MainActivity.INSTANCE.mTop_search.mSearch_Input
						.setSelection(cursor);
			} else if (index == 0) {
				MainActivity.INSTANCE.mTop_search.mSearch_Input
						.setText(pText + mText);
				MainActivity.INSTANCE.mTop_search.mSearch_Input
						.setSelection(pText.length());
			} else {
				MainActivity.INSTANCE.mTop_search.mSearch_Input
						.setText(mText + pText);
				int cursor = mText.length()
						+ pText.length();
				MainActivity.INSTANCE.mTop_search.mSearch_Input
						.setSelection(cursor);
			}
		} else {
			MainActivity.INSTANCE.mTop_search.mSearch_Input
					.setText(pText);
			MainActivity.INSTANCE.mTop_search.mSearch_Input
					.setSelection(pText.length());
		}
		dismiss();
	}

	private void initView() {
		mLayout = findViewById(R.id.popupbar_layout);
		pasteBtn = findViewById(R.id.popupbar_paste);
		pasteInBtn = findViewById(R.id.popupbar_paste_in);
		copyCheckBtn = findViewById(R.id.popupbar_copy_all);

		// Visibility is decided once, when the dialog is created; later edits to the box don't
		// change it.
		String text = MainActivity.INSTANCE.mTop_search.mSearch_Input.getText().toString();
		if (TextUtils.isEmpty(text)) {
			copyCheckBtn.setVisibility(View.GONE);
		} else {
			copyCheckBtn.setVisibility(View.VISIBLE);
		}
	}
}
