/*
 * Robolectric base class for the app's UI tests. Before each test it takes the application, marks
 * external storage as mounted and nulls three managers' singleton fields by reflection, so each
 * test builds them afresh. Helpers launch MainActivity, follow started activities, and replay
 * clicks, keys and web-engine page events. After each step they drain the main looper, so posted
 * work has run before assertions.
 */
package person.browser.just;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import person.browser.just.TabController.BrowserWebView;
import person.browser.just.controller.MetaDataManager;
import person.browser.just.download.CustomNotificationManager;
import person.browser.just.download.DownloadManager;
import person.browser.just.ui.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: the host's part (launcher start, storage, the web engine's page events) and
 * a fresh state for the app's singletons before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Application app;

    @Before
    public void setUpHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Nulling mInstance makes the next getInstance build a new object, dropping state left by
        // an earlier test. For MetaDataManager this also rereads the manifest.
        setStatic(DownloadManager.class, "mInstance", null);
        setStatic(CustomNotificationManager.class, "mInstance", null);
        setStatic(MetaDataManager.class, "mInstance", null);
    }

    /** Starts MainActivity from the launcher intent, with an optional VIEW url; keeps its controller. */
    protected ActivityController<MainActivity> start(String url) {
        // A null url gives a launcher MAIN intent; otherwise a VIEW intent whose data is the
        // parsed url.
        Intent intent = url == null ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setClass(app, MainActivity.class);
        // setup drives the activity through create, start and resume until it is visible. idle
        // then runs anything those steps posted.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller;
    }

    protected MainActivity launch(String url) {
        return start(url).get();
    }

    protected MainActivity launch() {
        return launch(null);
    }

    /** Follows the activity the app started last into its running screen; keeps its controller. */
    protected <T extends Activity> ActivityController<T> following(Class<T> type) {
        // Takes the next recorded start off the queue, so a second call moves on to a later one.
        // The assert fails the test if the app started a different class.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    protected <T extends Activity> T follow(Class<T> type) {
        return following(type).get();
    }

    /** Opens the browser's menu and taps one of its entries. */
    protected static void menu(MainActivity main, int id) {
        click(main, R.id.toolbar_menu);
        click(main, id);
    }

    /** Presses and lets go of the Back key. */
    protected static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** The web view the current tab shows. */
    protected static BrowserWebView webView(MainActivity main) {
        // Relies on the tab holder's first child being the shown tab's web view.
        return (BrowserWebView) ((ViewGroup) main.findViewById(R.id.tabviewholder)).getChildAt(0);
    }

    /** Plays the web engine: the page at url starts, gets its title and finishes. */
    protected static void loadPage(BrowserWebView view, String url, String title) {
        // The shadow only records the url. The client callbacks below are then called by hand, in
        // the order a real page reports them: start, title, progress 100, finish.
        view.loadUrl(url);
        shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
        if (title != null) {
            shadowOf(view).getWebChromeClient().onReceivedTitle(view, title);
        }
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background work (executors, async tasks) finish and runs what it posts. */
    protected static void settle() throws InterruptedException {
        // Twenty rounds of a 25 ms real sleep plus 100 ms of looper time, about half a second of
        // wall time. This gives worker threads time to post their results, which the looper then
        // runs.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected String str(int id) {
        return app.getString(id);
    }

    /**
     * The field is set with a null target, so this works only for static fields.
     */
    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @SuppressWarnings("unchecked")
    protected static <T> T get(Object target, String name) throws Exception {
        Class<?> type = target.getClass();
        while (true) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(target);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
                if (type == null) {
                    throw e;
                }
            }
        }
    }
}
