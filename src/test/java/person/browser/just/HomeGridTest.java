/*
 * Robolectric tests of the browser's home grid: the sites seeded on first start, tapping tiles,
 * adding sites from bookmarks or by address, the edit mode with drag reordering and the tile menu,
 * the size limit, and view recycling in several adapters. The private helpers find the grid in a
 * MainActivity by id and read each tile's label, so a test can compare what the grid shows with
 * what SiteEntranceNewData stores. The grid and the store are checked together because a later
 * launch builds its grid from the store. Launching, clicking, following a started activity and
 * idling come from the inherited AppTest helpers.
 */
package person.browser.just;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGrid;
import person.browser.just.adapters.AddRecommendFragmentAdapter;
import person.browser.just.adapters.HotPaperAdapter;
import person.browser.just.adapters.RightPageAdapter;
import person.browser.just.data.BookMarkData;
import person.browser.just.data.NetData.AddApplicationTable;
import person.browser.just.data.NetData.ClassfiedWebSites;
import person.browser.just.data.NetData.HotWordData;
import person.browser.just.data.NetData.SiteEntranceNewData;
import person.browser.just.data.NetData.WebSites;
import person.browser.just.ui.AddApplicationFragmentActivity;
import person.browser.just.ui.AddUrlApplication;
import person.browser.just.ui.MainActivity;
import person.browser.just.widget.HotWordLinearLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B1-B5: the home grid on about:home, its edit mode and tile menu, and the add screens. */
public class HomeGridTest extends AppTest {

    /**
     * The seven sites a first start writes into the store, in grid order. Outside edit mode the
     * grid shows them followed by the "Add" tile, so it has eight children.
     */
    private static final List<String> SEEDED =
            Arrays.asList("Google", "Facebook", "Amazon", "Yahoo", "Baidu", "YouTube", "Twitter");

    private static PagedDragDropGrid grid(MainActivity main) {
        return (PagedDragDropGrid) main.findViewById(R.id.grid_sites);
    }

    private static View tile(MainActivity main, int i) {
        return grid(main).getChildAt(i);
    }

    private static View addTile(MainActivity main) {
        // The add tile is the last child. With the seven seeded sites that is index 7 of a child
        // count of 8.
        return tile(main, grid(main).getChildCount() - 1);
    }

    /** The labels the grid shows, in order. */
    private static List<String> names(MainActivity main) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid(main).getChildCount(); i++) {
            // Each child's tv_sites label is read, the add tile included, so the list of a normal
            // grid ends with "Add". In edit mode the add tile is absent and the list holds only
            // sites. Labels can be shorter than stored names, because the grid cuts them to ten
            // characters.
            names.add(((TextView) tile(main, i).findViewById(R.id.tv_sites)).getText().toString());
        }
        return names;
    }

    private static List<String> plus(List<String> sites, String... more) {
        // The input is copied, so a fixed-size list from Arrays.asList such as SEEDED is never
        // changed. For example, plus(SEEDED, "Add") yields eight names.
        List<String> all = new ArrayList<>(sites);
        all.addAll(Arrays.asList(more));
        return all;
    }

    /** The sites in the store, in their stored order. */
    private static List<String> stored() {
        List<String> names = new ArrayList<>();
        // The order follows queryAll, which the tests treat as the stored tile order.
        for (SiteEntranceNewData site : SiteEntranceNewData.queryAll()) {
            names.add(site.Name);
        }
        return names;
    }

    private static void longPress(MainActivity main, int i) {
        tile(main, i).performLongClick();
        // Lets the work posted by the long press run before the test looks at edit mode or the
        // drag.
        idle();
    }

    /** The finger of a drag started by a long press moves to (x, y) and lifts there. */
    private static void dropAt(PagedDragDropGrid grid, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // No ACTION_DOWN is sent, because the long press already started the drag. A move to (x,
        // y) and a lift there finish it. The coordinates are relative to the grid.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** In edit mode: taps the tile and picks an entry of its menu. */
    private static void menu(MainActivity main, int i, int entry) {
        // In edit mode a tap on a tile opens a dialog, and the entry is looked up by id in the
        // latest dialog shown.
        click(tile(main, i));
        click(ShadowDialog.getLatestDialog().findViewById(entry));
    }


    private AddApplicationFragmentActivity openAddScreen(MainActivity main) {
        // The tap on the add tile starts AddApplicationFragmentActivity, which follow returns as a
        // running activity.
        click(addTile(main));
        return follow(AddApplicationFragmentActivity.class);
    }

    /** The add screen's "+" opens the address form; it is filled in and confirmed. */
    private AddUrlApplication addByAddress(AddApplicationFragmentActivity add, String name, String url) {
        click(add, R.id.user_add);
        AddUrlApplication form = follow(AddUrlApplication.class);
        ((EditText) form.findViewById(R.id.app_name)).setText(name);
        ((EditText) form.findViewById(R.id.app_url)).setText(url);
        // bottomlayer confirms the form. The form is returned so that callers can check
        // isFinishing: it closes when the site is accepted and stays open when the input is
        // refused.
        click(form, R.id.bottomlayer);
        return form;
    }

    private static ListView bookmarkList(AddApplicationFragmentActivity add) {
        return (ListView) add.findViewById(R.id.books_listview);
    }

    private static void tapRow(ListView list, int i) {
        // The row's position is passed as both position and id. Idling afterwards lets the add or
        // remove it triggers reach the grid.
        list.performItemClick(list.getChildAt(i), i, i);
        idle();
    }

    @Test
    public void firstStartSeedsSevenSitesAndLaterStartsShowTheStoredOnes() {
        // The store is empty at this launch, so it seeds the seven sites. The launches after it
        // must read them back rather than seed a second copy.
        MainActivity first = launch();
        assertEquals(plus(SEEDED, "Add"), names(first));
        assertEquals(SEEDED, stored());
        // a later start beside the running one, and one after it is finished: no second seeding
        assertEquals(plus(SEEDED, "Add"), names(launch()));
        first.finish();
        assertEquals(plus(SEEDED, "Add"), names(launch()));
        assertEquals(SEEDED, stored());
    }

    @Test
    public void tappingASiteLoadsItInTheCurrentTab() {
        MainActivity main = launch();
        // Tile 1 is Facebook and tile 4 is Baidu in the seeded order. Each loads its stored
        // address unchanged in the current WebView.
        click(tile(main, 1));
        assertEquals("https://m.facebook.com/", shadowOf(webView(main)).getLastLoadedUrl());
        click(tile(main, 4));
        assertEquals("https://www.baidu.com", shadowOf(webView(main)).getLastLoadedUrl());
    }

    @Test
    public void addTileAddsSitesFromBookmarksAndByAddress() {
        MainActivity main = launch();
        // Page A is bookmarked through the toolbar menu. The WebView then returns to about:home,
        // where the grid is shown.
        loadPage(webView(main), "http://a.com/", "Page A");
        click(main, R.id.toolbar_menu);
        click(main, R.id.popup_menubar_bookmark);
        loadPage(webView(main), "about:home", null);
        assertTrue(grid(main).isShown());

        AddApplicationFragmentActivity add = openAddScreen(main);
        ListView list = bookmarkList(add);
        // The only bookmark is Page A, so the add screen lists exactly one row.
        assertEquals(1, list.getCount());
        // The row's tv_add_app button adds the site, and the grid shows it before the add tile.
        click(list.getChildAt(0).findViewById(R.id.tv_add_app));
        assertEquals(str(R.string.add_success), toast());
        assertEquals(plus(SEEDED, "Page A", "Add"), names(main));
        // Tapping a row whose site was already added removes that site again, from both the grid
        // and the store.
        tapRow(list, 0);
        assertEquals(plus(SEEDED, "Add"), names(main));
        assertEquals(SEEDED, stored());

        AddUrlApplication form = addByAddress(add, "Example", "example.com");
        assertEquals(str(R.string.add_success), toast());
        assertTrue(form.isFinishing());
        assertEquals(plus(SEEDED, "Example", "Add"), names(main));
        click(tile(main, 7));
        assertEquals("http://example.com", shadowOf(webView(main)).getLastLoadedUrl());
    }

    @Test
    public void editModeReordersByDragAndKeepsTheOrder() {
        MainActivity main = launch();
        // A long press on the add tile (index 7) does not start edit mode. A long press on a site
        // does.
        longPress(main, 7);
        assertFalse(main.findViewById(R.id.main_done).isShown());
        longPress(main, 0);
        assertTrue(main.findViewById(R.id.main_done).isShown());
        // In edit mode the add tile is gone and each site shows its delete badge.
        assertEquals(SEEDED, names(main));
        assertEquals(View.VISIBLE, tile(main, 3).findViewById(R.id.layout_delete).getVisibility());
        // drag Google from the first cell onto Amazon's (third cell, first row)
        View cell = tile(main, 0);
        // x is two and a half cell widths, the middle of the third column, and y is half a cell
        // height, inside the first row. The expected order shows that Google and Amazon swap
        // places, while Facebook stays where it was.
        dropAt(grid(main), 2.5f * cell.getWidth(), cell.getHeight() / 2f);
        List<String> order = Arrays.asList("Amazon", "Facebook", "Google", "Yahoo", "Baidu", "YouTube", "Twitter");
        assertEquals(order, names(main));
        click(main, R.id.main_done);
        assertFalse(main.findViewById(R.id.main_done).isShown());
        assertEquals(plus(order, "Add"), names(main));
        // Leaving edit mode restores the add tile and hides the delete badges.
        assertEquals(View.GONE, tile(main, 3).findViewById(R.id.layout_delete).getVisibility());
        // A fresh launch reads the new order from the store, so the drag was saved.
        MainActivity later = launch();
        assertEquals(plus(order, "Add"), names(later));

        longPress(later, 1);
        // Back also leaves edit mode, and the order stays unchanged.
        back(later);
        assertFalse(later.findViewById(R.id.main_done).isShown());
        assertEquals(plus(order, "Add"), names(later));
    }

    @Test
    public void tileMenuDeletesSharesRenamesAndAddsToTheHomeScreen() throws Exception {
        MainActivity main = launch();
        longPress(main, 0);
        // The desktop entry sends an INSTALL_SHORTCUT broadcast. The test reads its name, its
        // default icon (turned back from a resource name into an id) and its target address.
        menu(main, 0, R.id.main_menu_desktop_title);
        settle();
        Intent shortcut = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals("Google", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertEquals(R.drawable.icon_sites_default, app.getResources().getIdentifier(((Intent.ShortcutIconResource)
                shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE)).resourceName, null, null));
        assertEquals("https://www.google.com",
                ((Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getDataString());

        // After the share entry starts ACTION_SEND with the site's address, edit mode has ended.
        // That is why the next step long-presses again.
        menu(main, 1, R.id.main_menu_share_title);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://m.facebook.com/", share.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(main.findViewById(R.id.main_done).isShown());

        longPress(main, 0);
        menu(main, 2, R.id.main_menu_edit_title);
        Dialog rename = ShadowDialog.getLatestDialog();
        // The rename dialog opens filled with the current name of tile 2.
        assertEquals("Amazon", ((EditText) rename.findViewById(R.id.edit_name_main)).getText().toString());
        ((EditText) rename.findViewById(R.id.edit_name_main)).setText("Amazon Shopping");
        click(rename.findViewById(R.id.edit_name_ok));
        // the label is cut to 10 characters, the store keeps the whole name
        assertEquals("Amazon Sho", names(main).get(2));
        assertEquals("Amazon Shopping", stored().get(2));

        longPress(main, 0);
        // Tile 3 is Yahoo. Deleting it removes it from the grid and from the store, and a relaunch
        // shows the same grid.
        menu(main, 3, R.id.main_menu_delete_title);
        assertEquals(Arrays.asList("Google", "Facebook", "Amazon Sho", "Baidu", "YouTube", "Twitter"), names(main));
        assertFalse(stored().contains("Yahoo"));
        assertEquals(plus(names(main), "Add"), names(launch()));
    }

    @Test
    public void deletedSitesGoBackToTheirPickersAndADropOnTheRemoveStripDeletesForGood() {
        // The bookmark is stored before launch, so the add screen lists Page B as its only row.
        BookMarkData.createBookMarkData("Page B", "http://b.com/", false, false);
        MainActivity main = launch();
        AddApplicationFragmentActivity add = openAddScreen(main);
        // Tapping a row whose site is not yet on the grid adds it, here as the eighth site.
        tapRow(bookmarkList(add), 0);
        addByAddress(add, "Example", "http://example.com/");
        add.finish();
        assertEquals(plus(SEEDED, "Page B", "Example", "Add"), names(main));

        // In edit mode the add tile is absent, so index 7 is Page B. After Page B is deleted
        // through the menu, Example moves to index 7 and is removed with its own delete badge.
        longPress(main, 7);
        menu(main, 7, R.id.main_menu_delete_title);
        click(tile(main, 7).findViewById(R.id.iv_sites_del));
        click(main, R.id.main_done);
        assertEquals(SEEDED, stored());
        add = openAddScreen(main);
        // The deleted bookmark site can be picked again, and the same address can be added once
        // more, because the earlier copy is gone from the store.
        assertEquals(1, bookmarkList(add).getCount());
        addByAddress(add, "Example", "http://example.com/");
        assertEquals(str(R.string.add_success), toast());

        // while a tile is dragged the remove strip shows under its two rows
        longPress(main, 1);
        // x is 10 pixels into the grid and y is 10 pixels below two tile heights, which lands on
        // the remove strip under the first two rows.
        dropAt(grid(main), 10, 2 * tile(main, 0).getHeight() + 10);
        // Back ends edit mode. By then Facebook is gone from the store and from any later grid.
        back(main);
        assertFalse(stored().contains("Facebook"));
        assertFalse(names(launch()).contains("Facebook"));
    }

    @Test
    public void addressFormRefusesEmptyInputSearchTextAndDuplicates() {
        MainActivity main = launch();
        AddApplicationFragmentActivity add = openAddScreen(main);
        // A name of only a space counts as empty. The form stays open and shows the empty message.
        assertFalse(addByAddress(add, " ", "a.com").isFinishing());
        assertEquals(str(R.string.addrul_is_empty), toast());
        // Text with a space is refused as an address, not opened as a search.
        assertFalse(addByAddress(add, "Search", "hello world").isFinishing());
        assertEquals(str(R.string.addrul_url_is_invalid), toast());
        // The label "Example site" is cut to its first ten characters, "Example si".
        addByAddress(add, "Example site", "example.com");
        assertEquals("Example si", names(main).get(7));
        // The same address under another name is refused as a repeat, and the grid keeps one copy.
        assertFalse(addByAddress(add, "Other", "example.com").isFinishing());
        assertEquals(str(R.string.addrul_repeated_url), toast());
        assertEquals(plus(SEEDED, "Example si", "Add"), names(main));
    }

    @Test
    public void homePageIsFullAt57Sites() {
        // 56 stored sites take one more; 57 are full
        for (int i = 0; i < 49; i++) {
            // The 49 extra sites take indices 7 to 55, right after the seven seeded ones, which
            // gives 56 stored sites before launch.
            SiteEntranceNewData site = new SiteEntranceNewData();
            site.Name = "s" + i;
            site.Href = "http://s" + i + ".com/";
            site.index = 7 + i;
            site.createNavData();
        }
        BookMarkData.createBookMarkData("Page B", "http://b.com/", false, false);
        MainActivity main = launch();
        AddApplicationFragmentActivity add = openAddScreen(main);
        addByAddress(add, "Last", "last.com");
        assertEquals(str(R.string.add_success), toast());
        // 57 sites plus the add tile make 58 children.
        assertEquals(58, grid(main).getChildCount());

        // At 57 sites, adding by address and adding from a bookmark are both refused with the
        // count message, and neither the grid nor the store grows.
        addByAddress(add, "More", "more.com");
        assertEquals(str(R.string.add_application_count), toast());
        tapRow(bookmarkList(add), 0);
        assertEquals(str(R.string.add_application_count), toast());
        assertEquals(58, grid(main).getChildCount());
        assertEquals(57, stored().size());
    }

    @Test
    public void homePagerLetsItsPageGo() {
        ViewPager pager = (ViewPager) launch().findViewById(R.id.main_viewpager);
        // Removing the adapter must take the pager's page views out of it, so no child is left.
        pager.setAdapter(null);
        assertEquals(0, pager.getChildCount());
    }

    @Test
    public void recycledRecommendRowWithoutImageDropsTheOldLoad() {
        AddApplicationTable withImage = new AddApplicationTable();
        withImage.DisplayUrl = "file:///none.png";
        AddRecommendFragmentAdapter adapter = new AddRecommendFragmentAdapter(app);
        adapter.update(Arrays.asList(withImage, new AddApplicationTable()));
        // Row 0's view, which started an image load, is reused for row 1, which has no image. The
        // loader must no longer report a URI for that ImageView.
        View row = adapter.getView(1, adapter.getView(0, null, null), null);
        assertNull(ImageLoader.getInstance().getLoadingUriForView((ImageView) row.findViewById(R.id.app_img)));
    }

    @Test
    public void recycledSiteRowShowsNoLinkOfTheRowBefore() {
        RightPageAdapter adapter = new RightPageAdapter(launch());
        adapter.resetData(Arrays.asList(
                new ClassfiedWebSites("News", null, Arrays.asList(new WebSites("A", "http://a.com/"), new WebSites("B", "http://b.com/"))),
                new ClassfiedWebSites("Shop", null, Arrays.asList(new WebSites("C", "http://c.com/")))));
        // Row 0 ("News") has two sites and row 1 ("Shop") has one. When row 0's view is reused,
        // the second slot must lose both the text and the tag of "B".
        View row = adapter.getView(1, adapter.getView(0, null, null), null);
        TextView second = (TextView) row.findViewById(R.id.right_page_item_textview2);
        assertEquals("", second.getText().toString());
        assertNull(second.getTag());
    }

    @Test
    public void hotWordsRefreshedWithFewerWordsHideTheRest() {
        HotWordLinearLayout layout = (HotWordLinearLayout) LayoutInflater.from(app).inflate(R.layout.hot_word_layout, null);
        HotWordData word = new HotWordData();
        word.title = "news";
        layout.setHotWordList(new ArrayList<>(Arrays.asList(word, word)));
        // A second list with one word makes the second slot INVISIBLE rather than GONE, so the
        // first slot keeps its place.
        layout.setHotWordList(new ArrayList<>(Arrays.asList(word)));
        assertEquals(View.INVISIBLE, layout.findViewById(R.id.hot_word2).getVisibility());
    }

    @Test
    public void hotWordPagerKeepsOnlyItsLivePages() {
        HotWordData word = new HotWordData();
        ArrayList<HotWordData> words = new ArrayList<>(Arrays.asList(word));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(host);
        pager.setAdapter(new HotPaperAdapter(host, new ArrayList<>(Arrays.asList(words, words))));
        host.setContentView(pager);
        idle();
        // The pager jumps to item 10 without scrolling. With the pager's default off-screen limit
        // of one, it keeps the current page and one neighbour on each side, so three children. A
        // larger count would mean pages left over from earlier positions.
        pager.setCurrentItem(10, false);
        assertEquals(3, pager.getChildCount());
    }
}
