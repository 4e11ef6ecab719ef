/*
 * Robolectric tests of MainActivity's toolbar menu and brightness controls, full-screen video from
 * the page, the page's file chooser, the download prompts raised by the WebView, and the home grid
 * under rotation. Most tests first load a page with a title through browsing(), then drive the
 * activity through clicks and WebView callbacks. They check their results through Robolectric
 * shadows: started activities and services, broadcasts, dialogs, window attributes and the wake
 * lock. MediaStoreHost stands in for the system media store, so the camera path of the file
 * chooser has a provider to talk to. startedDownload consumes started services one at a time, so a
 * test can count the downloads a flow started.
 */
package person.browser.just;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import person.browser.just.TabController.BrowserWebChromeClient;
import person.browser.just.TabController.BrowserWebView;
import person.browser.just.controller.CustomPrefreceManager;
import person.browser.just.download.DownLoadService;
import person.browser.just.download.DownloadConst;
import person.browser.just.download.DownloadTask;
import person.browser.just.ui.BookmarkActivity;
import person.browser.just.ui.DownloadActivity;
import person.browser.just.ui.FileManagerActivity;
import person.browser.just.ui.MainActivity;
import person.browser.just.ui.MyHistoryActivity;
import person.browser.just.ui.SettingsActivity;
import person.browser.just.widget.WifiDetectDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A9 menu, A10 brightness, A12 full-screen video, A13 file upload, A14 page downloads, A15 rotation. */
public class MenuAndPageTest extends AppTest {

    /**
     * Used both as a loaded address and as the expected share and reload target.
     */
    private static final String PAGE = "https://example.com/page";

    private MainActivity browsing() {
        MainActivity main = launch();
        // The title "Example" is loaded with the page because the share text starts with it.
        loadPage(webView(main), PAGE, "Example");
        return main;
    }



    @Test
    public void menuOpensEachScreenAndSharesThePage() {
        MainActivity main = browsing();
        int[] ids = {R.id.popup_menubar_addbookmark, R.id.popup_menubar_history, R.id.popup_menubar_download,
                R.id.popup_menubar_file, R.id.popup_menubar_setting};
        List<Class<? extends Activity>> screens = Arrays.asList(BookmarkActivity.class, MyHistoryActivity.class,
                DownloadActivity.class, FileManagerActivity.class, SettingsActivity.class);
        // The ids and screens match by position. Each entry must close the popup (GONE) and start
        // its screen.
        for (int i = 0; i < ids.length; i++) {
            menu(main, ids[i]);
            assertEquals(View.GONE, main.findViewById(R.id.popup_layout).getVisibility());
            assertNotNull(follow(screens.get(i)));
        }
        menu(main, R.id.popup_menubar_share);
        Intent send = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The shared text is the page title, a newline, then the page address.
        assertEquals("Example\n" + PAGE, send.getStringExtra(Intent.EXTRA_TEXT));

        // on the home page there is nothing to share
        click(main, R.id.toolbar_home);
        loadPage(webView(main), "about:home", null);
        click(main, R.id.toolbar_menu);
        assertFalse(main.findViewById(R.id.popup_menubar_share).isEnabled());

        // with no download running, exit closes at once (DownloadTest covers running downloads)
        click(main, R.id.popup_menubar_exit);
        assertTrue(main.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    private static float brightness(Activity activity) {
        // BRIGHTNESS_OVERRIDE_NONE in this field means the window follows the system brightness.
        // Any other value is a fraction from 0 to 1.
        return activity.getWindow().getAttributes().screenBrightness;
    }

    @Test
    public void brightnessFromMenuAppliesHereAndOnOtherScreens() {
        MainActivity main = launch();
        click(main, R.id.toolbar_menu);
        CheckBox follow = main.findViewById(R.id.light_checkbox);
        SeekBar bar = main.findViewById(R.id.light_seekbar);
        // By default the checkbox is checked, meaning the system brightness is followed, and the
        // seek bar is disabled.
        assertTrue(follow.isChecked());
        assertFalse(bar.isEnabled());
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, brightness(main), 0);

        click(follow);
        assertTrue(bar.isEnabled());
        // Progress maps to progress / 100, so 35 gives 0.35. The settings screen opened next
        // applies the same value.
        bar.setProgress(35);
        assertEquals(0.35f, brightness(main), 0.001);
        menu(main, R.id.popup_menubar_setting);
        assertEquals(0.35f, brightness(follow(SettingsActivity.class)), 0.001);

        // very low values are kept, but the window stays readable
        click(main, R.id.toolbar_menu);
        bar.setProgress(5);
        // The bar keeps 5, but the window gets 0.1. Low values are raised to a readable floor
        // while the stored progress stays as set.
        assertEquals(0.1f, brightness(main), 0.001);
        // A new launch restores the unchecked box, the progress of 5 and the raised brightness, so
        // all three were saved.
        MainActivity next = launch();
        assertFalse(((CheckBox) next.findViewById(R.id.light_checkbox)).isChecked());
        assertEquals(5, ((SeekBar) next.findViewById(R.id.light_seekbar)).getProgress());
        assertEquals(0.1f, brightness(next), 0.001);

        click(next, R.id.toolbar_menu);
        // Checking the box again returns the window to the system brightness. The download screen
        // opened next does the same, so the choice is shared between screens.
        click(next.findViewById(R.id.light_checkbox));
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, brightness(next), 0);
        menu(next, R.id.popup_menubar_download);
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, brightness(follow(DownloadActivity.class)), 0);
    }

    @Test
    public void fullScreenVideoShowsInLandscapeAndBackReturns() {
        ActivityController<MainActivity> run = start(null);
        MainActivity main = run.get();
        loadPage(webView(main), PAGE + "2", "Video");
        WebChromeClient chrome = shadowOf(webView(main)).getWebChromeClient();
        // A one-element array lets the lambda count how many times the hide callback runs.
        int[] hidden = {0};
        for (int round = 0; round < 2; round++) {
            View video = new View(main);
            // Each show must make mPlayVideo visible, attach the view to the decor view, switch to
            // landscape and hold a wake lock.
            chrome.onShowCustomView(video, () -> hidden[0]++);
            assertEquals(View.VISIBLE, main.mPlayVideo.getVisibility());
            assertSame(main.getWindow().getDecorView(), video.getParent());
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
            assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
            // Round 0 ends through the page (onHideCustomView) and round 1 through Back. Both ways
            // must undo all four effects and call the callback exactly once.
            if (round == 0) {
                chrome.onHideCustomView();
            } else {
                back(main);
            }
            assertEquals(View.GONE, main.mPlayVideo.getVisibility());
            assertNull(video.getParent());
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, main.getRequestedOrientation());
            assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
            assertEquals(round + 1, hidden[0]);
        }
        // Back closed only the video: the page and the browser stay
        assertEquals(PAGE + "2", shadowOf(webView(main)).getLastLoadedUrl());
        assertNull(ShadowDialog.getLatestDialog());
        // a second request while one shows closes the pane and frees the screen
        chrome.onShowCustomView(new View(main), () -> hidden[0]++);
        chrome.onShowCustomView(new View(main), () -> hidden[0]++);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // leaving the browser while a video shows frees it too
        chrome.onShowCustomView(new View(main), () -> hidden[0]++);
        // Pausing, stopping and destroying the activity while a video shows must also release the
        // wake lock.
        run.pause().stop().destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /** The host's media store: the platform scans a camera's output file into it when the chooser starts. */
    public static class MediaStoreHost extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Answers every call with a content URI under EXTRA_STREAM. The chooser path gets this
         * bundle when it starts.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/1"));
            return out;
        }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        /**
         * Every insert answers with the given URI plus id 1. That is why the camera result at the
         * end of fileChooserResultReachesThePage ends in "/1".
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, 1); }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void fileChooserResultReachesThePage() throws Exception {
        // The provider is registered under the media store authority before launch, so the
        // activity's camera setup reaches it.
        Robolectric.buildContentProvider(MediaStoreHost.class).create(MediaStore.AUTHORITY);
        MainActivity main = browsing();
        BrowserWebChromeClient chrome = (BrowserWebChromeClient) shadowOf(webView(main)).getWebChromeClient();
        List<Uri> page = new ArrayList<>();
        chrome.openFileChooser(page::add, "image/*", "camera");
        IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MainActivity.FILECHOOSER_RESULTCODE, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent images = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, images.getAction());
        assertEquals("image/*", images.getType());
        Intent camera = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        // one pick at a time
        chrome.openFileChooser(page::add, "image/*");
        // While a pick is pending, a second request starts nothing.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The data URI of an OK result is handed to the page's callback once.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(Arrays.asList(picked), page);

        // cancelled: the page gets null and may ask again
        chrome.openFileChooser(page::add, "image/*");
        chooser = shadowOf(main).getNextStartedActivityForResult();
        // A cancelled result hands null to the callback. The next request then starts a new
        // chooser.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList(picked, null), page);

        // a photo taken with the camera comes back without data: its file is sent (the platform
        // creates that file when the chooser starts, so a cancel above must not send it)
        chrome.openFileChooser(page::add, "image/*");
        chooser = shadowOf(main).getNextStartedActivityForResult();
        // An OK result with no data is treated as a camera photo, and the page gets the file URI
        // prepared when this chooser started.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertEquals(3, page.size());
        assertEquals("content://media/external/images/media/1", page.get(2).toString());
    }

    /** The download the page side handed to DownLoadService, or null when none was started. */
    private DownloadTask startedDownload() {
        // Each call takes the next started service off the shadow's queue. A null from a second
        // call therefore shows that only one download was started.
        Intent service = shadowOf(app).getNextStartedService();
        if (service == null) {
            return null;
        }
        assertEquals(DownLoadService.class.getName(), service.getComponent().getClassName());
        assertEquals(DownloadConst.ACTION_DOWNLOAD_ADD_TASK, service.getAction());
        // The task travels as a Serializable extra under KEY_DOWNLOAD_ADD_TASK.
        return (DownloadTask) service.getSerializableExtra(DownloadConst.KEY_DOWNLOAD_ADD_TASK);
    }

    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports an active network of the given type as connected and available.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The engine's long-press: WebView.performLongClick goes to the engine, which calls back this. */
    private static boolean longPress(WebView web) {
        return web.new PrivateAccess().super_performLongClick();
    }

    @Test
    public void pageDownloadAsksThenStartsTheService() {
        MainActivity main = browsing();
        BrowserWebView web = webView(main);
        // Services started during launch are cleared, so startedDownload sees only what the
        // download flow starts.
        shadowOf(app).clearStartedServices();
        String url = "https://example.com/my%20file.zip";
        shadowOf(web).getDownloadListener().onDownloadStart(url, "UA", "attachment; filename=a.zip", "application/zip", 10);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirm dialog ends with the URL percent-decoded, so "%20" shows as a space.
        assertTrue(shadowOf(confirm).getMessage().toString().endsWith("\nhttps://example.com/my file.zip"));
        click(confirm.getButton(AlertDialog.BUTTON_NEGATIVE));
        // a url that does not decode is shown as it is
        shadowOf(web).getDownloadListener().onDownloadStart("https://example.com/100%.zip", "UA", null, "application/zip", 10);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("\nhttps://example.com/100%.zip"));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        // Both prompts were declined, so no download service was started.
        assertNull(startedDownload());

        shadowOf(web).getDownloadListener().onDownloadStart(url, "UA", "attachment; filename=a.zip", "application/zip", 10);
        // Confirming starts the service. The task keeps the URL as received (not decoded), along
        // with the content disposition and the MIME type.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        DownloadTask task = startedDownload();
        assertEquals(url, task.getUrl());
        assertEquals("attachment; filename=a.zip", task.getContentDisposition());
        assertEquals("application/zip", task.getMimetype());

        // long-press on an image offers to save it; on a link nothing is offered
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, PAGE));
        // With a link under the finger, the long press is not handled. With an image it is, and a
        // dialog offers to save the picture.
        assertFalse(longPress(web));
        String img = "https://example.com/a.jpg";
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, img));
        assertTrue(longPress(web));
        idle();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_save_pictures));
        task = startedDownload();
        assertEquals(img, task.getUrl());
        // The saved image's MIME type is image/jpeg for the ".jpg" address.
        assertEquals("image/jpeg", task.getMimetype());
    }

    @Test
    public void wifiOnlyDownloadsAskWithoutWifi() {
        // With this download mode set, a download confirmed on mobile data opens a
        // WifiDetectDialog.
        CustomPrefreceManager.getInstance(app).setDownloadMode(true);
        MainActivity main = browsing();
        BrowserWebView web = webView(main);
        shadowOf(app).clearStartedServices();
        String url = "https://example.com/b.apk";
        network(ConnectivityManager.TYPE_MOBILE);
        // The first pass cancels and the second accepts. Either button closes the dialog, but only
        // the accepting pass starts a download, so exactly one service start follows.
        for (int button : new int[] {R.id.btn_cancel, R.id.btn_ok}) {
            shadowOf(web).getDownloadListener().onDownloadStart(url, "UA", null, "application/vnd.android.package-archive", 10);
            click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
            Dialog wifi = ShadowDialog.getLatestDialog();
            assertTrue(wifi instanceof WifiDetectDialog);
            click(wifi.findViewById(button));
            assertFalse(wifi.isShowing());
        }
        assertEquals(url, startedDownload().getUrl());
        assertNull(startedDownload());

        network(ConnectivityManager.TYPE_WIFI);
        // On Wi-Fi the confirm leads straight to the download, and no dialog is left showing. A
        // null MIME type is accepted.
        shadowOf(web).getDownloadListener().onDownloadStart(url, "UA", null, null, 10);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(url, startedDownload().getUrl());
    }

    /** The system turns the device: new configuration, new window size, then the activity is told. */
    private static void rotate(MainActivity main, String qualifier) {
        // New qualifiers change the resources. The activity then gets a copy of the new
        // configuration, and the resize makes the window lay out again at the new size. Idling
        // lets the relayout finish.
        RuntimeEnvironment.setQualifiers(qualifier);
        main.onConfigurationChanged(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
        ((ShadowViewRootImpl) Shadow.extract(main.getWindow().getDecorView().getViewRootImpl())).callDispatchResized();
        idle();
    }

    /** Tiles in the home grid's first row. */
    private static int firstRow(MainActivity main) {
        ViewGroup grid = main.findViewById(R.id.grid_sites);
        int n = 0;
        // Counts the leading children that share child 0's top edge. If the grid is empty, the
        // first condition stops the loop and the count is 0.
        while (n < grid.getChildCount() && grid.getChildAt(n).getTop() == grid.getChildAt(0).getTop()) {
            n++;
        }
        return n;
    }

    @Test
    public void rotationSwitchesHomeGridColumns() {
        MainActivity main = launch();
        // Seven seeded sites plus the add tile make eight tiles. Portrait puts four in the first
        // row and landscape puts seven.
        assertEquals(8, ((ViewGroup) main.findViewById(R.id.grid_sites)).getChildCount());
        assertEquals(4, firstRow(main));
        rotate(main, "+land");
        assertEquals(7, firstRow(main));
        rotate(main, "+port");
        assertEquals(4, firstRow(main));
    }

    @Test
    public void linkFromAnotherAppSurvivesRotationAndLeaving() {
        // the home pager was never shown, so its fragment does not exist yet
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(PAGE)).setClass(app, MainActivity.class);
        // The activity is started by a view intent for PAGE, so the home pager is never shown.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, link).setup();
        MainActivity main = screen.get();
        rotate(main, "+land");
        rotate(main, "+port");
        // Two rotations must not fail although the home fragment does not exist yet, and the grid
        // count stays 0.
        assertEquals(0, main.getNavNum());
        // opening another screen: the system saves this one's state
        menu(main, R.id.popup_menubar_setting);
        // Saving state while leaving for the settings screen must also cope with the missing
        // fragment. The page stays loaded.
        screen.pause().saveInstanceState(new Bundle()).stop();
        assertEquals(PAGE, shadowOf(webView(main)).getLastLoadedUrl());
    }
}
