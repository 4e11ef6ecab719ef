/*
 * Robolectric tests that drive MainActivity through its views, its shadowed WebView and its
 * dialogs, then check loaded URLs, view visibility, tab counts, stored history and restore
 * preferences. The shadow WebView runs no engine, so page events are played by hand: visit pushes
 * a history entry before the load events, and replay fires the start and finish callbacks after
 * back or forward. The restore tests restart the activity after pause and stop without destroy.
 * Preferences and saved tabs carry over from one start to the next inside a single test, and the
 * restore tests depend on that.
 */
package person.browser.just;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.ClipboardManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import person.browser.just.TabController.BrowserWebView;
import person.browser.just.TabController.Tab;
import person.browser.just.controller.Controller;
import person.browser.just.controller.CustomPrefreceManager;
import person.browser.just.controller.UIManager;
import person.browser.just.data.BookmarkItem;
import person.browser.just.data.SuggestionItem;
import person.browser.just.dialog.SingleChoiceDialog;
import person.browser.just.providers.HistoryProviderWrapper;
import person.browser.just.ui.LocationBar;
import person.browser.just.ui.MainActivity;
import person.browser.just.ui.SearchView;
import person.browser.just.ui.SettingsActivity;
import person.browser.just.ui.TabSelector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A2-A8: opening pages, typing, search engines, page feedback, navigation, tabs and restore. */
public class BrowsingTest extends AppTest {


    @Test
    public void linkFromAnotherAppOpensInTheFirstTab() {
        // even after an abnormal exit: the link gets one fresh tab, no restore dialog
        ActivityController<MainActivity> run = start(null);
        // Loading a page gives the first run a tab that a later start could offer to restore.
        loadPage(webView(run.get()), "http://a.com/", "A");
        // Pausing and stopping without destroy leaves the state of an abnormal exit, the same case
        // the restore tests use.
        run.pause().stop();
        // Starting with a URL passes it as the intent data, so this start has a link to open.
        run = start("https://example.com/a");
        MainActivity main = run.get();
        // No dialog at all shows that the restore question is skipped when a link arrives.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("1", count(main));
        assertEquals("https://example.com/a", shadowOf(webView(main)).getLastLoadedUrl());
        // With a page loaded, the home pager stays hidden and the location bar is shown instead of
        // the top search bar.
        assertFalse(main.findViewById(R.id.main_viewpager).isShown());
        assertTrue(main.mTop_LocationBar.isShown());
        // turning the phone before the home pager was ever shown
        Configuration land = new Configuration(main.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // There is no assertion here, so this step passes as long as the rotation does not throw.
        run.configurationChange(land);
        // while running
        run.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.org/b")));
        assertEquals("http://example.org/b", shadowOf(webView(main)).getLastLoadedUrl());
        // a bare "http://" is not loaded; it opens the settings (this app is not the default)
        run.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://")));
        // The last loaded URL is unchanged, which shows the bare scheme was never handed to the
        // WebView.
        assertEquals("http://example.org/b", shadowOf(webView(main)).getLastLoadedUrl());
        // getNextStartedActivity takes the intent queued by startActivity, so this checks that the
        // settings screen was launched.
        assertEquals(SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // leaving the app saves the views' state
        run.pause().saveInstanceState(new Bundle()).stop();
    }

    @Test
    public void typeAnAddressOrASearch() throws Exception {
        MainActivity main = launch();
        SearchView search = main.mTop_search;
        // Opening the search view from the top search bar also brings up the action button checked
        // below.
        click(main, R.id.main_top_search);
        assertTrue(search.isShown());
        search.mSearch_Input.setText("example.com");
        // Text that looks like an address makes the action button read Enter rather than the
        // search label.
        assertEquals(str(R.string.Enter), search.mSearch_action.getText().toString());
        click(search.mSearch_action);
        assertEquals("http://example.com", shadowOf(webView(main)).getLastLoadedUrl());
        assertFalse(search.isShown());
        settle();
        click(main, R.id.main_top_search);
        search.mSearch_Input.setText("hello & world");
        // Spaces and an ampersand make the text a search, so the action button shows the search
        // hint.
        assertEquals(str(R.string.search_hint), search.mSearch_action.getText().toString());
        click(search.mSearch_action);
        // Both the space and the ampersand are percent-encoded, and the space becomes %20, not
        // "+": "hello & world" becomes "hello%20%26%20world".
        assertEquals("https://www.google.com/search?client=gplayone&q=hello%20%26%20world", shadowOf(webView(main)).getLastLoadedUrl());
        settle();
        // the list under the input: recent entries, then matches
        click(main, R.id.main_top_search);
        // The two entries typed above, one address and one search, are the two recent rows.
        assertEquals(2, search.mLv_Suggestion.getAdapter().getCount());
        // Typing swaps the recent list for the match list, and "exam" matches the stored
        // "example.com".
        search.mSearch_Input.setText("exam");
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_list_match_view).getVisibility());
        assertEquals("example.com", ((SuggestionItem) search.mLv_Match.getAdapter().getItem(0)).getmUrl());
        // Clearing the input brings the recent-entries list back.
        click(search.mSearch_clear);
        assertEquals("", search.mSearch_Input.getText().toString());
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_list_history_view).getVisibility());
        // clear the search history
        click(search.findViewById(R.id.search_list_clean));
        // Deleting needs a confirmation; the click on the latest dialog's delete view confirms it.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.search_delete_exit_view));
        assertEquals(0, search.mLv_Suggestion.getAdapter().getCount());
        // With no entries left, the clean button itself is hidden.
        assertEquals(View.GONE, search.findViewById(R.id.search_list_clean).getVisibility());
        // long-press menu: paste and go with nothing to paste, then with an address
        search.mSearch_Input.performLongClick();
        idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        // Copy-all is hidden because the input is empty at this point.
        assertEquals(View.GONE, menu.findViewById(R.id.popupbar_copy_all).getVisibility());
        click(menu.findViewById(R.id.popupbar_paste_in));
        // Paste-and-go with nothing usable on the clipboard shows a toast and loads nothing.
        assertEquals(str(R.string.search_text), toast());
        ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setText("example.net/x");
        search.mSearch_Input.performLongClick();
        idle();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.popupbar_paste_in));
        assertEquals("http://example.net/x", shadowOf(webView(main)).getLastLoadedUrl());
        // paste into text, then copy all
        click(main.mTop_LocationBar.mLoca_Hint);
        assertEquals("http://example.net/x", search.mSearch_Input.getText().toString());
        search.mSearch_Input.setText("ab");
        // The cursor sits between "a" and "b", so pasting "X" there gives "aXb".
        search.mSearch_Input.setSelection(1);
        clip.setText("X");
        search.mSearch_Input.performLongClick();
        idle();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.popupbar_paste));
        assertEquals("aXb", search.mSearch_Input.getText().toString());
        search.mSearch_Input.performLongClick();
        idle();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.popupbar_copy_all));
        assertEquals("aXb", clip.getText().toString());
        // Copy-all puts the whole input on the clipboard and confirms with a toast.
        assertEquals(str(R.string.popup_copy_text), toast());
        // URL shortcut keys above the keyboard (setting on by default)
        search.mSearch_Input.setText("");
        // The keyboard-shown message goes through the activity's handler, and idle delivers it
        // before the row's visibility is read.
        main.mHandler.sendEmptyMessage(MainActivity.SEARCH_KEY_KEYBOARD_SHOW);
        idle();
        assertEquals(View.VISIBLE, search.mShortcutView.getVisibility());
        click(search.mShortcutView.findViewById(R.id.shortcut_www));
        search.mSearch_Input.append("example");
        click(search.mShortcutView.findViewById(R.id.shortcut_com));
        assertEquals("www.example.com", search.mSearch_Input.getText().toString());
        main.mHandler.sendEmptyMessage(MainActivity.SEARCH_KEY_KEYBOARD_HIDDEN);
        idle();
        assertEquals(View.GONE, search.mShortcutView.getVisibility());
        // commit writes the preference at once, so the next keyboard-shown message already sees
        // the shortcut row turned off.
        Controller.getInstance(main).getEditor().putBoolean("set_String_thening_Search", false).commit();
        main.mHandler.sendEmptyMessage(MainActivity.SEARCH_KEY_KEYBOARD_SHOW);
        idle();
        assertEquals(View.GONE, search.mShortcutView.getVisibility());
    }

    /**
     * Returns the resource id the drawable was inflated from, so tests can compare icons by id
     * instead of by bitmap.
     */
    private static int res(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void chooseTheSearchEngine() {
        MainActivity main = launch();
        SearchView search = main.mTop_search;
        click(main, R.id.main_top_search);
        click(search.mSearch_Logo);
        Dialog choice = ShadowDialog.getLatestDialog();
        assertTrue(choice instanceof SingleChoiceDialog);
        // Google is the starting engine, so its row carries the check mark.
        assertEquals(R.drawable.search_icon_check, res((ImageView) choice.findViewById(R.id.iv_google_choice)));
        click(choice.findViewById(R.id.layout_bing_choice));
        // Choosing an engine closes the dialog right away.
        assertFalse(choice.isShowing());
        assertEquals(R.drawable.search_icon_bing, res(search.mSearch_Logo));
        // The choice updates both the search view's logo and the location bar's logo.
        assertEquals(R.drawable.search_icon_bing, res(main.mTop_LocationBar.mLoca_Logo));
        search.mSearch_Input.setText("hello world");
        click(search.mSearch_action);
        // Bing puts the query in the q parameter with spaces as %20.
        assertEquals("https://www.bing.com/search?q=hello%20world", shadowOf(webView(main)).getLastLoadedUrl());
        // from the location bar's logo
        click(main.mTop_LocationBar.mLoca_Logo);
        choice = ShadowDialog.getLatestDialog();
        // The dialog opened from the location bar marks the engine chosen earlier, which shows the
        // choice was stored.
        assertEquals(R.drawable.search_icon_check, res((ImageView) choice.findViewById(R.id.iv_bing_choice)));
        click(choice.findViewById(R.id.layout_baidu_choice));
        assertEquals(R.drawable.search_icon_baidu, res(main.mTop_LocationBar.mLoca_Logo));
        click(main, R.id.main_top_search);
        search.mSearch_Input.setText("hello world");
        click(search.mSearch_action);
        // Baidu takes the query in the wd parameter on the /s path.
        assertEquals("https://www.baidu.com/s?wd=hello%20world", shadowOf(webView(main)).getLastLoadedUrl());
    }

    @Test
    public void pageFeedbackAndHistory() throws Exception {
        MainActivity main = launch();
        BrowserWebView view = webView(main);
        LocationBar bar = main.mTop_LocationBar;
        View progress = bar.findViewById(R.id.locationbar_progressbar);
        // loadUrl on the shadow only records the URL, so onPageStarted is fired by hand to start
        // the page feedback.
        view.loadUrl("http://example.com/");
        shadowOf(view).getWebViewClient().onPageStarted(view, "http://example.com/", null);
        idle();
        assertTrue(bar.isShown());
        assertEquals("http://example.com/", bar.mLoca_Hint.getText().toString());
        assertEquals(View.VISIBLE, progress.getVisibility());
        // While a page loads, the refresh button shows the stop icon.
        assertEquals(R.drawable.menubar_stop_d, res(bar.mLoca_Refresh));
        view.mWebChromeClient.onReceivedTitle(view, "Example");
        view.mWebChromeClient.onProgressChanged(view, 50);
        // The home pager is hidden while a normal page is loading.
        assertEquals(View.GONE, main.findViewById(R.id.main_viewpager).getVisibility());
        view.mWebChromeClient.onProgressChanged(view, 100);
        shadowOf(view).getWebViewClient().onPageFinished(view, "http://example.com/");
        // Once the page finishes, the received title replaces the URL in the location bar.
        assertEquals("Example", bar.mLoca_Hint.getText().toString());
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(R.drawable.locationbar_refresh, res(bar.mLoca_Refresh));
        // settle lets the history write finish before the provider is queried.
        settle();
        List<BookmarkItem> history = HistoryProviderWrapper.getAllHistorys(app.getContentResolver());
        // Exactly one row shows the finished page was recorded once, with its title and URL.
        assertEquals(1, history.size());
        assertEquals("Example", history.get(0).getmTitle());
        assertEquals("http://example.com/", history.get(0).getmUrl());
        // a script url (evaluateJavascript's route below API 19) runs as given
        view.loadUrl("javascript:void(0)");
        // A javascript: URL is passed to loadUrl as it is, with nothing added in front.
        assertEquals("javascript:void(0)", shadowOf(view).getLastLoadedUrl());
        // the home page shows the home pager and the top search bar again
        loadPage(view, "about:home", null);
        // about:home brings back the home pager and swaps the location bar for the top search bar.
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_viewpager).getVisibility());
        assertFalse(bar.isShown());
        assertTrue(main.findViewById(R.id.main_top_search).isShown());
        // incognito: nothing recorded
        click(main, R.id.toolbar_selectwindow_img);
        // The close icon in the tab selector switches incognito on, as the toasts in the tabs test
        // show.
        click(main, R.id.iv_close_tab_selector);
        loadPage(view, "http://example.org/", "Org");
        settle();
        // The count is still one, so the page loaded in incognito was not added to history.
        assertEquals(1, HistoryProviderWrapper.getAllHistorys(app.getContentResolver()).size());
    }

    /** The engine commits the page to the view's history, then plays its events. */
    private static void visit(BrowserWebView view, String url, String title) {
        // The entry is pushed before the load events so that canGoBack and getUrl already reflect
        // the new page while the events run.
        shadowOf(view).pushEntryToHistory(url);
        loadPage(view, url, title);
    }

    /** The engine's events after back or forward. */
    private static void replay(BrowserWebView view) {
        // The shadow updates getUrl on goBack and goForward, so the events are replayed with
        // whatever page is now current.
        shadowOf(view).getWebViewClient().onPageStarted(view, view.getUrl(), null);
        shadowOf(view).getWebViewClient().onPageFinished(view, view.getUrl());
        idle();
    }

    @Test
    public void backForwardHomeAndTheBackKey() {
        MainActivity main = launch();
        BrowserWebView view = webView(main);
        View back = main.findViewById(R.id.toolbar_back), forward = main.findViewById(R.id.toolbar_forward);
        visit(view, "http://a.com/", "A");
        // With only one entry in the view's history, the back button stays disabled.
        assertFalse(back.isEnabled());
        visit(view, "http://b.com/", "B");
        assertTrue(back.isEnabled());
        assertFalse(forward.isEnabled());
        // A disabled forward button also switches to its dimmed icon.
        assertEquals(R.drawable.menubar_forward_dis, res((ImageView) forward));
        click(back);
        replay(view);
        assertEquals("http://a.com/", view.getUrl());
        assertTrue(forward.isEnabled());
        assertEquals(R.drawable.menubar_forward, res((ImageView) forward));
        click(forward);
        replay(view);
        assertEquals("http://b.com/", view.getUrl());
        click(main, R.id.toolbar_home);
        // The home button loads about:home but adds no history entry, so the test pushes one and
        // replays to reach the home state.
        assertEquals("about:home", shadowOf(view).getLastLoadedUrl());
        shadowOf(view).pushEntryToHistory("about:home");
        replay(view);
        assertTrue(main.findViewById(R.id.main_viewpager).isShown());
        // the Back key closes the top layer first
        main.mPlayVideo.setVisibility(View.VISIBLE);
        // Editor mode is the state isLongClick reports, so the second back must end it.
        main.enterMainEditor();
        back(main);
        assertEquals(View.GONE, main.mPlayVideo.getVisibility());
        assertTrue(main.isLongClick());
        back(main);
        assertFalse(main.isLongClick());
        click(main, R.id.toolbar_menu);
        assertTrue(main.findViewById(R.id.popup_layout).isShown());
        back(main);
        assertFalse(main.findViewById(R.id.popup_layout).isShown());
        click(main, R.id.toolbar_selectwindow_img);
        back(main);
        assertFalse(main.findViewById(R.id.tabselector).isShown());
        click(main, R.id.main_top_search);
        back(main);
        assertFalse(main.mTop_search.isShown());
        back(main);
        // The history now runs a, b, home, so one back from home returns to b.
        assertEquals("http://b.com/", view.getUrl());
        while (view.canGoBack()) {
            back(main);
        }
        // With no page history left, Back asks before it exits.
        back(main);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals(str(R.string.exit_app), ((TextView) exit.findViewById(R.id.dialog_message)).getText().toString());
        click(exit.findViewById(R.id.positiveButton));
        assertTrue(main.isFinishing());
    }

    private static String row(ListView list, int position) {
        // Builds a fresh row from the adapter instead of reading laid-out children, so rows
        // outside the visible area can be checked too; the text reads as "position.title", such as
        // "1.A".
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.selecttab_item_text)).getText().toString();
    }

    private static String count(MainActivity main) {
        // The toolbar's tab counter shows the number of open tabs as text.
        return ((TextView) main.findViewById(R.id.toolbar_selectview_text)).getText().toString();
    }

    private static void swipe(ListView list, int position) {
        // getChildAt counts from the first visible row, so the row must be on screen and laid out.
        View child = list.getChildAt(position);
        float y = child.getTop() + child.getHeight() / 2f, w = child.getWidth();
        long t = SystemClock.uptimeMillis();
        // A horizontal drag across the row's vertical middle, from x = 5 to width - 5 over 100 ms;
        // for a width of 480 that is 5, then 240, then 475.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, w / 2, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, w - 5, y, 0));
        idle();
    }

    private static List<Tab> tabs(MainActivity main) throws Exception {
        // The tab list is reached through the activity's mUiManager field, looked up by name.
        return ((UIManager) get(main, "mUiManager")).getTabList();
    }

    @Test
    public void tabs() throws Exception {
        MainActivity main = launch();
        loadPage(webView(main), "http://a.com/", "A");
        TabSelector selector = main.findViewById(R.id.tabselector);
        ListView list = selector.findViewById(R.id.popup_tab_selector_list);
        click(main, R.id.toolbar_selectwindow_img);
        assertTrue(selector.isShown());
        assertEquals("1.A", row(list, 0));
        click(selector.findViewById(R.id.btn_add_tab));
        // Adding a tab closes the selector and switches to the new tab, which opens the home page.
        assertFalse(selector.isShown());
        assertEquals("2", count(main));
        BrowserWebView second = webView(main);
        assertEquals("about:home", shadowOf(second).getLastLoadedUrl());
        loadPage(second, "http://b.com/", "B");
        click(main, R.id.toolbar_selectwindow_img);
        assertEquals("1.A", row(list, 0));
        assertEquals("2.B", row(list, 1));
        View current = list.getAdapter().getView(1, null, list).findViewById(R.id.layout_select_tab_item);
        // Only the current tab's row, here row 1 for B, uses the current-tab background.
        assertEquals(R.drawable.current_tab_bg_selector, shadowOf(current.getBackground()).getCreatedFromResId());
        // switch to the first tab
        list.performItemClick(null, 0, 0);
        idle();
        assertEquals("http://a.com/", webView(main).getUrl());
        assertEquals("A", main.mTop_LocationBar.mLoca_Hint.getText().toString());
        // at most 8 tabs
        for (int i = 3; i <= 9; i++) {
            click(main, R.id.toolbar_selectwindow_img);
            click(selector.findViewById(R.id.btn_add_tab));
        }
        assertEquals(str(R.string.tab_all_view), toast());
        assertEquals("8", count(main));
        // close by icon and by swipe
        click(list.getAdapter().getView(0, null, list).findViewById(R.id.selecttab_item_close));
        assertEquals("7", count(main));
        // A swipe on row 0 closes it just as the close icon did, and the adapter shrinks with the
        // count.
        swipe(list, 0);
        assertEquals("6", count(main));
        assertEquals(6, list.getAdapter().getCount());
        // incognito reaches every tab's storage, also a tab opened afterwards
        click(selector.findViewById(R.id.iv_close_tab_selector));
        assertEquals(str(R.string.incognito) + " " + str(R.string.action_open), toast());
        // The tab added while incognito is on is checked along with the older ones.
        click(selector.findViewById(R.id.btn_add_tab));
        for (Tab tab : tabs(main)) {
            // Incognito turns DOM storage off in every tab's WebView settings, and turning it off
            // again turns storage back on.
            assertFalse(tab.getWebView().getSettings().getDomStorageEnabled());
        }
        click(main, R.id.toolbar_selectwindow_img);
        click(selector.findViewById(R.id.iv_close_tab_selector));
        assertEquals(str(R.string.incognito) + " " + str(R.string.action_close), toast());
        for (Tab tab : tabs(main)) {
            assertTrue(tab.getWebView().getSettings().getDomStorageEnabled());
        }
        // close all the others
        click(selector.findViewById(R.id.iv_close_all_tab));
        // Closing all the other tabs asks first through an AlertDialog, and the positive button
        // confirms.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str(R.string.close_all_the_tabs), shadowOf(confirm).getMessage().toString());
        click(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("1", count(main));
        assertFalse(selector.isShown());
    }

    /** The restore dialog a start after an abnormal exit shows. */
    private static Dialog askDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The visible remember checkbox is what marks this dialog as the restore question.
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.cb_record).getVisibility());
        return dialog;
    }

    private void newTab(MainActivity main, String url, String title) {
        click(main, R.id.toolbar_selectwindow_img);
        click(main, R.id.btn_add_tab);
        // The new tab is current, so webView(main) is the page that gets loaded.
        loadPage(webView(main), url, title);
    }

    @Test
    public void restoreTabsAfterAnAbnormalExit() {
        ActivityController<MainActivity> run = start(null);
        loadPage(webView(run.get()), "http://a.com/", "A");
        newTab(run.get(), "http://b.com/", "B");
        // the app goes to the background (tabs saved) and its process dies
        run.pause().stop();
        run = start(null);
        MainActivity main = run.get();
        // Accepting without ticking the checkbox brings back both tabs and reopens B, the current
        // one, while the stored choice stays ASK.
        click(askDialog().findViewById(R.id.positiveButton));
        assertEquals("2", count(main));
        assertEquals("http://b.com/", shadowOf(webView(main)).getLastLoadedUrl());
        assertEquals("ASK", CustomPrefreceManager.getInstance(app).getRestoreTabs());
        // close the other tabs, then die again: the remaining tab comes back
        newTab(main, "http://c.com/", "C");
        click(main, R.id.toolbar_selectwindow_img);
        click(main, R.id.iv_close_all_tab);
        // After close-all only C is left, so C is the single tab saved for the next start.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        run.pause().stop();
        run = start(null);
        main = run.get();
        Dialog ask = askDialog();
        ((CheckBox) ask.findViewById(R.id.cb_record)).setChecked(true);
        click(ask.findViewById(R.id.positiveButton));
        assertEquals("1", count(main));
        assertEquals("http://c.com/", shadowOf(webView(main)).getLastLoadedUrl());
        assertEquals("ALWAYS", CustomPrefreceManager.getInstance(app).getRestoreTabs());
        // ALWAYS: restored without asking
        newTab(main, "http://d.com/", "D");
        run.pause().stop();
        ask = ShadowDialog.getLatestDialog();
        main = start(null).get();
        // The latest dialog is still the old one, so this start showed no restore question.
        assertSame(ask, ShadowDialog.getLatestDialog());
        assertEquals("2", count(main));
        assertEquals("http://d.com/", shadowOf(webView(main)).getLastLoadedUrl());
    }

    @Test
    public void restoreDeclinedOrAfterANormalExit() {
        ActivityController<MainActivity> run = start(null);
        loadPage(webView(run.get()), "http://a.com/", "A");
        run.pause().stop();
        run = start(null);
        Dialog ask = askDialog();
        ((CheckBox) ask.findViewById(R.id.cb_record)).setChecked(true);
        // Declining with remember ticked stores NEVER and starts with one fresh home tab.
        click(ask.findViewById(R.id.negativeButton));
        assertEquals("NEVER", CustomPrefreceManager.getInstance(app).getRestoreTabs());
        assertEquals("1", count(run.get()));
        assertEquals("about:home", shadowOf(webView(run.get())).getLastLoadedUrl());
        // NEVER: a fresh tab without asking
        loadPage(webView(run.get()), "http://b.com/", "B");
        run.pause().stop();
        run = start(null);
        // With NEVER stored, the start shows no dialog and opens the home page even though B was
        // open.
        assertSame(ask, ShadowDialog.getLatestDialog());
        assertEquals("about:home", shadowOf(webView(run.get())).getLastLoadedUrl());
        // a normal exit leaves nothing to restore
        run.pause().stop().destroy();
        assertTrue(CustomPrefreceManager.getInstance(app).isNormalExit());
        assertEquals("", CustomPrefreceManager.getInstance(app).getSavedTabs());
    }
}
