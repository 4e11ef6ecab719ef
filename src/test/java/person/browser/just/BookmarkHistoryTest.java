/*
 * Robolectric tests that drive the bookmark list, the bookmark editor and the history screen from
 * MainActivity's menu. They check list contents, toasts, clipboard text, share intents and rows
 * stored in the providers. Page visits are replayed through loadPage, while history rows are
 * inserted directly with chosen date strings. Each opened screen is reached by following the
 * intent the app started last. The started field keeps that intent, so a test can hand the
 * editor's result back to BookmarkActivity itself.
 */
package person.browser.just;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import person.browser.just.data.BookMarkData;
import person.browser.just.data.BookmarkItem;
import person.browser.just.providers.BookmarkProviderWrapper;
import person.browser.just.providers.HistoryProviderWrapper;
import person.browser.just.ui.BookmarkActivity;
import person.browser.just.ui.EditBookmarkActivity;
import person.browser.just.ui.MainActivity;
import person.browser.just.ui.MyHistoryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C1-C5 and the menu's add-bookmark (A9): bookmarks and history, run from the launcher's menu. */
public class BookmarkHistoryTest extends AppTest {

    /**
     * Set by next. receiveResult needs the intent that started the editor, so the editor must be
     * the latest activity followed with next before a result is delivered.
     */
    private Intent started;


    /** Follows the activity the app started last into a running screen. */
    private <T extends Activity> T next(Class<T> type) {
        // Unlike AppTest.follow, this also records the intent in started and returns only the
        // activity.
        Intent intent = started = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * A ListView holds children only for visible rows, so the adapter position is shifted by the
     * first visible position. idle first lets a pending layout pass create the rows. A row off
     * screen gives null.
     */
    private static View row(Activity activity, int list, int pos) {
        ListView lv = (ListView) activity.findViewById(list);
        idle();
        return lv.getChildAt(pos - lv.getFirstVisiblePosition());
    }

    private static void tap(Activity activity, int list, int pos) {
        ListView lv = (ListView) activity.findViewById(list);
        // Passes the position as both position and id, so the item-click listener sees the same
        // number either way.
        lv.performItemClick(row(activity, list, pos), pos, pos);
        idle();
    }

    /**
     * Reads the adapter's model object rather than a view, so checks see its fields and checked
     * state even for rows not laid out.
     */
    private static BookmarkItem item(Activity activity, int list, int pos) {
        return (BookmarkItem) ((ListView) activity.findViewById(list)).getAdapter().getItem(pos);
    }

    private static int count(Activity activity, int list) {
        return ((ListView) activity.findViewById(list)).getAdapter().getCount();
    }

    private static String loaded(MainActivity main) {
        return shadowOf(webView(main)).getLastLoadedUrl();
    }

    /**
     * Reads the first item of the primary clip and throws if nothing was copied.
     */
    private String clip() {
        return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip()
                .getItemAt(0).getText().toString();
    }

    private static String label(Activity activity) {
        return ((TextView) activity.findViewById(R.id.title_edit)).getText().toString();
    }

    /**
     * The long literal keeps the product from overflowing int: 30 days is 2592000000 ms, past
     * Integer.MAX_VALUE.
     */
    private static String daysAgo(int days) {
        return at(System.currentTimeMillis() - days * 86400000L);
    }

    /**
     * Formats in the default time zone, to whole seconds, in the form the tests store in the date
     * column.
     */
    private static String at(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time);
    }

    /**
     * Inserts through the history wrapper without a page load. date may be null or any string,
     * which lets a test store rows that no date parse accepts.
     */
    private void history(String title, String url, String date) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("url", url);
        values.put("date", date);
        HistoryProviderWrapper.insertHistory(app.getContentResolver(), values);
    }

    /**
     * Bookmarks whatever page the tab shows once the load has been replayed.
     */
    private void bookmarkPage(MainActivity main, String url, String title) {
        loadPage(webView(main), url, title);
        menu(main, R.id.popup_menubar_bookmark);
    }

    /**
     * The addbookmark menu entry opens the bookmark list screen, which is then followed into.
     */
    private BookmarkActivity bookmarks(MainActivity main) {
        menu(main, R.id.popup_menubar_addbookmark);
        return next(BookmarkActivity.class);
    }

    /**
     * Sets both fields and presses OK. Returns the same activity, so callers can check its toast
     * or result code.
     */
    private EditBookmarkActivity fill(EditBookmarkActivity edit, String title, String url) {
        ((EditText) edit.findViewById(R.id.EditBookmarkActivity_TitleValue)).setText(title);
        ((EditText) edit.findViewById(R.id.EditBookmarkActivity_UrlValue)).setText(url);
        click(edit, R.id.EditBookmarkActivity_BtnOk);
        return edit;
    }

    /**
     * Checks that the home page cannot be bookmarked and that an empty list shows its empty layout
     * and hides edit. A repeated page is refused, and the list runs newest first, so row 1 is A.
     */
    @Test
    public void c1BookmarkPagesAndOpenOneFromTheList() {
        MainActivity main = launch();
        click(main, R.id.toolbar_menu);
        // on the home page the button is disabled, and its listener refuses as well
        assertFalse(main.findViewById(R.id.popup_menubar_bookmark).isEnabled());
        // performClick runs the listener even on a disabled view, so this reaches the app's own
        // refusal and its toast.
        click(main, R.id.popup_menubar_bookmark);
        assertEquals(str(R.string.homepage_no_sign), toast());

        BookmarkActivity books = bookmarks(main);
        assertTrue(books.findViewById(R.id.layout_no_bookmarks_list).isShown());
        assertFalse(books.findViewById(R.id.title_edit).isShown());
        click(books, R.id.title_back);
        assertTrue(books.isFinishing());

        bookmarkPage(main, "http://a.com/", "A");
        assertEquals(str(R.string.edit_bookmark_success), toast());
        menu(main, R.id.popup_menubar_bookmark);
        assertEquals(str(R.string.add_bookmark_repeat), toast());
        bookmarkPage(main, "http://b.com/", "B");

        books = bookmarks(main);
        assertFalse(books.findViewById(R.id.layout_no_bookmarks_list).isShown());
        assertEquals(2, count(books, R.id.books_listview));
        assertEquals("B", item(books, R.id.books_listview, 0).getmTitle());
        tap(books, R.id.books_listview, 1);
        assertTrue(books.isFinishing());
        // Tapping a row loads its url in the current tab and closes the list.
        assertEquals("http://a.com/", loaded(main));
    }

    /**
     * The editor validates a blank title first, then a blank url, then a malformed url. Only a
     * valid pair finishes with RESULT_OK.
     */
    @Test
    public void c2AddABookmarkByHandAndEditOne() {
        MainActivity main = launch();
        BookmarkActivity books = bookmarks(main);
        click(books, R.id.books_adds_iv);
        EditBookmarkActivity edit = next(EditBookmarkActivity.class);
        // A single space counts as an empty title.
        fill(edit, " ", "");
        assertEquals(str(R.string.enter_null_title), toast());
        fill(edit, "C", " ");
        assertEquals(str(R.string.enter_null_url), toast());
        fill(edit, "C", "c com");
        assertEquals(str(R.string.enter_useful_url), toast());
        assertFalse(edit.isFinishing());
        fill(edit, "C", "http://c.com/");
        assertEquals(str(R.string.edit_bookmark_success), toast());
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // Hands the editor's result to the list through the intent recorded by next; the list is
        // expected to reload from it.
        shadowOf(books).receiveResult(started, Activity.RESULT_OK, null);
        idle();
        assertEquals("C", item(books, R.id.books_listview, 0).getmTitle());

        // The first title_edit press enters edit mode; with one row checked, the edit action opens
        // the editor prefilled.
        click(books, R.id.title_edit);
        click(row(books, R.id.books_listview, 0).findViewById(R.id.books_checkbox));
        click(books, R.id.books_menu_edit);
        edit = next(EditBookmarkActivity.class);
        assertEquals("http://c.com/", ((EditText) edit.findViewById(R.id.EditBookmarkActivity_UrlValue)).getText().toString());
        fill(edit, "C2", "http://c.com/2");
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        shadowOf(books).receiveResult(started, Activity.RESULT_OK, null);
        idle();
        assertEquals(1, count(books, R.id.books_listview));
        assertEquals("C2", item(books, R.id.books_listview, 0).getmTitle());
        assertEquals("http://c.com/2", item(books, R.id.books_listview, 0).getmUrl());
        // the home grid's bookmark picker follows the edit
        List<BookMarkData> picker = BookMarkData.queryAll();
        assertEquals(1, picker.size());
        assertEquals("C2", picker.get(0).Name);
    }

    /**
     * Walks edit mode through select all, cancel, copy, share, delete and open on three pages
     * added in the order A, B, C.
     */
    @Test
    public void c3EditModeSelectCopyShareOpenDelete() {
        MainActivity main = launch();
        bookmarkPage(main, "http://a.com/", "A");
        bookmarkPage(main, "http://b.com/", "B");
        bookmarkPage(main, "http://c.com/", "C");
        BookmarkActivity books = bookmarks(main);
        click(books, R.id.title_edit);
        assertTrue(books.findViewById(R.id.layout_bookmarks_menus).isShown());
        // The first press enters edit mode with the select-all label. The second press checks
        // every row and the label reads cancel, and the third press clears them.
        assertEquals(str(R.string.base_edit_select), label(books));
        // select all, cancel
        click(books, R.id.title_edit);
        assertTrue(item(books, R.id.books_listview, 2).isChecked());
        assertEquals(str(R.string.cancel), label(books));
        click(books, R.id.title_edit);
        assertFalse(item(books, R.id.books_listview, 2).isChecked());

        // one: copy
        click(row(books, R.id.books_listview, 1).findViewById(R.id.books_checkbox));
        // Copy puts the checked url on the clipboard and leaves edit mode, hiding the menu bar.
        click(books, R.id.books_menu_copy);
        assertEquals("http://b.com/", clip());
        assertEquals(str(R.string.popup_copy_text), toast());
        assertFalse(books.findViewById(R.id.layout_bookmarks_menus).isShown());

        // share
        click(books, R.id.title_edit);
        click(row(books, R.id.books_listview, 0).findViewById(R.id.books_checkbox));
        click(books, R.id.books_menu_share);
        Intent send = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the title, a newline, then the url.
        assertEquals("C\nhttp://c.com/", send.getStringExtra(Intent.EXTRA_TEXT));

        // delete two
        click(books, R.id.title_edit);
        click(row(books, R.id.books_listview, 0).findViewById(R.id.books_checkbox));
        click(row(books, R.id.books_listview, 2).findViewById(R.id.books_checkbox));
        // Newest first, rows 0 and 2 are C and A, so only B is left in the list and in the
        // provider.
        click(books, R.id.books_menu_delete);
        assertEquals(1, count(books, R.id.books_listview));
        assertEquals(1, BookmarkProviderWrapper.getAllBookmarks(app.getContentResolver()).size());
        assertEquals("B", item(books, R.id.books_listview, 0).getmTitle());

        // open
        click(books, R.id.title_edit);
        click(row(books, R.id.books_listview, 0).findViewById(R.id.books_checkbox));
        // books_menu_news loads the checked bookmark in the main tab and closes the list.
        click(books, R.id.books_menu_news);
        assertTrue(books.isFinishing());
        assertEquals("http://b.com/", loaded(main));
    }

    /**
     * The empty-state import button and the toolbar import button both show the same toast. reset
     * clears the first toast so the second check cannot pass on it.
     */
    @Test
    public void c4ImportButtonsShowTheirToast() {
        BookmarkActivity books = bookmarks(launch());
        click(books, R.id.books_empty_import_btn);
        assertEquals(str(R.string.Bookmark_empty), toast());
        ShadowToast.reset();
        click(books, R.id.books_imports_iv);
        assertEquals(str(R.string.Bookmark_empty), toast());
    }

    /**
     * Two bookmarks share one url under different titles; Mine, added last, is row 0.
     */
    @Test
    public void bookmarkEditSessionsStartEmptyAndDeleteHitsTheCheckedRow() {
        MainActivity main = launch();
        bookmarkPage(main, "http://a.com/", "A");
        BookmarkActivity books = bookmarks(main);
        // the same address added by hand under another title
        click(books, R.id.books_adds_iv);
        fill(next(EditBookmarkActivity.class), "Mine", "http://a.com/");
        shadowOf(books).receiveResult(started, Activity.RESULT_OK, null);
        idle();

        // select all, Back leaves edit mode; the next session starts with nothing selected
        click(books, R.id.title_edit);
        click(books, R.id.title_edit);
        // Back while editing leaves edit mode instead of finishing.
        books.onBackPressed();
        idle();
        assertFalse(books.isFinishing());
        assertFalse(books.findViewById(R.id.layout_bookmarks_menus).isShown());
        // After select-all and Back, only the row tapped now is checked, so the label still offers
        // select all and copy acts on that one row.
        click(books, R.id.title_edit);
        click(row(books, R.id.books_listview, 1).findViewById(R.id.books_checkbox));
        assertEquals(str(R.string.base_edit_select), label(books));
        click(books, R.id.books_menu_copy);
        assertEquals(str(R.string.popup_copy_text), toast());

        // editing one into a copy of the other is refused
        click(books, R.id.title_edit);
        click(row(books, R.id.books_listview, 0).findViewById(R.id.books_checkbox));
        click(books, R.id.books_menu_edit);
        // Renaming Mine to A at the same url would duplicate row 1, so the editor refuses with a
        // tip and RESULT_CANCELED.
        EditBookmarkActivity edit = fill(next(EditBookmarkActivity.class), "A", "http://a.com/");
        assertEquals(str(R.string.edit_book_mark_tips), toast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());

        // deleting the checked row of two with one address leaves the other
        click(books, R.id.books_menu_delete);
        // Row 0 is still checked after the refused edit, so Mine is deleted and A stays in the
        // list and in the provider.
        assertEquals(1, count(books, R.id.books_listview));
        assertEquals("A", item(books, R.id.books_listview, 0).getmTitle());
        assertEquals("A", BookmarkProviderWrapper.getAllBookmarks(app.getContentResolver()).get(0).getmTitle());
        // Outside edit mode, Back finishes the list.
        books.onBackPressed();
        assertTrue(books.isFinishing());
    }

    /**
     * Sorts rows into today, yesterday, the last seven days and the month. The two pages loaded
     * now are expected as today's rows, newest first.
     */
    @Test
    public void c5HistorySectionsOpenCopyShareDelete() throws Exception {
        MainActivity main = launch();
        history("Old", "http://old.com/", daysAgo(30));
        history("Week", "http://week.com/", daysAgo(3));
        history("Yesterday", "http://yesterday.com/", daysAgo(1));
        loadPage(webView(main), "http://a.com/", "A");
        loadPage(webView(main), "http://b.com/", "B");
        // settle gives any background saving of the two loads time to finish and post back before
        // the screen opens.
        settle();

        menu(main, R.id.popup_menubar_history);
        MyHistoryActivity hist = next(MyHistoryActivity.class);
        assertEquals(2, count(hist, R.id.history_today_listview));
        assertEquals("B", item(hist, R.id.history_today_listview, 0).getmTitle());
        assertEquals("Yesterday", item(hist, R.id.history_yesterday_listview, 0).getmTitle());
        assertEquals("Week", item(hist, R.id.history_seven_listview, 0).getmTitle());
        assertEquals("Old", item(hist, R.id.history_month_listview, 0).getmTitle());
        // Today starts expanded and the older sections collapsed; tapping a section header toggles
        // it.
        assertTrue(hist.findViewById(R.id.history_today_listview).isShown());
        assertFalse(hist.findViewById(R.id.history_month_listview).isShown());
        click(hist, R.id.history_rev_month);
        assertTrue(hist.findViewById(R.id.history_month_listview).isShown());
        click(hist, R.id.history_rev_today);
        assertFalse(hist.findViewById(R.id.history_today_listview).isShown());

        // edit: copy, share, delete, open
        click(hist, R.id.title_edit);
        // Copy and share leave edit mode on, so the same checked row serves copy, share and then
        // delete.
        click(row(hist, R.id.history_month_listview, 0).findViewById(R.id.history_checkbox));
        click(hist, R.id.history_menu_copy);
        assertEquals("http://old.com/", clip());
        click(hist, R.id.history_menu_share);
        Intent send = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Old\nhttp://old.com/", send.getStringExtra(Intent.EXTRA_TEXT));
        click(hist, R.id.history_menu_delete);
        // Five rows were stored, three inserted and two loaded, so deleting Old leaves four.
        assertEquals(4, HistoryProviderWrapper.getAllHistorys(app.getContentResolver()).size());
        assertFalse(hist.findViewById(R.id.layout_history_menus).isShown());

        // Today was collapsed above; tapping its header shows it again so row 1, A, can be
        // checked.
        click(hist, R.id.history_rev_today);
        click(hist, R.id.title_edit);
        click(row(hist, R.id.history_today_listview, 1).findViewById(R.id.history_checkbox));
        click(hist, R.id.history_menu_news);
        assertTrue(hist.isFinishing());
        assertEquals("http://a.com/", loaded(main));

        // tap opens
        menu(main, R.id.popup_menubar_history);
        hist = next(MyHistoryActivity.class);
        tap(hist, R.id.history_today_listview, 0);
        assertTrue(hist.isFinishing());
        assertEquals("http://b.com/", loaded(main));
    }

    /**
     * A null date and an unparseable date must not break the screen: A still lands in today and
     * edit mode still opens.
     */
    @Test
    public void historyEntriesWithoutADateLeaveTheOthersShown() {
        history("None", "http://none.com/", null);
        history("Odd", "http://odd.com/", "yesterday");
        history("A", "http://a.com/", daysAgo(0));
        menu(launch(), R.id.popup_menubar_history);
        MyHistoryActivity hist = next(MyHistoryActivity.class);
        assertEquals("A", item(hist, R.id.history_today_listview, 0).getmTitle());
        click(hist, R.id.title_edit);
        assertTrue(hist.findViewById(R.id.layout_history_menus).isShown());
    }

    /**
     * Places rows at the section edges. Exactly midnight is today and one second before is
     * yesterday. Midnight minus a day and a second, and midnight minus exactly seven days, fall in
     * the seven-day section, while one second earlier goes to the month.
     */
    @Test
    public void historySectionsSplitAtMidnightsAndSelectAllDeletesAll() throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // Parsing the formatted day drops the time of day, giving today's local midnight in ms.
        long midnight = day.parse(day.format(new Date())).getTime();
        history("T", "http://t.com/", at(midnight));
        history("Y", "http://y.com/", at(midnight - 1000));
        history("S1", "http://s1.com/", at(midnight - 86400000L - 1000));
        history("S7", "http://s7.com/", at(midnight - 7 * 86400000L));
        history("M", "http://m.com/", at(midnight - 7 * 86400000L - 1000));
        MainActivity main = launch();
        // the home page is not kept
        loadPage(webView(main), "about:home", null);
        settle();

        menu(main, R.id.popup_menubar_history);
        MyHistoryActivity hist = next(MyHistoryActivity.class);
        // The about:home load adds no row, so today holds only T.
        assertEquals(1, count(hist, R.id.history_today_listview));
        assertEquals(1, count(hist, R.id.history_yesterday_listview));
        assertEquals(2, count(hist, R.id.history_seven_listview));
        assertEquals(1, count(hist, R.id.history_month_listview));

        // two checked: only delete stays enabled
        click(hist, R.id.title_edit);
        click(row(hist, R.id.history_today_listview, 0).findViewById(R.id.history_checkbox));
        // Yesterday starts collapsed, so its header is tapped first to show the row.
        click(hist, R.id.history_rev_yesterday);
        click(row(hist, R.id.history_yesterday_listview, 0).findViewById(R.id.history_checkbox));
        for (int id : new int[] {R.id.history_menu_news, R.id.history_menu_copy, R.id.history_menu_share}) {
            assertFalse(hist.findViewById(id).isEnabled());
        }
        assertTrue(hist.findViewById(R.id.history_menu_delete).isEnabled());
        assertEquals(str(R.string.base_edit_select), label(hist));
        // Select-all checks every row across all sections, so the following delete empties the
        // provider.
        click(hist, R.id.title_edit);
        assertEquals(str(R.string.cancel), label(hist));
        click(hist, R.id.history_menu_delete);
        assertTrue(HistoryProviderWrapper.getAllHistorys(app.getContentResolver()).isEmpty());
        // With no history, the empty layout shows and the edit button is hidden.
        assertTrue(hist.findViewById(R.id.layout_no_history_list).isShown());
        assertFalse(hist.findViewById(R.id.title_edit).isShown());
    }
}
