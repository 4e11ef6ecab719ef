/*
 * Launches MainActivity as a launcher start and checks the toolbar buttons, search bar, start page
 * and hidden ad view.
 */
package person.browser.just;

import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import org.junit.Test;

import person.browser.just.ui.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A1: the launcher start. */
public class StartTest extends AppTest {

    @Test
    public void launcherStartShowsToolbarAndHomePage() {
        // Clearing the recorded events first means the AdFailed event checked below comes from
        // this launch.
        MobclickAgent.events.clear();
        MainActivity main = launch();
        // The select view reads 1 after a fresh start.
        assertEquals("1", ((TextView) main.findViewById(R.id.toolbar_selectview_text)).getText().toString());
        for (int id : new int[] {R.id.toolbar_back, R.id.toolbar_forward, R.id.toolbar_home, R.id.toolbar_menu}) {
            assertTrue(main.findViewById(id).isShown());
        }
        assertTrue(main.findViewById(R.id.main_top_search).isShown());
        // meta-data CONTROL_GOOGLE_PAGE is false: the start page is the home grid
        assertEquals("about:home", shadowOf(webView(main)).getLastLoadedUrl());
        // The ad view stays gone while an AdFailed event is recorded.
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
        assertTrue(MobclickAgent.events.contains("AdFailed"));
    }
}
