/*
 * Lets the user rename a file shown in the file manager. It receives a FileManagerData through its
 * launch intent and splits the file name into a base name, which the user edits, and an extension,
 * which is kept aside. On confirmation it checks the new name in a fixed order: an empty base
 * name, then forbidden punctuation or characters outside the accepted ranges, then a duplicate
 * name. Only a name that passes all three goes to FileManagerItemActivity's handler. Callers start
 * it through getViewIntent, because onCreate reads the data under the same extra key.
 */
package person.browser.just.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import person.browser.just.R;
import person.browser.just.common.CommUtil;
import person.browser.just.common.IOUtils;
import person.browser.just.data.FileManagerData;
import person.browser.just.ui.FileManagerItemActivity;

public class FileEditDialog extends Activity {

    /**
     * Extra key shared by getViewIntent and onCreate; both must use it for the data to arrive.
     */
    private static final String FILEDATA = "data";

    private Button mbtnOK;
    private Button mbtnCancel;
    private EditText mEditText;
    private TextView mTextView;

    private FileManagerData mFileData;
    /**
     * Extension including its leading dot; it stays null unless initData finds the file on disk.
     */
    private String mFileEx = null;

    public static Intent getViewIntent(Context context, FileManagerData data) {
        Intent intent = new Intent(context, FileEditDialog.class);
        intent.putExtra(FILEDATA, data);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_file_edit_main);
        mFileData = (FileManagerData) getIntent().getSerializableExtra(FILEDATA);
        mbtnOK = findViewById(R.id.file_edit_ok);
        mbtnCancel = findViewById(R.id.file_edit_cancel);
        mEditText = findViewById(R.id.set_file_edit_name);
        mTextView = findViewById(R.id.set_file_edit_path);

        final LinearLayout titleLayout = findViewById(R.id.title_file_edit);
        // Posting defers the resize until the view has been laid out, so getLayoutParams returns
        // the params the parent assigned; the title row is then stretched to the full display
        // width.
        titleLayout.post(new Runnable() {
            public void run() {
                // width is ready
                Point point = CommUtil.getDisplaySize();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleLayout.getLayoutParams();
                layoutParams.width = point.x;
                // resize the layout
                titleLayout.setLayoutParams(layoutParams);
            }
        });
        // Fields and click listeners are set up only when this returns non-null; otherwise the
        // buttons have no listeners.
        if (IOUtils.getDownloadFolder(0) != null) {
            initData();
            setListener();
        }
    }

    private void initData() {
        if (!TextUtils.isEmpty(mFileData.getFilePath())) {
            File file = new File(mFileData.getFilePath());
            if (file != null && file.exists()) {
                // Takes the text from the last dot: "report.pdf" gives ".pdf". A name with no dot
                // gives "".
                mFileEx = file.getName().substring(CommUtil.getFileNameNoEx(file.getName()).length());
                mEditText.setText(CommUtil.getFileNameNoEx(file.getName()));
                mTextView.setText(file.getParent());
            } else {
                mEditText.setText("");
                mTextView.setText("");
            }
        }
    }

    private void setListener() {
        mbtnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pathString = mTextView.getText().toString();
                // The saved extension is appended again so the user edits only the base name, e.g.
                // base "notes" plus ".txt" gives "notes.txt".
                String fileName = mEditText.getText().toString() + mFileEx;

                String regEx = "[`~!@#$%^&*()+|{}':;',\\[\\]<>/?~！@#￥%……*（）——+|{}【】‘；：”“’。，、？]";
                Pattern p = Pattern.compile(regEx);
                Matcher m = p.matcher(fileName);
                // Checks the typed base name rather than the combined name, so an empty field is
                // caught even though the extension is not empty.
                if (TextUtils.isEmpty(mEditText.getText().toString())) {
                    Toast.makeText(FileEditDialog.this, getResources().getString(R.string.file_not_null), Toast.LENGTH_SHORT).show();
                } else if (m.find() || containsEmoji(fileName)) {
                    // On this branch and on an empty name the dialog stays open so the text can be
                    // corrected; the duplicate-name branch closes it.
                    Toast.makeText(FileEditDialog.this, getResources().getString(R.string.download_tips2), Toast.LENGTH_LONG).show();
                } else if (FileManagerItemActivity.INSTANCE.checkSameName(fileName)) {
                    Toast.makeText(FileEditDialog.this, getResources().getString(R.string.file_is_same), Toast.LENGTH_SHORT).show();
                    onBackPressed();
                } else {
                    mFileData.setReName(fileName);
                    mFileData.setChangFilePath(pathString);

                    // Message.obtain takes a message from the pool; the data object travels as
                    // obj, so the receiver sees the new name and path set just above.
                    Message msg = Message.obtain();
                    // The receiving handler in FileManagerItemActivity must treat
                    // EDIT_FILE_NAME_AND_PATH as a rename request.
                    msg.what = FileManagerItemActivity.EDIT_FILE_NAME_AND_PATH;
                    msg.obj = mFileData;
                    FileManagerItemActivity.INSTANCE.mHandler.sendMessage(msg);
                    onBackPressed();
                }
            }
        });

        mbtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * 检测是否有emoji表情
     */
    public static boolean containsEmoji(String source) {
        // Scans UTF-16 chars one by one and returns on the first char outside the accepted ranges.
        // A character above U+FFFF is stored as two surrogate chars in 0xD800 to 0xDFFF, which no
        // range covers, so any such character, most emoji included, makes this true. Control chars
        // such as 0x1, and 0xFFFE, also make it true.
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (!isEmojiCharacter(codePoint)) { //如果不能匹配,则该字符是Emoji表情
                return true;
            }
        }
        return false;
    }

    /**
     * True means the char is accepted: NUL, tab, line feed, carriage return, or a char inside one
     * of the listed ranges.
     */
    private static boolean isEmojiCharacter(char codePoint) {
        return (codePoint == 0x0) ||
                (codePoint == 0x9) ||
                (codePoint == 0xA) ||
                (codePoint == 0xD) ||
                ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
                ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }
}
