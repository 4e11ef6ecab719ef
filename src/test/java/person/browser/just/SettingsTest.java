/*
 * Drives the settings screens and the update prompt through Robolectric, reaching settings from a
 * running MainActivity by the toolbar menu and checking each option's effect on the live WebView,
 * the package manager, notifications, content providers and stored preferences. Tests open their
 * own activities with the inherited start, launch, follow and click helpers and run pending work
 * with idle before asserting. The update test serves a payload from a local HttpServer and pumps
 * DownLoadService by hand, feeding every service intent the app starts back into the same
 * controller until an install activity is started. Private helpers at the end open settings, send
 * keyboard messages, drag the Wi-Fi-only switch and build resolver entries.
 */
package person.browser.just;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebViewDatabase;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;

import person.browser.just.common.IOUtils;
import person.browser.just.controller.CustomPrefreceManager;
import person.browser.just.data.NetData.CheckVersionData;
import person.browser.just.dialog.UpdateTipsDialog;
import person.browser.just.download.DownLoadService;
import person.browser.just.providers.HistoryProviderWrapper;
import person.browser.just.providers.SuggestionProviderWrapper;
import person.browser.just.ui.AboutAppActivity;
import person.browser.just.ui.ActivityClearAllDialog;
import person.browser.just.ui.GuideSettingsInterface;
import person.browser.just.ui.MainActivity;
import person.browser.just.ui.SetUserAgentActivity;
import person.browser.just.ui.SettingsActivity;
import person.browser.just.widget.WifiDetectDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** F1-F6 and A11: the settings screens and the update prompt. */
public class SettingsTest extends AppTest {

    @Test
    public void switchesStoreAndApplyTheirSetting() throws Exception {
        ActivityController<MainActivity> mc = start(null);
        MainActivity main = mc.get();
        PackageManager pm = app.getPackageManager();
        // Registering MainActivity as preferred for ACTION_VIEW is what makes the default-browser
        // switch read as on, so its later click clears defaults instead of opening the guide.
        pm.addPreferredActivity(new IntentFilter(Intent.ACTION_VIEW), IntentFilter.MATCH_CATEGORY_SCHEME, null,
                new ComponentName(app, MainActivity.class));
        SettingsActivity settings = openSettings(main).get();

        // Turning Wi-Fi-only downloads on first is what makes the download request below stop at
        // the Wi-Fi check dialog.
        click(settings, R.id.layoutsDownloadNetSet);
        webView(main).checkTask("http://127.0.0.1:1/f.zip", null, null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof WifiDetectDialog);

        View shortcut = main.findViewById(R.id.search_shortcut);
        keyboard(main, true);
        assertEquals(View.VISIBLE, shortcut.getVisibility());
        // Hiding the keyboard before the switch click makes the next show message a fresh show,
        // judged under the new setting.
        keyboard(main, false);
        click(settings, R.id.layoutStrengtheningSearch);
        keyboard(main, true);
        assertEquals(View.GONE, shortcut.getVisibility());

        // this app resolves http: the switch is on; off clears its defaults
        click(settings, R.id.layoutsetDefault);
        // Zero preferred activities left for this package shows the click cleared the default set
        // at the start of the test.
        assertEquals(0, pm.getPreferredActivities(new ArrayList<IntentFilter>(), new ArrayList<ComponentName>(), app.getPackageName()));

        // The layer type starts non-hardware; the setting only takes hold after the confirm dialog
        // finishes both activities and MainActivity is started again.
        assertFalse(webView(main).getLayerType() == View.LAYER_TYPE_HARDWARE);
        click(settings, R.id.layoutsHardwareAcceleration);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(settings.isFinishing() && main.isFinishing());
        // The old controller is torn down before following the new MainActivity, whose WebView
        // must now use a hardware layer.
        mc.pause().stop().destroy();
        MainActivity again = follow(MainActivity.class);
        assertEquals(View.LAYER_TYPE_HARDWARE, webView(again).getLayerType());
    }

    @Test
    public void quickSearchNotificationOpensTheSearchOverlay() throws Exception {
        ActivityController<MainActivity> mc = start(null);
        SettingsActivity settings = openSettings(mc.get()).get();
        // The status row posts notification id 0 flagged as an ongoing event.
        click(settings, R.id.layoutStatues);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification note = shadowOf(nm).getNotification(0);
        assertTrue((note.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        settings.finish();
        // Pausing and stopping puts MainActivity in the background with the search overlay hidden,
        // so a visible overlay later can only come from the notification's intent.
        mc.pause().stop();
        assertEquals(View.GONE, mc.get().mTop_search.getVisibility());
        // Sending the content intent records a start of MainActivity; that intent is then
        // delivered to the same controller by newIntent and restart, as for a running task.
        note.contentIntent.send();
        idle();
        Intent up = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
        mc.newIntent(up).restart().resume();
        // Advancing the main looper by 100 ms lets delayed posts run before the overlay is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, mc.get().mTop_search.getVisibility());

        // Clicking the same row a second time turns the setting off and cancels notification 0.
        click(openSettings(mc.get()).get(), R.id.layoutStatues);
        assertNull(shadowOf(nm).getNotification(0));
    }

    @Test
    public void userAgentChoiceShowsAndApplies() throws Exception {
        MainActivity main = launch();
        ActivityController<SettingsActivity> sc = openSettings(main);
        // With no choice made yet, the row shows the phone agent message.
        assertEquals(str(R.string.set_user_agent_msg_phone), text(sc.get(), R.id.set_UserAgent_msg));
        click(sc.get(), R.id.set_UserAgent_String_layout);
        // Picking the PC agent changes the live WebView's agent string at once, recognised by its
        // Windows NT marker.
        click(follow(SetUserAgentActivity.class), R.id.set_useragent_pc);
        String pc = webView(main).getSettings().getUserAgentString();
        assertTrue(pc, pc.contains("Windows NT"));
        // Pausing and resuming makes the settings screen read the choice again, so its message
        // switches to the PC text.
        sc.pause().resume();
        assertEquals(str(R.string.set_user_agent_msg_pc), text(sc.get(), R.id.set_UserAgent_msg));
        // A newly launched MainActivity gets the same string, so the choice is stored and not only
        // applied to one WebView.
        assertEquals(pc, webView(launch()).getSettings().getUserAgentString());
    }

    @Test
    public void eachUserAgentChoiceSetsItsAgentAndStaysMarked() {
        MainActivity main = launch();
        // The starting agent string is kept as the phone agent, to compare with after switching
        // back.
        String phone = webView(main).getSettings().getUserAgentString();
        ActivityController<SettingsActivity> sc = openSettings(main);
        click(sc.get(), R.id.set_UserAgent_String_layout);
        SetUserAgentActivity agents = follow(SetUserAgentActivity.class);
        click(agents, R.id.set_useragent_none);
        // The none choice sets a single space as the agent string.
        assertEquals(" ", webView(main).getSettings().getUserAgentString());
        click(agents, R.id.set_useragent_iphone);
        assertTrue(webView(main).getSettings().getUserAgentString().contains("iPhone"));
        click(agents, R.id.set_useragent_phone);
        assertEquals(phone, webView(main).getSettings().getUserAgentString());
        // Reopening the chooser shows the mark: only the chosen phone row's image has a drawable,
        // the iPhone row's has none.
        click(sc.get(), R.id.set_UserAgent_String_layout);
        agents = follow(SetUserAgentActivity.class);
        assertTrue(((ImageView) agents.findViewById(R.id.set_useragent_phone_image)).getDrawable() != null);
        assertNull(((ImageView) agents.findViewById(R.id.set_useragent_iphone_image)).getDrawable());
    }

    @Test
    public void clearDataRemovesEachChosenStore() throws Exception {
        MainActivity main = launch();
        // One page load yields exactly one history row and the inserted title yields a suggestion;
        // settle runs pending work before the counts are checked.
        loadPage(webView(main), "http://a.com/", "A");
        ContentValues typed = new ContentValues();
        typed.put("title", "news");
        SuggestionProviderWrapper.insertTitleSuggestion(app.getContentResolver(), typed);
        settle();
        CookieManager.getInstance().setCookie("http://a.com/", "k=v");
        assertEquals(1, HistoryProviderWrapper.getAllHistorys(app.getContentResolver()).size());
        assertFalse(SuggestionProviderWrapper.getAllUrlSuggesstion(app.getContentResolver()).isEmpty());
        SettingsActivity settings = openSettings(main).get();
        // One row per store: input, search and browsing history, cache files, cookies and form
        // passwords.
        int[] rows = {R.id.layout_input_history, R.id.layout_search_history, R.id.layout_browsing_history,
                R.id.layout_cache_files, R.id.layout_cookies, R.id.layout_form_passwords};
        click(settings, R.id.layoutClearAll);
        ActivityClearAllDialog clear = follow(ActivityClearAllDialog.class);
        // Clicking each row chooses its store, so the remove button must clear all six.
        for (int row : rows) {
            click(clear, row);
        }
        click(clear, R.id.button_remove);
        assertTrue(clear.isFinishing());
        assertTrue(HistoryProviderWrapper.getAllHistorys(app.getContentResolver()).isEmpty());
        assertTrue(SuggestionProviderWrapper.getAllUrlSuggesstion(app.getContentResolver()).isEmpty());
        assertTrue(shadowOf(webView(main)).wasClearCacheCalled());
        assertFalse(CookieManager.getInstance().hasCookies());
        // Clearing form passwords turns off saving of form data and passwords in the WebView
        // settings as well as clearing the WebView database's form data.
        assertFalse(webView(main).getSettings().getSaveFormData());
        assertFalse(webView(main).getSettings().getSavePassword());
        assertTrue(shadowOf(WebViewDatabase.getInstance(app)).wasClearFormDataCalled());

        // Reopening the dialog finds all six boxes checked, so the previous choices are kept.
        click(settings, R.id.layoutClearAll);
        clear = follow(ActivityClearAllDialog.class);
        for (int box : new int[] {R.id.cleate_all_checkbox_input_history, R.id.cleate_all_checkbox_search_history,
                R.id.cleate_all_checkbox_browsing_history, R.id.cleate_all_checkbox_cache_files,
                R.id.cleate_all_checkbox_cookies, R.id.cleate_all_checkbox_form_passwords}) {
            assertTrue(((CheckBox) clear.findViewById(box)).isChecked());
        }
    }

    @Test
    public void aShortDragOfTheSwitchSpringsBackAndALongOneTurnsItOn() {
        SettingsActivity settings = openSettings(launch()).get();
        // the knob travels 26 px: let go 8 px from the left end, then 18 px
        touch(settings, MotionEvent.ACTION_UP, 2, 10, 10);
        assertFalse(CustomPrefreceManager.getInstance(app).isOnlyDownloadInWifi());
        touch(settings, MotionEvent.ACTION_UP, 2, 20, 20);
        assertTrue(CustomPrefreceManager.getInstance(app).isOnlyDownloadInWifi());
    }

    @Test
    public void aCancelledDragLeavesTheSwitchAsItWas() {
        SettingsActivity settings = openSettings(launch()).get();
        // A cancel at the same 18 px point that turns the switch on in the previous test must
        // leave the setting false.
        touch(settings, MotionEvent.ACTION_CANCEL, 2, 20, 20);
        assertFalse(CustomPrefreceManager.getInstance(app).isOnlyDownloadInWifi());
    }

    @Test
    public void aboutShowsNameAndVersion() {
        SettingsActivity settings = openSettings(launch()).get();
        click(settings, R.id.set_about_layout);
        AboutAppActivity about = follow(AboutAppActivity.class);
        assertEquals(str(R.string.app_name), text(about, R.id.about_app_name));
        // The version label is compared with the fixed string V1.0.8.
        assertEquals("V1.0.8", text(about, R.id.about_app_version));
    }

    @Test
    public void defaultBrowserGuideLeadsToTheChooserOrTheDefaultApp() throws Exception {
        Intent http = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(http, browser("android", "Chooser"));
        ActivityController<SettingsActivity> sc = openSettings(launch());
        click(sc.get(), R.id.layoutsetDefault);
        GuideSettingsInterface guide = follow(GuideSettingsInterface.class);
        assertEquals(View.VISIBLE, guide.findViewById(R.id.layout_guide_settings).getVisibility());
        click(guide, R.id.guideSettings_but);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.internal.app.ResolverActivity", chooser.getComponent().getClassName());
        assertEquals("http://", chooser.getDataString());

        // Replacing the handler with another package makes the guide name that app by its label
        // and its button open the app-details settings page for package:com.other.web.
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(http, "android");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(http, browser("com.other.web", "Other"));
        // Pausing and resuming refreshes the settings screen before the row is clicked a second
        // time.
        sc.pause().resume();
        click(sc.get(), R.id.layoutsetDefault);
        guide = follow(GuideSettingsInterface.class);
        assertEquals("Other", text(guide, R.id.guideEliminate_name));
        click(guide, R.id.guideEliminate_but);
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.other.web", details.getDataString());
    }

    @Test
    public void guideOffersTheChooserWhenNothingOpensWebLinks() {
        MainActivity main = launch();
        // With MainActivity disabled, the guide still shows the set-default layout that leads to
        // the chooser.
        app.getPackageManager().setComponentEnabledSetting(new ComponentName(app, MainActivity.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        click(openSettings(main).get(), R.id.layoutsetDefault);
        GuideSettingsInterface guide = follow(GuideSettingsInterface.class);
        assertEquals(View.VISIBLE, guide.findViewById(R.id.layout_guide_settings).getVisibility());
    }

    @Test
    public void updateWithoutUpdateDataOnlyCloses() {
        // Built without an UpdateData extra, the prompt's update button only finishes it and
        // starts no service.
        UpdateTipsDialog prompt = Robolectric.buildActivity(UpdateTipsDialog.class).setup().get();
        click(prompt, R.id.update_update);
        assertTrue(prompt.isFinishing());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void updatePromptDownloadsAndInstalls() throws Exception {
        byte[] apk = "PK-update".getBytes();
        // Port 0 lets the OS pick a free port, read back for the URL; the handler answers each
        // request on /just.apk with the payload and its exact length.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/just.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/just.apk";
            // Gson's lenient parsing accepts the unquoted keys and single-quoted values of this
            // JSON.
            CheckVersionData data = new Gson().fromJson(
                    "{DownloadUrl:'" + url + "',Logs:'Faster tabs',ApkSize:'3.2M'}", CheckVersionData.class);
            Intent intent = new Intent(app, UpdateTipsDialog.class).putExtra("UpdateData", data);
            UpdateTipsDialog ignore = Robolectric.buildActivity(UpdateTipsDialog.class, intent).setup().get();
            // The ignore button finishes the prompt without starting the download service.
            click(ignore, R.id.update_ignore);
            assertTrue(ignore.isFinishing());
            assertNull(shadowOf(app).getNextStartedService());

            UpdateTipsDialog prompt = Robolectric.buildActivity(UpdateTipsDialog.class, intent).setup().get();
            // The size line is the size label string with ApkSize appended.
            assertEquals(str(R.string.update_tips_apk_size) + "3.2M", text(prompt, R.id.update_size));
            assertEquals("Faster tabs", text(prompt, R.id.update_log));
            click(prompt, R.id.update_update);
            assertTrue(prompt.isFinishing());
            // The service intent the update button started runs with startId 1, so the loop's
            // start ids begin at 2.
            ServiceController<DownLoadService> service = Robolectric.buildService(DownLoadService.class,
                    shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
            // the system hands the runnable's events back to the running service
            Intent install = null;
            // Polls up to 398 times, 25 ms apart (about 10 s), stopping as soon as an activity
            // start, the install intent, is recorded.
            for (int i = 2; i < 400 && install == null; i++) {
                Thread.sleep(25);
                idle();
                Intent event = shadowOf(app).getNextStartedService();
                if (event != null) {
                    service.withIntent(event).startCommand(0, i);
                    idle();
                }
                install = shadowOf(app).getNextStartedActivity();
            }
            // The payload lands as just.apk in download folder 0 at full length, and the install
            // intent points at that file with the package-archive MIME type.
            File file = new File(IOUtils.getDownloadFolder(0), "just.apk");
            assertEquals(apk.length, file.length());
            assertEquals(Uri.fromFile(file), install.getData());
            assertEquals("application/vnd.android.package-archive", install.getType());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    // ---- helpers


    private ActivityController<SettingsActivity> openSettings(MainActivity main) {
        // The settings entry sits in the toolbar's popup menu, so the menu is opened first.
        click(main, R.id.toolbar_menu);
        click(main, R.id.popup_menubar_setting);
        // Returns the controller rather than the activity so tests can pause and resume settings.
        return following(SettingsActivity.class);
    }


    /** The search view's message when the soft keyboard shows or hides. */
    private static void keyboard(MainActivity main, boolean shown) {
        // Sends the handler message MainActivity gets when the keyboard shows or hides, then idles
        // so it is handled before any assertion.
        main.mHandler.sendEmptyMessage(shown ? MainActivity.SEARCH_KEY_KEYBOARD_SHOW : MainActivity.SEARCH_KEY_KEYBOARD_HIDDEN);
        idle();
    }

    /** A finger on the Wi-Fi-only switch: down at the first x, moving through the rest, then last at the end. */
    private static void touch(SettingsActivity settings, int last, float... xs) {
        // Touches go to the first child of the switch layout.
        View view = ((ViewGroup) settings.findViewById(R.id.layout_download_net_set_switch)).getChildAt(0);
        for (int i = 0; i < xs.length; i++) {
            // For xs {2, 10, 10}: DOWN at 2, MOVE at 10, then the given last action at 10; y stays
            // 12 and both event times are 0.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i < xs.length - 1 ? MotionEvent.ACTION_MOVE : last;
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xs[i], 12, 0));
        }
    }

    /**
     * Builds a resolver entry for an activity named pkg + ".Web"; the guide shows its
     * nonLocalizedLabel as the app name.
     */
    private static ResolveInfo browser(String pkg, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Web";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        info.activityInfo.applicationInfo.nonLocalizedLabel = label;
        return info;
    }

    /**
     * Reads a TextView's text as a String for comparison.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
