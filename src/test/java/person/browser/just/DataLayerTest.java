/*
 * Tests the bookmark, history and suggestion content providers through their static wrappers
 * against the app's own resolver, and a site entry stored through its entity methods. Each test
 * inserts rows and then reads them back through the same wrapper, checking duplicate handling,
 * ordering, matching and updates.
 */
package person.browser.just;

import android.content.ContentResolver;
import android.content.ContentValues;

import org.junit.Test;

import java.util.List;

import person.browser.just.data.NetData.SiteEntranceNewData;
import person.browser.just.data.SuggestionItem;
import person.browser.just.providers.BookmarkProviderWrapper;
import person.browser.just.providers.HistoryProviderWrapper;
import person.browser.just.providers.SuggestionProviderWrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The three content providers through their wrappers, and an ORMLite entity through the helper. */
public class DataLayerTest extends AppTest {

    private static ContentValues row(String title, String url) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("url", url);
        // Every row gets the same fixed date, so the tests vary only the title and the url.
        values.put("date", "2026-12-17 10:00:00");
        return values;
    }

    @Test
    public void bookmarksRefuseDuplicatesListNewestFirstAndDeleteByUrl() {
        ContentResolver resolver = app.getContentResolver();
        assertTrue(BookmarkProviderWrapper.insertBookmark(resolver, row("A", "http://a.com/")));
        assertTrue(BookmarkProviderWrapper.insertBookmark(resolver, row("B", "http://b.com/")));
        // A second bookmark with an existing URL is refused, and the insert returns false.
        assertFalse(BookmarkProviderWrapper.insertBookmark(resolver, row("A", "http://a.com/")));
        // B was inserted last and comes back first.
        assertEquals("B", BookmarkProviderWrapper.getAllBookmarks(resolver).get(0).getmTitle());
        BookmarkProviderWrapper.deleteBookmarkByUrl(resolver, "http://b.com/");
        assertEquals(1, BookmarkProviderWrapper.getAllBookmarks(resolver).size());
        assertEquals("http://a.com/", BookmarkProviderWrapper.getAllBookmarks(resolver).get(0).getmUrl());
    }

    @Test
    public void historyKeepsOneCopyPerUrlAndClears() {
        ContentResolver resolver = app.getContentResolver();
        HistoryProviderWrapper.insertHistory(resolver, row("A", "http://a.com/"));
        HistoryProviderWrapper.insertHistory(resolver, row("B", "http://b.com/"));
        // Inserting a URL that is already stored replaces the old row, so there are still two rows
        // and the newest title A2 is listed first.
        HistoryProviderWrapper.insertHistory(resolver, row("A2", "http://a.com/"));
        assertEquals(2, HistoryProviderWrapper.getAllHistorys(resolver).size());
        assertEquals("A2", HistoryProviderWrapper.getAllHistorys(resolver).get(0).getmTitle());
        HistoryProviderWrapper.clearAllHistorys(resolver);
        assertTrue(HistoryProviderWrapper.getAllHistorys(resolver).isEmpty());
    }

    @Test
    public void suggestionsMatchByLikeAndUpdateByStyle() {
        ContentResolver resolver = app.getContentResolver();
        // as SearchView stores them: a typed search (style 0) and a typed address (style 1)
        ContentValues typed = new ContentValues();
        typed.put("title", "news");
        typed.put("url", "");
        typed.put("style", 0);
        SuggestionProviderWrapper.insertTitleSuggestion(resolver, typed);
        ContentValues url = new ContentValues();
        url.put("title", "");
        url.put("url", "http://example.com/");
        url.put("style", 1);
        SuggestionProviderWrapper.insertUrlSuggestion(resolver, url);
        // Matching works on a part of the text: "xampl" hits only the address row, while "e" hits
        // both "news" and the address.
        assertEquals(1, SuggestionProviderWrapper.getMatchSuggesstionByLimit(resolver, "xampl", 10).size());
        assertEquals(2, SuggestionProviderWrapper.getMatchSuggesstionByLimit(resolver, "e", 10).size());

        ContentValues finished = new ContentValues();
        finished.put("title", "Example Domain");
        finished.put("url", "http://example.com/");
        // The update finds the row by its url and fills in the finished page's title.
        SuggestionProviderWrapper.updateByStyle(resolver, finished);
        List<SuggestionItem> all = SuggestionProviderWrapper.getUrlSuggesstionByLimit(resolver, 10);
        assertEquals("Example Domain", all.get(0).getmTitle());
        assertEquals("http://example.com/", all.get(0).getmUrl());
        // a title-only row stored without a url does not stop a new address
        ContentValues titleOnly = new ContentValues();
        titleOnly.put("title", "weather");
        titleOnly.put("style", 0);
        // This row has no url key at all, unlike the typed row above, which stored an empty url.
        SuggestionProviderWrapper.insertTitleSuggestion(resolver, titleOnly);
        url.put("url", "http://example.org/");
        SuggestionProviderWrapper.insertUrlSuggestion(resolver, url);
        // The new address is stored even so, and exactly one row matches it.
        assertEquals(1, SuggestionProviderWrapper.getMatchSuggesstionByLimit(resolver, "example.org", 10).size());
    }

    @Test
    public void siteEntriesComeBackInIndexOrder() {
        // The entries are stored in the order 2, 0, 1, so reading them back in index order cannot
        // just follow the insertion order.
        for (int i : new int[] {2, 0, 1}) {
            SiteEntranceNewData site = new SiteEntranceNewData();
            site.Name = "site" + i;
            site.Href = "http://s" + i + ".com";
            site.index = i;
            site.createNavData();
        }
        List<SiteEntranceNewData> all = SiteEntranceNewData.queryAll();
        assertEquals(3, all.size());
        for (int i = 0; i < 3; i++) {
            assertEquals("site" + i, all.get(i).Name);
        }
    }
}
