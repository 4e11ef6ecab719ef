/*
 * A dialog-styled form for adding or editing a bookmark. Intent extras prefill the title and URL,
 * choose add mode (type "0"), and carry a row id and serial. The original title and URL are kept
 * in mOldValues so an update can find the old record. OK validates with doCheckError, writes
 * through BookmarkProviderWrapper as an insert or update, mirrors the result in BookMarkData,
 * shows a toast, sets the result and closes. Cancel just closes with RESULT_CANCELED.
 */
package person.browser.just.ui;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import person.browser.just.R;
import person.browser.just.common.UrlUtils;
import person.browser.just.data.BookMarkData;
import person.browser.just.providers.BookmarkProviderWrapper;

/*
 * Edit, Add bookmark
 *
 */
public class EditBookmarkActivity extends BaseActivity{
    private EditText mTitleEditText;
    private EditText mUrlEditText;
    private Button mOkButton;
    private Button mCancelButton;
    /**
     * Holds the title and URL passed in. It serves as the match values for updateBookMark and
     * supplies the old URL whose BookMarkData entry is deleted after an update.
     */
    private ContentValues mOldValues;
    /**
     * True only when the "type" extra equals "0"; otherwise OK updates an existing bookmark.
     */
    private boolean isAdd = false;
    
    /**
     * Stays -1 only when no extras arrive. Bundle.getLong returns 0 for a missing key, so extras
     * without an id skip the "add" title.
     */
    private long mRowId=-1;//book mark mRowId

    /**
     * A serial of 1 picks the edit_bookmark_ok toast after saving; any other value picks
     * edit_bookmark_success.
     */
    private int serial=0;//book mark serial,0 is default value.

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that the window is built with it.
        setTheme(R.style.preferencedialog);
        super.onCreate(savedInstanceState);
        Window w = getWindow();
        // requestFeature must come before setContentView, and the left icon can only be set after
        // the content view exists.
        w.requestFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.edit_bookmark_activity);
        w.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
                android.R.drawable.ic_input_add);

        mTitleEditText = findViewById(R.id.EditBookmarkActivity_TitleValue);
        mUrlEditText = findViewById(R.id.EditBookmarkActivity_UrlValue);
        mOkButton = findViewById(R.id.EditBookmarkActivity_BtnOk);
        mCancelButton = findViewById(R.id.EditBookmarkActivity_BtnCancel);
        mOldValues=new ContentValues();

        mOkButton.setOnClickListener(new View.OnClickListener() { 

                @Override
                public void onClick(View v) {
                    if(EditBookmarkActivity.this.doCheckError())return;
                    // The fields are disabled so the text cannot change while the save runs and
                    // the screen closes.
                    mTitleEditText.setEnabled(false);
                    mUrlEditText.setEnabled(false);
                    boolean isExist = setAsBookmark();
                    if (isExist) {
						if (serial == 1) {
							Toast.makeText(EditBookmarkActivity.this,
									getString(R.string.edit_bookmark_ok),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(EditBookmarkActivity.this,
									getString(R.string.edit_bookmark_success),
									Toast.LENGTH_SHORT).show();
						}
						setResult(RESULT_OK);
					} else {
						Toast.makeText(EditBookmarkActivity.this,
								getString(R.string.edit_book_mark_tips),
								Toast.LENGTH_SHORT).show();
						setResult(RESULT_CANCELED);
					}
                    // The result is already set, so onBackPressed just closes the screen with it.
                    onBackPressed();
                }
            });

        mCancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mTitleEditText.setEnabled(false);
                    mUrlEditText.setEnabled(false);
                    setResult(RESULT_CANCELED);
                    onBackPressed();
                }

            });

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String type=extras.getString("type");
            if(type!=null && type.equals("0")){
                isAdd=true;
            }
            String title = extras.getString("EXTRA_ID_BOOKMARK_TITLE");
            if (title != null && title.length() > 0) {
                mTitleEditText.setText(title);
                mOldValues.put("title", title);
                mTitleEditText.setFocusable(true);
                mTitleEditText.setFocusableInTouchMode(true);
                mTitleEditText.requestFocus();
            }

            String url = extras.getString("EXTRA_ID_BOOKMARK_URL");
            if (url != null && url.length() > 0) {
                mUrlEditText.setText(url);
                mOldValues.put("url",url);
            } else {
                mUrlEditText.setHint("http://");
            }

            mRowId = extras.getLong("EXTRA_ID_BOOKMARK_ID");
            serial = extras.getInt("EXTRA_ID_BOOKMARK_SERIAL");
        }
        if(mRowId==-1){
            setTitle(R.string.EditBookmarkActivity_TitleAdd);
        }
    }

   /**
    * Returns true after a toast when input is bad. The checks run in this order: empty title,
    * empty URL, then a URL that is not a URL or is "about:home". Emptiness is tested on trimmed
    * text, the URL check on the raw text.
    */
   protected boolean doCheckError(){
        boolean isError = true;
        if(TextUtils.isEmpty(mTitleEditText.getText().toString().trim())){
        	Toast.makeText(this, getResources().getString(R.string.enter_null_title), Toast.LENGTH_SHORT).show();
        }else if(TextUtils.isEmpty(mUrlEditText.getText().toString().trim())){
            Toast.makeText(this, getResources().getString(R.string.enter_null_url), Toast.LENGTH_SHORT).show();
        }else if(!UrlUtils.isUrl(mUrlEditText.getText().toString())
				|| mUrlEditText.getText().toString().equals("about:home")){
            Toast.makeText(this, getResources().getString(R.string.enter_useful_url), Toast.LENGTH_SHORT).show();
        }else{
        	isError = false;
        }
        return isError;
    }

    /**
     * Returns true only if the provider write succeeded. The date is stored as a millisecond
     * string. After a successful update, the old URL's BookMarkData entry is dropped, and a new
     * entry is built from the trimmed current fields.
     */
    private boolean setAsBookmark() {
    	boolean isExist=false;
    	ContentValues contentValues = new ContentValues();
    	contentValues.put("title", mTitleEditText.getText().toString().trim());
    	contentValues.put("url", mUrlEditText.getText().toString().trim());
    	contentValues.put("date", ""+System.currentTimeMillis());
    	boolean isSuccess;
    	if(!isAdd){
    	    isSuccess=BookmarkProviderWrapper.updateBookMark(getContentResolver(), mOldValues, contentValues);
    	    if(isSuccess)BookMarkData.deleteByUrl(mOldValues.getAsString("url"));
        }else{
    	    isSuccess=BookmarkProviderWrapper.insertBookmark(getContentResolver(), contentValues);
        }
    	if(isSuccess){
    	    isExist=true;
            BookMarkData.createBookMarkData(mTitleEditText.getText().toString().trim(), mUrlEditText.getText().toString().trim(), false, false);
    	}
        return isExist;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
