/*
 * A search overlay that holds a text input, an action button, a history list, a match list, a
 * shortcut bar and a banner ad. Typing drives a TextWatcher: it switches between the
 * stored-history list and a match list, and it sets mActionState. The action button and the
 * keyboard's go or enter key both read that state to close the overlay, load the text as a URL, or
 * run it as a query in the current web view through the UIManager. A global-layout listener
 * measures the visible window to detect the soft keyboard, reports show and hide changes to
 * MainActivity's handler, and keeps mLayoutHeight for placing the shortcut bar. setUiManager must
 * be called before any URL is loaded.
 */
package person.browser.just.ui;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import person.browser.just.R;
import person.browser.just.adapters.SearchHistoryAdapter;
import person.browser.just.common.UrlUtils;
import person.browser.just.controller.CustomPrefreceManager;
import person.browser.just.controller.UIManager;
import person.browser.just.data.SuggestionItem;
import person.browser.just.dialog.SearchDelDialog;
import person.browser.just.providers.SuggestionProviderWrapper;
import person.browser.just.widget.SelectDialog;

public class SearchView extends RelativeLayout implements View.OnClickListener {

	/**
	 * Meaning of the action button: Cancel while the trimmed input is empty, Enter when
	 * UrlUtils.isSearch rejects the text, Search when it accepts it.
	 */
	public static enum ActionState {
		Cancel, Enter, Search,
	};

	/**
	 * Written by the TextWatcher and read by onClickAction; it starts as Cancel in initView to
	 * match the empty input.
	 */
	public ActionState mActionState;
	public Context mContext;
	public TextView mSearch_action;
	public TextView mSearch_Title;
	public View mSearch_line;
	public ImageView mSearch_Logo;
	public EditText mSearch_Input;
	public ImageView mSearch_clear;
	public ListView mLv_Suggestion;
	public SearchHistoryAdapter mAdapter_Suggestion;
	public ArrayList<SuggestionItem> suggestionList;
	/**
	 * Set to 1 only by setSearchVisible when it preloads and selects a title; any edit, tap on the
	 * input or submitted action sets it back to 0.
	 */
	public int mTextStyle = 0;
	public ShortcutView mShortcutView;

	public ListView mLv_Match;
	public SearchHistoryAdapter mAdapter_Match;
	public ArrayList<SuggestionItem> matchList;
	private RelativeLayout myLayout;

	private String str;

	private UIManager mUiManager;
	/**
	 * These three are refreshed on every global layout pass; mLayoutHeight holds the visible frame
	 * height that shortCutShow subtracts from.
	 */
	private int mScreenHeight = 0;
	private int mHeightDifference = 0;
	private int mLayoutHeight = 0;

	public SearchView(Context context) {
		super(context);
		mContext = context;
		initView();
		initInput();
	}

	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
		initInput();
	}

	/**
	 * Must run after initView, because it attaches listeners to mSearch_Input, which initView
	 * looks up.
	 */
	private void initInput() {
		mSearch_Input.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any change, including clearing the text, makes the action button visible;
				// afterTextChanged then sets its label.
				mSearch_action.setVisibility(VISIBLE);
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trimming means input made only of spaces counts as empty, so it shows history
				// and the Cancel label.
				String text = s.toString().trim();
				if (text.length() == 0) {
					initList();

					mSearch_clear.setVisibility(GONE);

					mActionState = ActionState.Cancel;
					mSearch_action.setText(mContext.getResources().getString(
							R.string.cancel));

				} else {
					// Non-empty text replaces the history list with up to 10 stored matches for
					// the current text on every keystroke.
					matchEvent(text);
					mSearch_clear.setVisibility(VISIBLE);

					if (!UrlUtils.isSearch(text)) {
						mActionState = ActionState.Enter;

						mSearch_action.setText(mContext.getResources()
								.getString(R.string.Enter));
					} else {
						mActionState = ActionState.Search;

						mSearch_action.setText(mContext.getResources()
								.getString(R.string.search_hint));
					}
					// A manual edit drops the selected-title state that setSearchVisible set.
					mTextStyle = 0;
				}
			}
		});

		mSearch_Input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				
				// The IME go action and a hardware enter key-down are handled the same way; a null
				// event means the action came from the soft keyboard.
				if (actionId == EditorInfo.IME_ACTION_GO 
							|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
					String url = mSearch_Input.getText().toString().trim();
                    // Empty input only shows a hint toast; the overlay stays open and nothing is
                    // loaded.
                    if (TextUtils.isEmpty(url)) {
                        Toast.makeText(mContext, R.string.search_text,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        if (UrlUtils.isSearch(url)) {
                            SearchActionEvent(url);
                           
                        } else {
                            EnterActionEvent(url);
                          
                        }
                        
                    }
                    mTextStyle = 0;
					// The return value is true for these actions so the keyboard does not process
					// them further; other actions return false.
					handled = true;
					
				}
		
				return handled;
			}
		});
	
	}

	/**
	 * The only place mUiManager is assigned; EnterActionEvent and SearchActionEvent call through
	 * it.
	 */
	public void setUiManager(UIManager uiManager) {
		mUiManager = uiManager;
	}

	/**
	 * Long-pressing the input opens this dialog near the top of the window instead of the default
	 * text menu.
	 */
	private void pasteDialogEvent() {

		SelectDialog dialog = new SelectDialog(mContext,
				R.style.select_dialog);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		// Integer math multiplies before dividing, so a location_height of 100 px gives y = 200 /
		// 3 = 66.
		lp.y = mContext.getResources().getDimensionPixelOffset(
				R.dimen.location_height)*2/3;
		dialogWindow.setAttributes(lp);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Only acts when isShortcutOn is true. The top margin places the shortcut bar above the keyboard:
	 * visible height − height − input_strengthening_search. For example, 1200 − 400 − 80 = 720.
	 * mLayoutHeight is 0 until the first layout pass.
	 */
	public void shortCutShow(Boolean isShortcutOn, int height) {
		if (isShortcutOn) {
			mShortcutView.setVisibility(View.VISIBLE);
			
			if(mShortcutView != null && mShortcutView.getVisibility() == View.VISIBLE){
				LayoutParams lp = new LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				lp.leftMargin=0;
				lp.topMargin=(int) (mLayoutHeight-height-getResources().getDimension(R.dimen.input_strengthening_search));
				mShortcutView.setLayoutParams(lp);
			}
					
			// The history clean button is hidden while the bar is up; shortCutHidden restores it.
			findViewById(R.id.search_list_clean).setVisibility(View.GONE);
		}
	}

	/**
	 * Hides the shortcut bar and shows the clean button again only if history has entries,
	 * matching the rule in initList.
	 */
	public void shortCutHidden(Boolean isShortcutOn) {
		if (isShortcutOn) {
			mShortcutView.setVisibility(View.GONE);
			if (suggestionList.size() > 0) {
				findViewById(R.id.search_list_clean).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.search_list_clean).setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Called from the constructors before initInput; every view field used elsewhere is looked up
	 * here.
	 */
	private void initView() {
        // Forces software rendering for this view on API 11 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        }
		mActionState = ActionState.Cancel;
		// Inflates the layout with this view as its parent, so the findViewById calls below search
		// its children.
		inflate(getContext(), R.layout.main_search_view, this);

		final AdView mAdView = findViewById(R.id.adViewss);
		AdRequest adRequest = new AdRequest.Builder()
		.build();
		mAdView.loadAd(adRequest);
		mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                    //显示adView
                Log.d("okhttp", "adload");
                // The ad view becomes visible only after a successful load; a failed load just
                // logs and records an analytics event.
                mAdView.setVisibility(View.VISIBLE);
                MobclickAgent.onEvent(mContext, "SearchLoadAd");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                Log.d("okhttp", "onAdFailedToLoad" + errorCode);
                MobclickAgent.onEvent(mContext, "SearchAdFailed");

            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
                Log.d("okhttp", "onAdOpened");
                MobclickAgent.onEvent(mContext, "SearchAdOpen");
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
                Log.d("okhttp", "onAdLeftApplication");


            }

            @Override
            public void onAdClosed() {
                // Code to be executed when when the user is about to
                // return
                // to the app after tapping on an ad.
                Log.d("okhttp", "onAdClosed");
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                MobclickAgent.onEvent(mContext, "SearchAdClick");
            }
        });

		mSearch_Input = findViewById(R.id.search_top_input);
		mSearch_Title = findViewById(R.id.search_title_title);
		mSearch_line = findViewById(R.id.search_title_line);
		mSearch_Logo = findViewById(R.id.search_top_logo);
		mSearch_clear = findViewById(R.id.search_top_clear);
		mSearch_action = findViewById(R.id.search_top_action);
		mSearch_action.setOnClickListener(this);
		mSearch_clear.setOnClickListener(this);
		mSearch_Logo.setOnClickListener(this);
		// Tapping the input ends the selected-title state without changing the text.
		mSearch_Input.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mTextStyle = 0;
			}
		});

		// Returning true consumes the long press, so only the custom dialog appears.
		mSearch_Input.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				pasteDialogEvent();
				return true;
			}
		});
		mLv_Suggestion = findViewById(R.id.search_history_list);

		mLv_Match = findViewById(R.id.search_list_match);
		suggestionList = new ArrayList<SuggestionItem>();
		matchList = new ArrayList<SuggestionItem>();
		mShortcutView = findViewById(R.id.search_shortcut);
		findViewById(R.id.search_list_clean).setOnClickListener(this);
		myLayout=findViewById(R.id.main_search_all);
		// Runs on every layout of the search layout, including the layout caused by the soft
		// keyboard opening or closing.
		myLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				 new ViewTreeObserver.OnGlobalLayoutListener() {
				     @Override
				     public void onGlobalLayout() {
				         //r will be populated with the coordinates of your view that area still visible.
				         Rect r = new Rect();
				         myLayout.getWindowVisibleDisplayFrame(r);
				         
				         mScreenHeight = myLayout.getRootView().getHeight();
				 		// Height hidden below the visible frame; for example a 1920 px root, 60 px
				 		// top and 1000 px visible frame give 1920 - 1000 - 60 = 860, larger than
				 		// the bar height, so the keyboard counts as shown.
				 		mHeightDifference = mScreenHeight-r.height()-r.top;
				 		mLayoutHeight=r.height();
				 		// 2002: soft keyboard hidden, 2001: soft keyboard shown
				 		if (mHeightDifference <= (int)getResources().getDimension(R.dimen.searchview_bar_height)&& mInputIsShow == true) {
							// Flipping mInputIsShow before sending makes each show or hide send
							// one message, not one per layout pass.
							mInputIsShow = false;
							MainActivity.INSTANCE.mHandler.sendEmptyMessage(MainActivity.SEARCH_KEY_KEYBOARD_HIDDEN);
						} else if (mHeightDifference > (int)getResources().getDimension(R.dimen.searchview_bar_height)&& mInputIsShow == false) {
							mInputIsShow = true;
							MainActivity.INSTANCE.mHandler.sendEmptyMessage(MainActivity.SEARCH_KEY_KEYBOARD_SHOW);
						}

				     }
				 });

		// The logo reflects the saved engine when the view is built; changing the preference later
		// does not update it here.
		setLogo();
	}
	
	/**
	 * Last keyboard state reported to MainActivity; starts false because the keyboard is assumed
	 * hidden.
	 */
	private boolean mInputIsShow = false;
	private void matchEvent(String title) {
		findViewById(R.id.search_list_history_view).setVisibility(View.GONE);
		findViewById(R.id.search_list_match_view).setVisibility(View.VISIBLE);

		// A fresh list and adapter are built on each call, so the old match results are dropped.
		matchList = SuggestionProviderWrapper
				.getMatchSuggesstionByLimit(mContext.getContentResolver(),
						title, 10);

		mAdapter_Match = new SearchHistoryAdapter(mContext, matchList);
		mLv_Match.setAdapter(mAdapter_Match);

	}

	/**
	 * Shows up to 10 stored URL suggestions in place of the match list; setSearchVisible, the
	 * TextWatcher and cleanList call it.
	 */
	public void initList() {
		findViewById(R.id.search_list_history_view).setVisibility(View.VISIBLE);
		findViewById(R.id.search_list_match_view).setVisibility(View.GONE);

		suggestionList = SuggestionProviderWrapper.getUrlSuggesstionByLimit(
				mContext.getContentResolver(), 10);

		mAdapter_Suggestion = new SearchHistoryAdapter(mContext, suggestionList);
		mLv_Suggestion.setAdapter(mAdapter_Suggestion);

		// The clean button appears only when there is history to delete.
		if (suggestionList.size() > 0) {
			findViewById(R.id.search_list_clean).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.search_list_clean).setVisibility(View.GONE);
		}

	}

	// 设置搜索图标
	private void setLogo() {
		CustomPrefreceManager mCpm = CustomPrefreceManager.getInstance(mContext);
		int searchEngine = mCpm.getCustomSearch();
		// Preference values 1, 2 and 3 pick their own icons; any other value falls to the default
		// icon.
		switch (searchEngine) {
		case 1:

			mSearch_Logo.setImageResource(R.drawable.search_icon_baidu);

			break;
		case 2:
			mSearch_Logo.setImageResource(R.drawable.search_icon_yahoo);

			break;
		case 3:
			mSearch_Logo.setImageResource(R.drawable.search_icon_bing);

			break;

		default:
			mSearch_Logo.setImageResource(R.drawable.search_icon_google);

			break;
		}

	}

	/**
	 * Shows or hides the keyboard and input focus together, then either preloads the title or
	 * clears the input and reloads history.
	 */
	public void setSearchVisible(boolean isSearchView, String title) {

		setKeyBoardVisible(isSearchView);
		setEditForce(isSearchView);

		// The null check comes first so a null title takes the else branch without an exception.
		if (title != null && !title.equals("") && title.length() != 0) {
			// setText runs the TextWatcher synchronously, which loads the matches and resets
			// mTextStyle to 0.
			mSearch_Input.setText(title);
			mSearch_Input.setSelection(title.length());
			mSearch_Input.selectAll();
			// Set after setText and selectAll so the watcher's reset does not overwrite it; the
			// whole title stays selected for replacement.
			mTextStyle = 1;
		} else {
			mSearch_Input.setText("");
			initList();
			mTextStyle = 0;
		}
	}

	/**
	 * With true, the input becomes focusable in touch mode and takes focus; with false, focus and
	 * selection are cleared.
	 */
	public void setEditForce(boolean isForce) {
		if(mSearch_Input != null){
			if (isForce) {
				mSearch_Input.setFocusable(true);
				mSearch_Input.setFocusableInTouchMode(true);
				mSearch_Input.requestFocus();
				mSearch_Input.findFocus();
			} else {
				mSearch_Input.clearFocus();
				mSearch_Input.setSelected(false);
			}
		}
	}

	/**
	 * Showing toggles the soft input rather than targeting the input view; hiding uses the input's
	 * window token.
	 */
	public void setKeyBoardVisible(boolean isKeyBoard) {
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (isKeyBoard) {

			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		} else
			imm.hideSoftInputFromWindow(mSearch_Input.getWindowToken(), 0);

	}

	/**
	 * Dispatches on mActionState, not on the button text; the input and action strings read here
	 * feed only the Enter and Search cases.
	 */
	private void onClickAction() {
		String input = mSearch_Input.getText().toString().trim();
		String action = mSearch_action.getText().toString().trim();
		switch (mActionState) {
		case Cancel:

			// Cancel only closes the overlay, with an empty title.
			MainActivity.INSTANCE.isSearchViewVisible(false, "");
			break;
		case Enter:
			// Enter and Search do nothing when the trimmed input is empty.
			if (!TextUtils.isEmpty(input)) {
				EnterActionEvent(input);
				mTextStyle = 0;
			}

			break;
		case Search:
			if (!TextUtils.isEmpty(input)) {
				SearchActionEvent(input);
				mTextStyle = 0;
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Loads the text unchanged as a URL, closes the overlay, and records it with an empty title
	 * and flag 1.
	 */
	public void EnterActionEvent(String url) {
		if(url != null){
			// Needs mUiManager from setUiManager; until then this call has no manager to use.
			mUiManager.getCurrentWebView().loadUrl(url);
			MainActivity.INSTANCE.isSearchViewVisible(false, "");
			MainActivity.INSTANCE.startSuggestionRunnable("", url, 1);
		}
	}

	/**
	 * The query becomes the chosen engine's URL through UrlUtils.getSearchUrls. It is
	 * recorded as a query suggestion with flag 0.
	 */
	public void SearchActionEvent(String input) {
		if(input != null){
			String url = UrlUtils.getSearchUrls(mContext, input);
			mUiManager.getCurrentWebView().loadUrl(url);
			MainActivity.INSTANCE.isSearchViewVisible(false, "");
			MainActivity.INSTANCE.startSuggestionRunnable(input, "", 0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.search_top_logo:

			MainActivity.INSTANCE.LogoEvent();
			break;

		case R.id.search_top_action:

			onClickAction();
			break;

		case R.id.search_top_clear:
			// Clearing the input runs the TextWatcher, which brings back history and the Cancel
			// state.
			if (!TextUtils.isEmpty(mSearch_Input.getText().toString()))
				mSearch_Input.setText("");
			break;

		case R.id.search_list_clean:
			cleanEvent();
			break;
		default:
			break;
		}

	}

	/**
	 * Opens the delete dialog only when the history list has entries.
	 */
	private void cleanEvent() {
		if (suggestionList.size() > 0 && suggestionList != null) {
			SearchDelDialog mSdd = new SearchDelDialog(mContext);

			mSdd.setCanceledOnTouchOutside(true);
			mSdd.show();
		}
	}

	/**
	 * Every stored URL suggestion is deleted by its title when it has one, otherwise by its URL.
	 */
	public void cleanList(){
		ArrayList<SuggestionItem> mSuggestion=new ArrayList<>();
		mSuggestion =SuggestionProviderWrapper
				.getAllUrlSuggesstion(mContext.getContentResolver());
		for (int i = 0; i < mSuggestion.size(); i++) {
			if (!TextUtils.isEmpty(mSuggestion.get(i).getmTitle())) {

				SuggestionProviderWrapper.deleteSuggestionByTitle(
						mContext.getContentResolver(), mSuggestion.get(i)
								.getmTitle());
			} else {
				SuggestionProviderWrapper.deleteSuggestionByUrl(
						mContext.getContentResolver(), mSuggestion.get(i)
								.getmUrl());
			}
		}
		// Reloads the now-empty history and hides the clean button.
		initList();
		
	}

}
