/*
 * Drives the file manager, its per-type lists with their edit mode and rename dialog, and the
 * download folder picker, over files that files creates on disk. Tests reach each screen through
 * the main-menu helpers, then read views through text, row and position. A result a child screen
 * sets is handed back with receiveResult, so the screen that asked can be checked reacting to it.
 */
package person.browser.just;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

import person.browser.just.common.IOUtils;
import person.browser.just.controller.Controller;
import person.browser.just.controller.CustomPrefreceManager;
import person.browser.just.data.FilePathData;
import person.browser.just.dialog.FileEditDialog;
import person.browser.just.ui.ChangeDownloadPathActivity;
import person.browser.just.ui.FileManagerActivity;
import person.browser.just.ui.FileManagerItemActivity;
import person.browser.just.ui.MainActivity;
import person.browser.just.ui.SettingsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** E1-E3: the file manager, its edit mode and the download folder. */
public class FilesTest extends AppTest {

    @Test
    public void fileManagerCountsEachTypeAndOpensAFile() throws Exception {
        // Nine files of varied extension and case, plus a folder whose name ends in .apk.
        File dir = files(IOUtils.getDownloadFolder(0), "a.apk", "b.JPG", "c.mp4", "d.3gp", "e.txt", "f.mp3", "g.zip", "h.xyz", "noext");
        // sub.apk is a folder, so the apk count stays 1 with only a.apk; b.JPG counts as an image
        // despite its case, and .mp4 and .3gp both count as video.
        new File(dir, "sub.apk").mkdir();
        FileManagerActivity manager = openFiles(launch());
        assertEquals(dir.getAbsolutePath(), text(manager, R.id.file_manager_path_textview));
        int[] counts = {R.id.file_manager_apk_count, R.id.file_manager_images_count, R.id.file_manager_video_count,
                R.id.file_manager_doc_count, R.id.file_manager_music_count, R.id.file_manager_other_count};
        String[] expected = {"1", "1", "2", "1", "1", "1"};
        for (int i = 0; i < counts.length; i++) {
            assertEquals(expected[i], text(manager, counts[i]));
        }
        click(manager, R.id.file_manager_images);
        FileManagerItemActivity list = follow(FileManagerItemActivity.class);
        assertEquals("b.JPG", text(row(list, 0), R.id.file_manager_item_title));
        // Row 0 of the image list is b.JPG; its view intent carries the image type and the file's
        // absolute path.
        listView(list).performItemClick(null, 0, 0);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/jpeg", view.getType());
        assertEquals(new File(dir, "b.JPG").getAbsolutePath(), view.getData().getPath());
    }

    @Test
    public void editModeRenamesAndDeletesFiles() throws Exception {
        File dir = files(IOUtils.getDownloadFolder(0), "one.txt", "two.txt", "three.txt");
        FileManagerActivity manager = openFiles(launch());
        click(manager, R.id.file_manager_doc);
        // Taken before follow so the list's result can be handed back with the matching request at
        // the end.
        Intent request = shadowOf(app).peekNextStartedActivity();
        FileManagerItemActivity list = follow(FileManagerItemActivity.class);
        FileEditDialog edit = rename(list, "one.txt");
        // The dialog edits the name without its extension and adds it back on save: "uno" becomes
        // uno.txt.
        assertEquals("one", text(edit, R.id.set_file_edit_name));
        ok(edit, "uno");
        assertTrue(edit.isFinishing());
        assertTrue(new File(dir, "uno.txt").exists());
        assertFalse(new File(dir, "one.txt").exists());
        // position throws AssertionError when no row shows the name, so this call is the check.
        position(list, "uno.txt"); // the row shows the new name

        click(list, R.id.title_edit);
        select(list, "two.txt");
        select(list, "three.txt");
        // With two files checked, rename is disabled.
        assertFalse(list.findViewById(R.id.file_manager_rename).isEnabled());
        click(list, R.id.file_manager_delete);
        assertFalse(new File(dir, "two.txt").exists());
        assertFalse(new File(dir, "three.txt").exists());
        // Only uno.txt is left in the document list.
        assertEquals(1, listView(list).getAdapter().getCount());

        list.onBackPressed();
        // Back sets the list's result; handed to the manager it refreshes the doc count to 1.
        shadowOf(manager).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("1", text(manager, R.id.file_manager_doc_count));
    }

    @Test
    public void failedRenameKeepsTheRowOnTheFile() throws Exception {
        File dir = files(IOUtils.getDownloadFolder(0), "one.txt");
        click(openFiles(launch()), R.id.file_manager_doc);
        FileManagerItemActivity list = follow(FileManagerItemActivity.class);
        ok(rename(list, "one.txt"), "a".repeat(300)); // longer than a file name may be
        // The rename fails, the file keeps its name and the row still shows one.txt.
        assertTrue(new File(dir, "one.txt").exists());
        position(list, "one.txt");
    }

    @Test
    public void newDownloadFolderIsStoredShownAndScanned() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // Two apk files in a new folder under external storage, counted once it becomes the
        // download folder.
        File mine = files(new File(root, "Mine"), "x.apk", "y.apk");
        MainActivity main = launch();
        FileManagerActivity manager = openFiles(main);
        click(manager, R.id.file_manager_path_layout);
        Intent request = shadowOf(app).peekNextStartedActivity();
        ChangeDownloadPathActivity picker = follow(ChangeDownloadPathActivity.class);
        assertEquals(root.getAbsolutePath(), text(picker, R.id.file_path));
        ListView folders = (ListView) picker.findViewById(R.id.file_list_view);
        // Clicking a folder row enters it; its position comes from the row's FilePathData name.
        folders.performItemClick(null, position(folders, "Mine"), 0);
        assertEquals(mine.getAbsolutePath(), text(picker, R.id.file_path));
        folders.performItemClick(null, 0, 0); // ".."
        assertEquals(root.getAbsolutePath(), text(picker, R.id.file_path));
        folders.performItemClick(null, position(folders, "Mine"), 0);
        // The OK button is pressed through touch events with tap.
        tap(picker.findViewById(R.id.btn_file_ok));
        assertTrue(picker.isFinishing());
        // Hands the picker's result to the manager, which then shows and scans the new folder.
        shadowOf(manager).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(mine.getAbsolutePath(), text(manager, R.id.file_manager_path_textview));
        assertEquals("2", text(manager, R.id.file_manager_apk_count));

        // The choice is stored: the settings screen and the preference both give the new folder.
        assertEquals(mine.getAbsolutePath(), text(settings(main), R.id.downloadText));
        assertEquals(mine.getAbsolutePath(), CustomPrefreceManager.getInstance(app).getDownloadDir());
    }

    @Test
    public void renameRefusesEmptySpecialAndTakenNames() throws Exception {
        File dir = files(IOUtils.getDownloadFolder(0), "one.txt", "two.txt");
        FileManagerActivity manager = openFiles(launch());
        click(manager, R.id.file_manager_doc);
        FileEditDialog edit = rename(follow(FileManagerItemActivity.class), "one.txt");
        // Each input with the toast it must raise: empty; a * character; an emoji, written as a
        // surrogate pair; and the name taken by two.txt.
        String[][] cases = {{"", str(R.string.file_not_null)}, {"a*b", str(R.string.download_tips2)},
                {"new\uD83D\uDE00", str(R.string.download_tips2)}, {"two", str(R.string.file_is_same)}};
        for (String[] c : cases) {
            // Each refused name before the last keeps the dialog open; after the last, taken-name
            // case it has finished.
            assertFalse(edit.isFinishing());
            ok(edit, c[0]);
            assertEquals(c[0], c[1], toast());
        }
        assertTrue(edit.isFinishing());
        assertTrue(new File(dir, "one.txt").exists() && new File(dir, "two.txt").exists());
    }

    @Test
    public void apkGoesToTheInstallerAndNoViewerGivesAToast() throws Exception {
        File dir = files(IOUtils.getDownloadFolder(0), "a.apk", "b.zip");
        MainActivity main = launch();
        click(openFiles(main), R.id.file_manager_apk);
        FileManagerItemActivity apks = follow(FileManagerItemActivity.class);
        // Drains the service intents the launch queued so the next one read is the tap's.
        while (shadowOf(app).getNextStartedService() != null) { // the start's own
        }
        listView(apks).performItemClick(null, 0, 0);
        // Tapping an apk starts a service with the file's path, not a view activity.
        Intent install = shadowOf(app).getNextStartedService();
        assertEquals("com.izzld.minibrowser.install_apk", install.getAction());
        assertEquals(new File(dir, "a.apk").getAbsolutePath(), install.getStringExtra("key_install_apk"));

        click(openFiles(main), R.id.file_manager_other);
        FileManagerItemActivity other = follow(FileManagerItemActivity.class);
        // With unresolvable activities made to throw, opening the first row of the other list
        // gives the no-app toast.
        shadowOf(app).checkActivities(true);
        listView(other).performItemClick(null, 0, 0);
        assertEquals(str(R.string.file_manager_tips), toast());
    }

    @Test
    public void pickerOffersVisibleFoldersAndCancelKeepsTheFolder() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // A hidden folder and a plain file at the root; the picker must list neither.
        files(new File(root, ".hidden"), "h");
        files(root, "plain.txt");
        click(settings(launch()), R.id.layoutDownload);
        ChangeDownloadPathActivity picker = follow(ChangeDownloadPathActivity.class);
        ListView folders = (ListView) picker.findViewById(R.id.file_list_view);
        assertTrue(position(folders, "Download") > 0);
        assertEquals(-1, position(folders, ".hidden"));
        assertEquals(-1, position(folders, "plain.txt"));
        tap(picker.findViewById(R.id.btn_file_cancel));
        assertTrue(picker.isFinishing());
        // Cancel leaves no "download" key in the preferences, so the stored folder is unchanged.
        assertFalse(Controller.getInstance(app).getPreferences().contains("download"));
    }

    // ---- helpers

    private FileManagerActivity openFiles(MainActivity main) {
        click(main, R.id.toolbar_menu);
        click(main, R.id.popup_menubar_file);
        return follow(FileManagerActivity.class);
    }

    private SettingsActivity settings(MainActivity main) {
        click(main, R.id.toolbar_menu);
        click(main, R.id.popup_menubar_setting);
        return follow(SettingsActivity.class);
    }


    /** Edit mode, check the file's row, tap rename: the rename dialog. */
    private FileEditDialog rename(FileManagerItemActivity list, String name) {
        click(list, R.id.title_edit);
        select(list, name);
        click(list, R.id.file_manager_rename);
        return follow(FileEditDialog.class);
    }

    private static void select(FileManagerItemActivity list, String name) {
        click(row(list, position(list, name)).findViewById(R.id.file_manager_checkbox));
    }

    private static void ok(FileEditDialog edit, String name) {
        ((EditText) edit.findViewById(R.id.set_file_edit_name)).setText(name);
        click(edit, R.id.file_edit_ok);
    }

    /**
     * Writes each file's own name as its content, so no file is empty; mkdirs creates the folder
     * when needed.
     */
    private static File files(File dir, String... names) throws Exception {
        dir.mkdirs();
        for (String name : names) {
            FileOutputStream out = new FileOutputStream(new File(dir, name));
            out.write(name.getBytes());
            out.close();
        }
        return dir;
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static ListView listView(Activity list) {
        return (ListView) list.findViewById(R.id.file_manager_listview);
    }

    private static View row(Activity list, int position) {
        ListView view = listView(list);
        // Measuring and laying out in a 320 by 2000 pixel box makes the list create child views;
        // getChildAt takes an index among visible children, hence the offset.
        view.measure(0, 0);
        view.layout(0, 0, 320, 2000);
        return view.getChildAt(position - view.getFirstVisiblePosition());
    }

    /** Position of the row whose first text shows name. */
    private static int position(Activity list, String name) {
        // Reads each row's title view rather than the adapter data, so it checks what the screen
        // shows.
        for (int i = 0; i < listView(list).getAdapter().getCount(); i++) {
            if (name.equals(text(row(list, i), R.id.file_manager_item_title))) {
                return i;
            }
        }
        throw new AssertionError(name);
    }

    private static int position(ListView folders, String name) {
        // Scans from the last row and returns -1 when no folder has the name.
        for (int i = folders.getAdapter().getCount() - 1; i >= 0; i--) {
            if (name.equals(((FilePathData) folders.getAdapter().getItem(i)).fileName)) {
                return i;
            }
        }
        return -1;
    }

    /** A finger down and up on the view. */
    private static void tap(View view) {
        // Both events share one time and the point (1, 1) inside the view, so the view's own touch
        // handling decides the click.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }
}
