/*
 * Runs downloads as a started service: callers send intents whose action selects a step, and
 * onStartCommand routes each one to a method that starts, resumes, reloads, pauses or ends a
 * download. Each started download gets a DownloadRunnable on a cached thread pool, recorded by the
 * item's tag so it can later be stopped or signalled. The life-cycle methods inform the shared
 * DownloadManager and post a message to a handler. The handler updates the item's notification
 * through CustomNotificationManager, so notification work runs on the handler's thread whichever
 * thread made the call. A receiver registered for the service's lifetime turns notification taps
 * into opening the downloads screen.
 */
package person.browser.just.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HeaderElement;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;

import person.browser.just.R;

public class DownLoadService extends Service {
    /**
     * Live runnable per item tag. Entries are replaced on resume and reload and removed on
     * success, failure and cancel; pause keeps them so a resume can stop the old one.
     */
    private Map<String, DownloadRunnable> mDownloadRunnableMap = new HashMap<>();
    private ExecutorService mExcutorService;
    private Context mContext;
    private NotificationReceiver mNotificationReceiver;
    private String mSDCardErrorSDUnavailable;
    /**
     * Created without a looper while the service is constructed, so it handles messages on the
     * main thread. Each message's obj is the item's name, except DOWNLOAD_SUCCESS, which carries
     * the whole item because installing needs its directory and self-update flag.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DownloadConst.DOWNLOAD_START:
                    String name = (String) msg.obj;
                    CustomNotificationManager.getInstance(mContext).createNotification(name);
                    break;
                case DownloadConst.DOWNLOAD_SUCCESS:
                    DownloadItem downloadItem = (DownloadItem) msg.obj;
                    CustomNotificationManager.getInstance(mContext).finishNotification(downloadItem.getName());
                    // A self-update installs the saved file at dir/name right away; any other
                    // finished download opens the manager's picture-check dialog instead.
                    if (downloadItem.isSelfUpdate()) {
                        DownloadManager.getInstance(mContext).installApk(mContext, new File(downloadItem.getDir(), downloadItem.getName()));
                    } else {
                        DownloadManager.getInstance(mContext).createPicCheckDialog();
                    }
                    break;
                case DownloadConst.DOWNLOAD_FAILED:
                    String failedName = (String) msg.obj;
                    CustomNotificationManager.getInstance(mContext).exceptionNotification(failedName);
                    break;
                case DownloadConst.DOWNLOAD_PAUSE:
                    String pauseName = (String) msg.obj;
                    CustomNotificationManager.getInstance(mContext).pauseNotification(pauseName);
                    break;
                case DownloadConst.DOWNLOAD_RESUME:
                    String resumeName = (String) msg.obj;
                    CustomNotificationManager.getInstance(mContext).resumeNotification(resumeName);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        // A cached pool starts a new thread whenever none is idle, so downloads run in parallel
        // with no fixed cap.
        mExcutorService = Executors.newCachedThreadPool();
        // Read once here because isAddDownloadTaskAllowed may show it for every new task.
        mSDCardErrorSDUnavailable = getResources().getString(R.string.Commons_SDCardErrorSDUnavailable);
        registerReceiver();
    }

    private void registerReceiver() {
        // Matches the action that updateNotification puts in every notification's content intent,
        // so taps reach NotificationReceiver while it is registered.
        IntentFilter intentFilter = new IntentFilter(DownloadConst.ACTION_DOWNLOAD_NOTIFICATION_INTENT);
        mNotificationReceiver = new NotificationReceiver();
        registerReceiver(mNotificationReceiver, intentFilter);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is null when the system restarts the service without redelivering one; then
        // nothing runs.
        if (intent != null) {
            String action = intent.getAction();
            // Install is checked on its own. Its intent then falls into the final branch, where
            // none of the listed actions match, so nothing else runs.
            if (DownloadConst.ACTION_INSTALL_APK.equals(action)) {
                String apkPath = intent.getStringExtra(DownloadConst.KEY_INSTALL_APK);
                File file = new File(apkPath);
                DownloadManager.getInstance(mContext).installApk(mContext, file);
            }

            if (DownloadConst.ACTION_DOWNLOAD_ADD_TASK.equals(action)) {
                DownloadTask task = (DownloadTask) intent.getSerializableExtra(DownloadConst.KEY_DOWNLOAD_ADD_TASK);
                addDownloadTask(task);
            } else if (DownloadConst.ACTION_SELF_UPDATE.equals(action)) {
                String url = intent.getStringExtra(DownloadConst.KEY_SELF_UPDATE);
                addSelfUpdateTask(url);
            } else {
                // All remaining actions carry a serialized DownloadItem under the same key.
                // Exception-reload re-adds it as a new task, which shows the reload dialog instead
                // if the item is already stored.
                DownloadItem downloadItem = (DownloadItem) intent.getSerializableExtra(DownloadConst.KEY_DOWNLOAD_ITEM);
                if (DownloadConst.ACTION_DOWNLOAD_START.equals(action)) {
                    onDownloadStart(downloadItem);
                } else if (DownloadConst.ACTION_DOWNLOAD_UPDATE.equals(action)) {
                    onDownloadUpdate(downloadItem);
                } else if (DownloadConst.ACTION_DOWNLOAD_SUCCESS.equals(action)) {
                    onDownloadSuccess(downloadItem);
                } else if (DownloadConst.ACTION_DOWNLOAD_PAUSE.equals(action)) {
                    onDownloadPause(downloadItem);
                } else if (DownloadConst.ACTION_DOWNLOAD_RESUME.equals(action)) {
                    resumeDownload(downloadItem);
                } else if (DownloadConst.ACTION_DOWNLOAD_FAILED.equals(action)) {
                    onDownloadFaild(downloadItem);
                } else if (DownloadConst.ACTION_DOWNLOAD_RELOAD.equals(action)) {
                    reload(downloadItem);
                } else if (DownloadConst.ACTION_DOWNLOAD_EXCEPTION_RELOAD.equals(action)) {
                    addDownloadTask(downloadItem);
                } else if (DownloadConst.ACTION_DOWNLOAD_NOTIFY.equals(action)) {
                    notifyDownload(downloadItem);
                }
            }
        }
        // Returns Service's default start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts the pool's running threads and drops runnables still queued.
        mExcutorService.shutdownNow();
        if (mNotificationReceiver != null) {
            mContext.unregisterReceiver(mNotificationReceiver);
        }
    }

    /**
     * Starts a fresh download of an update package; if storage is unavailable it only shows a
     * toast. If the item is already stored, the first item with the same tag among the manager's
     * tasks and the stored finished items is stopped. That item also loses its notification,
     * database record and local file, and is dropped from the manager's tasks when unfinished, so
     * the new download starts clean.
     */
    public void addSelfUpdateTask(String url) {
        DownloadItem downloadItem = createDownloadItem(url);
        downloadItem.setSelfUpdate(true);
        boolean isAllowed = isAddDownloadTaskAllowed(url);
        if (isAllowed) {
            if (DownloadItemDaoImpl.getInstance().isExist(downloadItem)) {
                List<DownloadItem> tmpList = new ArrayList<>();
                tmpList.addAll(DownloadManager.getInstance(mContext).getTaskList());
                tmpList.addAll(DownloadItemDaoImpl.getInstance().getFinishList());

                DownloadItem readyRemoveItem = null;
                for (final DownloadItem tmpItem : tmpList) {
                    if (tmpItem != null) {
                        if (tmpItem.getTag().equals(downloadItem.getTag())) {
                            tmpItem.setRunning(false);
                            CustomNotificationManager.getInstance(mContext).removeNotification(tmpItem.getName());
                            tmpList.clear();
                            DownloadItemDaoImpl.getInstance().removeItemByUrlOrName(tmpItem);
                            File file = tmpItem.getLocalFile();
                            if (file != null && file.exists()) {
                                file.delete();
                            }
                            readyRemoveItem = tmpItem;
                            break;
                        }
                    }
                }
                if (readyRemoveItem != null && !readyRemoveItem.isDownloadOk()) {
                    DownloadManager.getInstance(mContext).removeTask(readyRemoveItem);
                }
            }

            onDownloadStart(downloadItem);
            DownloadRunnable runnable = new DownloadRunnable(this, downloadItem);
            mExcutorService.execute(runnable);
            mDownloadRunnableMap.put(downloadItem.getTag(), runnable);
            DownloadManager.getInstance(this).addTask(downloadItem);
        }
    }

    /**
     * Returns the started item. It returns null when storage is unavailable, or when the item is
     * already stored, in which case the reload dialog is shown instead.
     */
    public DownloadItem addDownloadTask(DownloadTask downloadTask) {
        DownloadItem item = null;
        String url = downloadTask.getUrl();
        String contentDisposition = downloadTask.getContentDisposition();
        String mimetype = downloadTask.getMimetype();
        boolean isAllowed = isAddDownloadTaskAllowed(url);
        if (isAllowed) {
            item = createDownloadItem(url);
            // The name comes from the URL unless the first Content-Disposition element is
            // attachment with a usable filename; e.g. attachment; filename="dl/report.pdf" names
            // the item report.pdf.
            if (!TextUtils.isEmpty(downloadTask.getContentDisposition())) {
                BasicHeader header = new BasicHeader("Content-Disposition", contentDisposition);
                HeaderElement[] elements = header.getElements();
                if (elements.length > 0) {
                    HeaderElement element = elements[0];
                    if (element.getName().equalsIgnoreCase("attachment")) {
                        NameValuePair fileNameParam = element.getParameterByName("filename");
                        if (fileNameParam != null) {
                            String fileName = getFileName(fileNameParam.getValue());
                            if (fileName != null) {
                                item.setName(fileName);
                            }
                        }
                    }
                }
            }

            // Only names of unknown type are adjusted. A JPEG mime type appends .jpg and the mime
            // type is stored. An APK URL whose path ends in .apk supplies the last path segment as
            // the name, e.g. path /files/app.apk gives app.apk.
            if (DownloadUtil.getDownloadType(item.getName()) == DownloadUtil.DownloadType.UNKNOWN.getType()) {
                String name = item.getName();
                if ("image/jpeg".equals(mimetype)) {
                    item.setName(name + ".jpg");
                }

                if (!TextUtils.isEmpty(mimetype)) {
                    item.setMimeType(mimetype);
                }

                // name holds the value from before any .jpg suffix; a malformed URL leaves the
                // item's name as it was.
                if (url.contains(".apk") && !TextUtils.isEmpty(name) && !name.endsWith(".apk")) {
                    try {
                        URL tmpURL = new URL(url);
                        String tmpPath = tmpURL.getPath();
                        if (tmpPath.endsWith(".apk")) {
                            name = tmpPath.substring(tmpPath.lastIndexOf("/") + 1);
                            item.setName(name);
                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                }
            }


            // Already stored items are not restarted here; the manager's reload dialog is shown
            // and the caller receives null.
            if (DownloadItemDaoImpl.getInstance().isExist(item)) {
                DownloadManager.getInstance(this).showReloadDialog(item);
                item = null;
            } else {
                // Start order: post the start message and tell the manager, submit the runnable,
                // record it under the tag for later pause, resume and notify lookups, then add the
                // item to the manager's task list.
                onDownloadStart(item);
                DownloadRunnable runnable = new DownloadRunnable(this, item);
                mExcutorService.execute(runnable);
                mDownloadRunnableMap.put(item.getTag(), runnable);
                DownloadManager.getInstance(this).addTask(item);
            }

        }

        return item;
    }

    /**
     * Same start path as the DownloadTask overload, but with no storage check and no renaming.
     */
    public DownloadItem addDownloadTask(DownloadItem downloadItem) {
        if (DownloadItemDaoImpl.getInstance().isExist(downloadItem)) {
            DownloadManager.getInstance(mContext).showReloadDialog(downloadItem);
            downloadItem = null;
        } else {
            onDownloadStart(downloadItem);
            DownloadRunnable runnable = new DownloadRunnable(DownLoadService.this, downloadItem);
            mExcutorService.execute(runnable);
            mDownloadRunnableMap.put(downloadItem.getTag(), runnable);
            DownloadManager.getInstance(mContext).addTask(downloadItem);
        }
        return downloadItem;
    }

    /**
     * Restarts the manager's own item, matched by getDownloadItem, without adding it to the task
     * list again.
     */
    public void reload(DownloadItem downloadItem) {
        DownloadItem tmpItem = DownloadManager.getInstance(mContext).getDownloadItem(downloadItem);
        onDownloadStart(tmpItem);
        DownloadRunnable runnable = new DownloadRunnable(this, tmpItem);
        mExcutorService.execute(runnable);
        mDownloadRunnableMap.put(tmpItem.getTag(), runnable);
    }

    /**
     * Synchronized so two resumes cannot swap runnables at the same time. The old runnable is told
     * to stop before a new one starts on the manager's item and takes its place in the map.
     */
    public synchronized void resumeDownload(DownloadItem downloadItem) {
        Message message = mHandler.obtainMessage();
        message.obj = downloadItem.getName();
        message.what = DownloadConst.DOWNLOAD_RESUME;
        message.sendToTarget();

        DownloadRunnable oldRunnable = mDownloadRunnableMap.get(downloadItem.getTag());
        if (oldRunnable != null) {
            oldRunnable.setRunning(false);
        }

        DownloadItem tmpItem = DownloadManager.getInstance(mContext).getDownloadItem(downloadItem);

        DownloadRunnable runnable = new DownloadRunnable(this, tmpItem);
        mExcutorService.execute(runnable);
        mDownloadRunnableMap.put(tmpItem.getTag(), runnable);
    }

    public DownloadItem createDownloadItem(String url) {
        return new DownloadItem(this, url);
    }

    /**
     * Keeps the trimmed part after the last slash or backslash, e.g. C:\tmp\a.txt gives a.txt, and
     * a value with neither is kept whole. Empty, . and .. give null, so the URL-derived name
     * stays.
     */
    private static String getFileName(String value) {
        if (value == null) {
            return null;
        }
        int index = Math.max(value.lastIndexOf('/'), value.lastIndexOf('\\'));
        String name = value.substring(index + 1).trim();
        if (TextUtils.isEmpty(name) || ".".equals(name) || "..".equals(name)) {
            return null;
        }
        return name;
    }

    /**
     * Only storage availability decides; a refusal shows a short toast.
     */
    private boolean isAddDownloadTaskAllowed(String url) {
        boolean flag = false;
        if (!IOUtil.isSdAvailable()) {
            Toast.makeText(this, mSDCardErrorSDUnavailable, Toast.LENGTH_SHORT).show();
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * Posts the start message first so the notification appears, then lets the manager record the
     * start.
     */
    public void onDownloadStart(DownloadItem downloadItem) {
        Message message = mHandler.obtainMessage();
        message.obj = downloadItem.getName();
        message.what = DownloadConst.DOWNLOAD_START;
        message.sendToTarget();
        DownloadManager.getInstance(mContext).onDownloadStart(downloadItem);
    }

    /**
     * The item from the intent drives the notification and the install. The manager's matching
     * item is the one marked successful, stamped, persisted and reported. If the manager has no
     * match, only the notification and install steps run.
     */
    public void onDownloadSuccess(DownloadItem downloadItem) {
        Message message = mHandler.obtainMessage();
        message.obj = downloadItem;
        message.what = DownloadConst.DOWNLOAD_SUCCESS;
        message.sendToTarget();
        DownloadItem tmpItem = DownloadManager.getInstance(mContext).getDownloadItem(downloadItem);
        if (tmpItem != null) {
            tmpItem.setDownloadOk(DownloadItem.DownloadFlag.SUCCESS.getFlag());
            tmpItem.setFinishDate(System.currentTimeMillis());
            DownloadItemDaoImpl.getInstance().update(tmpItem);
            DownloadManager.getInstance(mContext).onDownloadSuccess(tmpItem);
            mDownloadRunnableMap.remove(downloadItem.getTag());
        }
    }

    /**
     * Drops the runnable, so a later notify for this tag does nothing; the notification switches
     * to the retry message.
     */
    public void onDownloadFaild(DownloadItem downloadItem) {
        Message failedMessage = mHandler.obtainMessage();
        failedMessage.obj = downloadItem.getName();
        failedMessage.what = DownloadConst.DOWNLOAD_FAILED;
        failedMessage.sendToTarget();
        DownloadManager.getInstance(mContext).onDownloadFaild(downloadItem);
        mDownloadRunnableMap.remove(downloadItem.getTag());
    }

    /**
     * Keeps the runnable in the map so a following resume can stop it.
     */
    public void onDownloadPause(DownloadItem downloadItem) {
        Message pauseMessage = mHandler.obtainMessage();
        pauseMessage.obj = downloadItem.getName();
        pauseMessage.what = DownloadConst.DOWNLOAD_PAUSE;
        pauseMessage.sendToTarget();
        DownloadManager.getInstance(this).onDownloadPause(downloadItem);
    }

    /**
     * Cancel posts no handler message, so the item's notification text is not changed.
     */
    public void onDownloadCancel(DownloadItem downloadItem) {
        DownloadManager.getInstance(this).onDownloadCancel(downloadItem);
        mDownloadRunnableMap.remove(downloadItem.getTag());
    }

    /**
     * Null items are ignored; others are passed to the manager as a progress update.
     */
    public void onDownloadUpdate(DownloadItem item) {
        if (item != null) {
            item.setDownloaded(item.getDownloaded());
            DownloadManager.getInstance(this).onDownloadUpdate(item);
        }
    }

    /**
     * Does nothing when no runnable is recorded for the tag, e.g. after success, failure or
     * cancel.
     */
    public void notifyDownload(DownloadItem downloadItem) {
        DownloadRunnable runnable = mDownloadRunnableMap.get(downloadItem.getTag());
        if (runnable != null) {
            runnable.notifyDownload();
        }
    }

    /**
     * Receives the content intent of every download notification and opens the downloads screen.
     */
    public static class NotificationReceiver extends android.content.BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast carries no item, so the same screen opens whichever notification was
            // tapped.
            Intent downloadIntent = new Intent(context, person.browser.just.ui.DownloadActivity.class);
            // A receiver's context has no task of its own.
            downloadIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(downloadIntent);
        }
    }
}
