/*
 * Runs the app's download path end to end against an in-process HTTP server on a free local port,
 * which serves one fixed 20000-byte body for every path and can be made to fail, hold or ignore
 * Range through the test's fields. Each test sends add-task intents to one DownLoadService
 * instance, then polls with until, which also hands the service any intents the app started.
 * Polling stops once the manager, the finished records, the download folder, the notifications or
 * the Downloads screen reach the expected state. The server records each Range header so resume
 * requests can be checked.
 */
package person.browser.just;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import person.browser.just.common.IOUtils;
import person.browser.just.download.DownLoadService;
import person.browser.just.download.DownloadConst;
import person.browser.just.download.DownloadItem;
import person.browser.just.download.DownloadItemDaoImpl;
import person.browser.just.download.DownloadManager;
import person.browser.just.download.DownloadTask;
import person.browser.just.download.DownloadUtil;
import person.browser.just.ui.DownloadActivity;
import person.browser.just.ui.MainActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** D1-D8: downloads from a local server through DownLoadService, its notifications and the Downloads screen. */
public class DownloadTest extends AppTest {

    /**
     * MIME type given to the .apk downloads and mapped to the apk extension, so the install
     * intent's type can be compared with it.
     */
    private static final String APK = "application/vnd.android.package-archive";
    /**
     * Served for every path; each saved file is compared with it byte for byte, and its length
     * 20000 (shown as 19.53KB) appears in the Range and size checks.
     */
    private final byte[] body = new byte[20000];
    /** Range header of each request, "null" without one. */
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    /** Requests still to answer with 503. */
    private final AtomicInteger fails = new AtomicInteger();
    /** Holds a /slow/ response after its first 1000 bytes until opened. */
    private volatile CountDownLatch gate = new CountDownLatch(0);
    /**
     * Runs the server's handlers, so a response held on gate blocks only its own thread while the
     * test keeps polling.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool();
    /**
     * Action of each intent that until forwarded to the service, in order, so a test can wait for
     * one the app sent.
     */
    private final List<String> actions = new CopyOnWriteArrayList<>();
    private HttpServer server;
    /**
     * Created on the first add or, after a test sets it to null, by until from the next intent the
     * app starts.
     */
    private DownLoadService service;
    /**
     * Raised before each start command so every command gets a new id.
     */
    private int startId;

    @Before
    public void startServer() throws Exception {
        // A position-dependent pattern rather than a repeated one, so a block written at the wrong
        // offset or written twice fails the byte compares.
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) (i * 31 + i / 251);
        }
        // Port 0 lets the system pick a free port; url reads the one chosen.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(pool);
        server.createContext("/", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            // String.valueOf stores a missing header as "null", so ranges.get(i) lines up with the
            // i-th request of any kind.
            ranges.add(String.valueOf(range));
            // While the counter is positive the request gets 503 with no body: fails.set(1) fails
            // exactly the next request, and from 0 the counter only goes negative, so every
            // request is served.
            if (fails.getAndDecrement() > 0) {
                exchange.sendResponseHeaders(503, -1);
                exchange.close();
                return;
            }
            boolean whole = range == null || exchange.getRequestURI().getPath().contains("/whole/"); // ignores Range
            // Skips the 6 characters of "bytes=": "bytes=1000-20000" gives from = 1000; only the
            // start is read and the body always runs to its end.
            int from = whole ? 0 : Integer.parseInt(range.substring(6, range.indexOf('-')));
            // Only a /slow/ request from byte 0 stops at byte 1000 and waits on gate; any other
            // request has cut equal to from, writes nothing before the wait and sends everything
            // after it.
            int cut = exchange.getRequestURI().getPath().startsWith("/slow/") && from == 0 ? 1000 : from;
            // 200 with all 20000 bytes, or 206 with the rest from from, e.g. 19000 bytes for from
            // = 1000; a /whole/ path answers even a Range request with 200 and the whole body.
            exchange.sendResponseHeaders(whole ? 200 : 206, body.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body, from, cut - from);
                out.flush();
                // Returns at once while gate is the default open latch; a closed one holds the
                // response for up to 10 seconds, after which the rest is sent anyway.
                gate.await(10, TimeUnit.SECONDS);
                out.write(body, cut, body.length - cut);
            } catch (InterruptedException e) {
                // Reached when shutdownNow interrupts a handler still waiting on gate.
                throw new RuntimeException(e);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        // Opens gate first so a held response is released instead of keeping a handler thread
        // waiting up to 10 seconds.
        gate.countDown();
        server.stop(0);
        pool.shutdownNow();
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Sends the add-task intent as BrowserWebView does. */
    private void add(String path, String disposition, String mimetype) {
        Intent intent = new Intent(app, DownLoadService.class).setAction(DownloadConst.ACTION_DOWNLOAD_ADD_TASK)
                .putExtra(DownloadConst.KEY_DOWNLOAD_ADD_TASK, new DownloadTask(url(path), disposition, mimetype));
        // The first add runs the service through create and startCommand; later adds call
        // onStartCommand on that same instance.
        if (service == null) {
            service = Robolectric.buildService(DownLoadService.class, intent).create().startCommand(0, ++startId).get();
        } else {
            service.onStartCommand(intent, 0, ++startId);
        }
        idle();
    }

    /** Runs the service until done: delivers what the app starts to it and lets its threads work. */
    private void until(Callable<Boolean> done) throws Exception {
        // The test fails with "timed out" once 10 seconds of polling pass without done.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Drains what the app started, in order, which is how row buttons, dialogs and the
            // exit menu reach the service; a null service is built here without a start command,
            // as after the reset in unfinishedDownloadComesBackPausedAtNextStart.
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
                if (service == null) {
                    service = Robolectric.buildService(DownLoadService.class, intent).create().get();
                }
                actions.add(String.valueOf(intent.getAction()));
                service.onStartCommand(intent, 0, ++startId);
            }
            idle();
            if (done.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Lets the server and download threads advance between checks.
            Thread.sleep(10);
        }
    }

    private static File file(String name) {
        return new File(IOUtils.getDownloadFolder(0), name);
    }

    private static DownloadItem finished(String name) {
        // First finished record with this name, or null; until treats a non-null result as the end
        // of that download.
        for (DownloadItem item : DownloadItemDaoImpl.getInstance().getFinishList()) {
            if (item.getName().equals(name)) {
                return item;
            }
        }
        return null;
    }

    private DownloadItem task(int index) {
        // The list must hold the index, since get throws on a shorter list and that exception ends
        // until.
        return DownloadManager.getInstance(app).getTaskList().get(index);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private List<String> tickers() {
        List<String> tickers = new ArrayList<>();
        for (Notification notification : notifications()) {
            // String.valueOf turns a missing ticker into "null" instead of failing.
            tickers.add(String.valueOf(notification.tickerText));
        }
        return tickers;
    }


    /** The row the Downloads screen shows at position, as its list builds it. */
    private static View row(DownloadActivity screen, int position) {
        ListView list = screen.findViewById(R.id.lv_download);
        // A null convertView makes the adapter inflate a fresh row from its current data, even
        // when the ListView has not been laid out.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static boolean finishedRow(DownloadActivity screen, String name) {
        int position = position(screen, name);
        ListView list = screen.findViewById(R.id.lv_download);
        // position > 0 also rejects the -1 of a missing name; the item must be finished, not
        // merely listed.
        return position > 0 && ((DownloadItem) list.getAdapter().getItem(position)).isDownloadOk();
    }

    private static int position(DownloadActivity screen, String name) {
        ListView list = screen.findViewById(R.id.lv_download);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Section rows are not DownloadItem objects and are skipped; -1 is returned when no
            // item has the name.
            if (item instanceof DownloadItem && ((DownloadItem) item).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private static void tap(DownloadActivity screen, String name) {
        int position = position(screen, name);
        ((ListView) screen.findViewById(R.id.lv_download)).performItemClick(row(screen, position), position, position);
        idle();
    }

    private static void button(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    /** From the Downloads screen: starts the /slow/ download at path and pauses it from its row after its first bytes. */
    private DownloadActivity pausedOnScreen(String path) throws Exception {
        click(launch(), R.id.popup_menubar_download);
        DownloadActivity screen = follow(DownloadActivity.class);
        // Closed before add so the server holds the response after 1000 bytes and the pause lands
        // mid-download.
        gate = new CountDownLatch(1);
        add(path, null, null);
        until(() -> task(0).getDownloaded() >= 1000);
        // Row 1 is the task's row, under the Downloading section row at position 0.
        row(screen, 1).findViewById(R.id.iv_download_switch).performClick();
        // Released after the pause so the held handler finishes and frees its thread; the paused
        // task keeps only what it had written.
        gate.countDown();
        until(() -> tickers().contains(str(R.string.DownloadNotification_Dowload_pause)));
        return screen;
    }

    @Test
    public void downloadLandsInFolderAndFinishedListThenOffersCheck() throws Exception {
        launch();
        // The query ?x=1 is not part of the saved name.
        add("/files/a.txt?x=1", null, "text/plain");
        until(() -> finished("a.txt") != null);
        assertArrayEquals(body, Files.readAllBytes(file("a.txt").toPath()));
        // The task leaves the manager's list once done, and the only notification is the
        // completion one.
        assertTrue(DownloadManager.getInstance(app).getTaskList().isEmpty());
        assertEquals(1, notifications().size());
        assertEquals(str(R.string.DownloadNotification_DownloadComplete), tickers().get(0));
        // The check button of the dialog shown after the download opens the Downloads screen,
        // where the file sits at position 2 after the two section rows.
        button(ShadowDialog.getLatestDialog(), R.id.tv_pictures_check);
        assertEquals(2, position(follow(DownloadActivity.class), "a.txt"));
    }

    @Test
    public void pauseAndResumeFromRowWithRangeAndRetryAfterFailure() throws Exception {
        DownloadActivity screen = pausedOnScreen("/slow/b.bin");
        long paused = task(0).getDownloaded();
        assertTrue(paused < body.length);
        // The file length equals the downloaded count, so what is on disk matches what the task
        // reports at the pause.
        assertEquals(paused, file("b.bin").length());
        // 20000 / 1024 = 19.53125, printed as 19.53KB; the total is known from the first
        // response's length.
        assertTrue(text(row(screen, 1), R.id.tv_progress_value).endsWith("/19.53KB"));
        row(screen, 1).findViewById(R.id.iv_download_switch).performClick();
        until(() -> finished("b.bin") != null);
        // Request 0 was the first /slow/ fetch; request 1 is the resume, asking from the paused
        // count to 20000, the body length.
        assertEquals("bytes=" + paused + "-20000", ranges.get(1));
        assertArrayEquals(body, Files.readAllBytes(file("b.bin").toPath()));

        // The next request, r.txt's first, gets 503; the task then pauses with a retry
        // notification, and the switch on its row sends a request that succeeds.
        fails.set(1);
        add("/r.txt", null, null);
        until(() -> task(0).isPause());
        assertTrue(tickers().contains(str(R.string.DownloadNotification_Dowload_retry)));
        row(screen, 1).findViewById(R.id.iv_download_switch).performClick();
        until(() -> finished("r.txt") != null);
        assertArrayEquals(body, Files.readAllBytes(file("r.txt").toPath()));
    }

    @Test
    public void resumeFromServerIgnoringRangeWritesTheBodyOnce() throws Exception {
        DownloadActivity screen = pausedOnScreen("/slow/whole/w.bin");
        // The resume is answered 200 with the whole body from byte 0, and the file must equal body
        // exactly, so the partial bytes already on disk are not kept in front; the resume again
        // stops at 1000 bytes, but gate was already opened.
        row(screen, 1).findViewById(R.id.iv_download_switch).performClick();
        until(() -> finished("w.bin") != null);
        assertArrayEquals(body, Files.readAllBytes(file("w.bin").toPath()));
    }

    @Test
    public void existingNameAsksToReplaceThenDownloadsAgain() throws Exception {
        launch();
        add("/c.txt", null, null);
        until(() -> finished("c.txt") != null);
        // A second add of a finished name asks before downloading again.
        add("/c.txt", null, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str(R.string.download_reload_msg), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // ranges.size() == 2 waits for the new request, since the old finished record alone
        // already satisfies finished.
        until(() -> ranges.size() == 2 && finished("c.txt") != null);
        assertArrayEquals(body, Files.readAllBytes(file("c.txt").toPath()));
        // One record remains, so the new download replaces the old record instead of adding a
        // second.
        assertEquals(1, DownloadItemDaoImpl.getInstance().getFinishList().size());
    }

    @Test
    public void downloadsScreenShowsSectionsAndOpensFinishedFiles() throws Exception {
        MainActivity main = launch();
        add("/app.apk", null, APK);
        until(() -> finished("app.apk") != null);
        add("/c.txt", null, "text/plain");
        until(() -> finished("c.txt") != null);
        fails.set(1);
        // d.txt's first request fails, leaving one paused task that has received nothing.
        add("/d.txt", null, null);
        until(() -> task(0).isPause());
        click(main, R.id.popup_menubar_download);
        DownloadActivity screen = follow(DownloadActivity.class);
        // Row 0 is the Downloading section with count 1, row 1 the paused d.txt at 0 bytes of an
        // unknown size since no response gave a length, row 2 the Completed section with 2 files,
        // and row 3 the first finished file at 20000 bytes.
        assertEquals("Downloading", text(row(screen, 0), R.id.tv_classified_name));
        assertEquals("1", text(row(screen, 0), R.id.tv_classified_item_num));
        assertEquals("0B/" + str(R.string.unknow_size), text(row(screen, 1), R.id.tv_progress_value));
        assertEquals("2", text(row(screen, 2), R.id.tv_classified_item_num));
        assertEquals("19.53KB", text(row(screen, 3), R.id.tv_filesize));
        // The arrow collapses the Downloading section and hides its task row: 4 rows remain, 2
        // section rows and 2 files.
        row(screen, 0).findViewById(R.id.cb_arrow).performClick();
        assertEquals("Completed", text(row(screen, 1), R.id.tv_classified_name));
        assertEquals(4, ((ListView) screen.findViewById(R.id.lv_download)).getAdapter().getCount());

        // Without this mapping the shadow MimeTypeMap gives no type for apk.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("apk", APK);
        tap(screen, "app.apk");
        Intent[] install = new Intent[1];
        // The install intent is polled for, like the service's work.
        until(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals(APK, install[0].getType());
        assertEquals(Uri.fromFile(file("app.apk")), install[0].getData());

        // A finished record whose file is gone offers to download it again.
        assertTrue(file("c.txt").delete());
        tap(screen, "c.txt");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(str(R.string.Download_is_reload), text(dialog.getWindow().getDecorView(), R.id.dialog_message));
        // Counted before the new download, which must leave the same number of notifications, not
        // an added one.
        int shown = notifications().size();
        button(dialog, R.id.positiveButton);
        until(() -> file("c.txt").length() == body.length && finished("c.txt") != null);
        assertEquals(shown, notifications().size());
    }

    @Test
    public void editModeDeletesSelectedRecordFileAndNotification() throws Exception {
        MainActivity main = launch();
        add("/a.txt", null, null);
        add("/b.txt", null, null);
        until(() -> finished("a.txt") != null && finished("b.txt") != null);
        fails.set(1);
        // f.txt stays paused after its failed request, so the screen has a Downloading section.
        add("/f.txt", null, null);
        until(() -> task(0).isPause());
        click(main, R.id.popup_menubar_download);
        DownloadActivity screen = follow(DownloadActivity.class);
        click(screen, R.id.title_edit);
        row(screen, position(screen, "a.txt")).findViewById(R.id.checkbox_download_finish).performClick();
        assertTrue(screen.findViewById(R.id.layout_delete).isShown());
        // Deleting a.txt removes its record, its file and its notification, leaving the two
        // notifications of b.txt and f.txt.
        click(screen, R.id.layout_delete);
        assertNull(finished("a.txt"));
        assertFalse(file("a.txt").exists());
        assertEquals(2, notifications().size());
        assertTrue(file("b.txt").exists());

        // Edit mode is toggled twice before the second delete; this delete must clear every
        // record, the task list, b.txt's file and all notifications, and then hide the edit
        // button.
        click(screen, R.id.title_edit);
        click(screen, R.id.title_edit);
        click(screen, R.id.layout_delete);
        assertTrue(DownloadItemDaoImpl.getInstance().getFinishList().isEmpty());
        assertTrue(DownloadItemDaoImpl.getInstance().getDownloadList().isEmpty());
        assertTrue(DownloadManager.getInstance(app).getTaskList().isEmpty());
        assertFalse(file("b.txt").exists());
        assertTrue(notifications().isEmpty());
        assertEquals(View.GONE, screen.findViewById(R.id.title_edit).getVisibility());
    }

    @Test
    public void unfinishedDownloadComesBackPausedAtNextStart() throws Exception {
        launch();
        fails.set(1);
        add("/u.txt", null, null);
        until(() -> task(0).isPause());
        // the next start: a new process, manager and service
        setStatic(DownloadManager.class, "mInstance", null);
        service = null;
        MainActivity main = launch();
        until(() -> !DownloadManager.getInstance(app).getTaskList().isEmpty());
        assertTrue(task(0).isPause());
        click(main, R.id.popup_menubar_download);
        DownloadActivity screen = follow(DownloadActivity.class);
        // The restored task shows in row 1 and resumes from its switch.
        assertEquals("u.txt", text(row(screen, 1), R.id.tv_name));
        row(screen, 1).findViewById(R.id.iv_download_switch).performClick();
        until(() -> finished("u.txt") != null);
    }

    @Test
    public void tappingNotificationOpensDownloadsScreen() throws Exception {
        launch();
        add("/n.txt", null, null);
        until(() -> finished("n.txt") != null);
        // The completion notification's contentIntent is sent directly; the activity it starts is
        // the Downloads screen.
        notifications().get(0).contentIntent.send();
        idle();
        assertEquals(2, position(follow(DownloadActivity.class), "n.txt"));
    }

    @Test
    public void exitWithRunningDownloadKeepsOrStopsIt() throws Exception {
        MainActivity main = launch();
        gate = new CountDownLatch(1);
        add("/slow/k.bin", null, null);
        until(() -> file("k.bin").length() >= 1000);
        click(main, R.id.toolbar_menu);
        click(main, R.id.popup_menubar_exit);
        // With the response held, the positive exit button finishes the activity but keeps the
        // download going; it completes once gate opens.
        button(ShadowDialog.getLatestDialog(), R.id.positiveButton);
        assertTrue(main.isFinishing());
        gate.countDown();
        until(() -> finished("k.bin") != null);

        main = launch();
        gate = new CountDownLatch(1);
        add("/slow/s.bin", null, null);
        until(() -> file("s.bin").length() >= 1000);
        DownloadItem item = task(0);
        click(main, R.id.toolbar_menu);
        click(main, R.id.popup_menubar_exit);
        // The negative button stops the running task and the service and leaves one notification;
        // the cancel action the app sends is awaited before checking that s.bin stayed partial
        // with no finished record.
        button(ShadowDialog.getLatestDialog(), R.id.negativeButton);
        assertTrue(main.isFinishing());
        assertFalse(item.isRunning());
        assertEquals(1, notifications().size());
        assertEquals(DownLoadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        gate.countDown();
        until(() -> actions.contains(DownloadConst.ACTION_DOWNLOAD_CANCEL));
        assertTrue(file("s.bin").length() < body.length);
        assertNull(finished("s.bin"));
    }

    @Test
    public void namesComeFromUrlOrContentDisposition() throws Exception {
        launch();
        add("/dl/report%20v2.txt?token=1", null, null);
        add("/get?id=7", "attachment; filename=\"../../paper.pdf\"", "application/pdf");
        add("/view/inline.txt", "inline; filename=\"other.txt\"", null);
        add("/img/photo", null, "image/jpeg");
        add("/get/app.apk", "attachment; filename=\"setup\"", null);
        // Names pair with the adds in order: percent-decoded with the query dropped; path parts of
        // a disposition name removed; an inline disposition not used; an extension taken from the
        // MIME type; a disposition name without extension giving way to the URL's app.apk.
        String[] names = {"report v2.txt", "paper.pdf", "inline.txt", "photo.jpg", "app.apk"};
        until(() -> DownloadItemDaoImpl.getInstance().getFinishList().size() == names.length);
        for (String name : names) {
            assertArrayEquals(name, body, Files.readAllBytes(file(name).toPath()));
        }
        assertEquals(names.length, notifications().size());
        for (Notification notification : notifications()) {
            assertNotNull(notification.getSmallIcon());
        }
    }

    @Test
    public void typesFollowTheNameExtension() {
        // Case does not matter (A.APK, p.JPG); .doc counts as text; zip, a name without extension
        // and null all fall to the unknown type.
        int[] types = {DownloadUtil.getDownloadType("A.APK"), DownloadUtil.getDownloadType("v.3gp"),
                DownloadUtil.getDownloadType("s.mp3"), DownloadUtil.getDownloadType("t.doc"),
                DownloadUtil.getDownloadType("p.JPG"), DownloadUtil.getDownloadType("x.zip"),
                DownloadUtil.getDownloadType("noext"), DownloadUtil.getDownloadType(null)};
        // APK 0, MV 1, MUSIC 2, PIC 3, TXT 4, UNKNOWN 6
        assertArrayEquals(new int[] {0, 1, 2, 4, 3, 6, 6, 6}, types);
    }

    @Test
    public void finishedFilesOpenByTypeOrToastWithoutApp() throws Exception {
        click(launch(), R.id.popup_menubar_download);
        DownloadActivity screen = follow(DownloadActivity.class);
        add("/t.txt", null, "text/plain");
        add("/m.rmvb", null, null);
        until(() -> finishedRow(screen, "t.txt") && finishedRow(screen, "m.rmvb"));
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
        tap(screen, "t.txt");
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        tap(screen, "m.rmvb");
        assertEquals("*/*", shadowOf(app).getNextStartedActivity().getType());
        // checkActivities(true) makes startActivity throw when no activity resolves the intent, as
        // on a device without a viewer, and the app answers with a toast.
        shadowOf(app).checkActivities(true);
        tap(screen, "t.txt");
        assertEquals(str(R.string.file_manager_tips), toast());
    }
}
