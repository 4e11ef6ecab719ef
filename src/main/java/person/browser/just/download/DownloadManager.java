/*
 * Keeps the in-memory list of download tasks and relays commands and events between the UI and
 * DownLoadService. The singleton's constructor loads unfinished items from DownloadItemDaoImpl on
 * a background thread. Back on the main thread, it checks each item against its partial file
 * before adding it, paused, to mTaskList. Resume, notify, reload and self-update are sent to the
 * service as Intents. The onDownload callbacks broadcast events only after a DownloadActivity
 * receiver has been set. Tasks are matched by tag, which is the file name, and the dialogs appear
 * only when the stored context is an Activity that is not finishing.
 */
package person.browser.just.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import person.browser.just.R;
import person.browser.just.controller.CustomPrefreceManager;
import person.browser.just.dialog.CustomDialog;
import person.browser.just.ui.DownloadActivity;

public class DownloadManager {

    /**
     * addTask puts new tasks at the front, while startup loading appends the saved ones in the
     * database's newest-first order.
     */
    private List<DownloadItem> mTaskList = new ArrayList<>();

    private Context mContext;

    private Intent mDownloadIntentService;

    /**
     * Used only as a switch: the broadcasts go out whenever it is non-null, to any receiver
     * registered for their actions.
     */
    private DownloadActivity.DownloadReceiver mDownloadReceiver;

    private static DownloadManager mInstance;

    private DownloadManager(Context context) {
        this.mContext = context;

        // The database read runs in doInBackground; onPostExecute then touches files and mTaskList
        // on the main thread.
        new AsyncTask<Void, Void, List<DownloadItem>>() {

            @Override
            protected List<DownloadItem> doInBackground(Void... params) {
                return DownloadItemDaoImpl.getInstance().getDownloadList();
            }

            @Override
            protected void onPostExecute(List<DownloadItem> list) {
                if (list != null && list.size() > 0) {
                    for (DownloadItem tmpItem : list) {
                        if (tmpItem != null) {
                            // Restored items start paused, so isTaskDownloading reports false
                            // until one of them is resumed.
                            tmpItem.setPause(true);
                            File saveFile = new File(tmpItem.getDir(), tmpItem.getName());
                            if (tmpItem.getFileSize() < 0) { // 数据库里没保存filesize
                                // With no saved size, any partial file is deleted and progress
                                // restarts at 0.
                                if (saveFile.length() > 0) {
                                    saveFile.delete();
                                    tmpItem.setDownloaded(0L);
                                }
                            } else { // 数据库里保存的filesize
                                if (saveFile.length() < tmpItem.getDownloaded()) { // 文件被删
                                    saveFile.delete();
                                    tmpItem.setDownloaded(0L);
                                    tmpItem.setFileSize(-1L);
                                } else if (saveFile.length() > tmpItem.getDownloaded()) { // 文件长度有变更
                                    // Example: saved progress 500 with an 800-byte file moves
                                    // progress to 800, while a 300-byte file takes the branch
                                    // above and restarts from zero with the size unknown.
                                    tmpItem.setDownloaded(saveFile.length());
                                }
                            }
                            mTaskList.add(tmpItem);
                        }
                    }
                }
            }
        }.execute();
    }

    /**
     * The context matters only on the first call, when the instance is built; later callers get
     * the same instance and its original context unless init replaces it.
     */
    public static DownloadManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DownloadManager(context);
        }

        return mInstance;
    }

    public void init(Context context) {
        this.mContext = context;
    }

    public void launchService() {
        mDownloadIntentService = new Intent(mContext, DownLoadService.class);
        mContext.startService(mDownloadIntentService);
    }

    /**
     * The URL travels as a string extra with the self-update action; no DownloadItem or list entry
     * is made here.
     */
    public void selfUpdate(String url) {
        Intent intent = new Intent(mContext, DownLoadService.class);
        intent.setAction("com.izzld.minibrowser.self_update");
        intent.putExtra("key_self_update", url);
        mContext.startService(intent);
    }

    /**
     * Saves first with createOrUpdate, then inserts at index 0 so the newest task comes first.
     */
    public void addTask(DownloadItem downloadItem) {
        if (downloadItem != null) {
            DownloadItemDaoImpl.getInstance().create(downloadItem);
            mTaskList.add(0, downloadItem);
        }
    }

    /**
     * Removes only the first task whose non-empty tag equals the given item's; items with a null
     * or empty name never match.
     */
    public void removeTask(DownloadItem downloadItem) {
        DownloadItem readyRemoveItem = null;
        for (DownloadItem tmpItem : mTaskList) {
            String tag = tmpItem.getTag();
            if (!TextUtils.isEmpty(tag) && tag.equals(downloadItem.getTag())) {
                readyRemoveItem = tmpItem;
                break;
            }
        }

        if (readyRemoveItem != null) {
            mTaskList.remove(readyRemoveItem);
        }
    }

    public void removeAllTask() {

    }

    /**
     * DownloadItem does not override equals, so indexOf finds oldTask only if that same instance
     * is in the list.
     */
    public void updateTask(DownloadItem oldTask, DownloadItem newTask) {
        int index = mTaskList.indexOf(oldTask);
        if (index >= 0) {
            mTaskList.set(index, newTask);
        }
    }

    public List<DownloadItem> getTaskList() {
        return mTaskList;
    }

    /**
     * Loops over a copy of the list; the result is true as soon as any task is not paused and
     * false for an empty list.
     */
    public boolean isTaskDownloading() {
        List<DownloadItem> tmpList = new ArrayList<>();
        tmpList.addAll(mTaskList);
        boolean isTaskDownloading = false;
        for (DownloadItem downloadItem : tmpList) {
            if (!downloadItem.isPause()) {
                isTaskDownloading = true;
                break;
            }
        }
        tmpList.clear();
        return isTaskDownloading;
    }

    /**
     * Unlike the other events, the start broadcast carries no item.
     */
    public void onDownloadStart(DownloadItem downloadItem) {
        if (mDownloadReceiver != null) {
            Intent intent = new Intent("com.izzld.minibrowser.download.start");
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * With no receiver set, the finished task is dropped from mTaskList here; otherwise it stays
     * and only the broadcast goes out.
     */
    public void onDownloadSuccess(DownloadItem downloadItem) {
        if (mDownloadReceiver != null) {
            Intent intent = new Intent("com.izzld.minibrowser.download.success");
            intent.putExtra("key_download_item", downloadItem);
            mContext.sendBroadcast(intent);
        } else {
            removeTask(downloadItem);
        }
    }

    public void onDownloadFaild(DownloadItem downloadItem) {
        if (mDownloadReceiver != null) {
            Intent intent = new Intent("com.izzld.minibrowser.download.failed");
            intent.putExtra("key_download_item", downloadItem);
            mContext.sendBroadcast(intent);
        }
    }

    public void onDownloadPause(DownloadItem downloadItem) {
        if (mDownloadReceiver != null) {
            Intent intent = new Intent("com.izzld.minibrowser.download.pause");
            intent.putExtra("key_download_item", downloadItem);
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * The task is removed by tag whether or not a receiver is set; if none matches, remove(null)
     * leaves the list unchanged.
     */
    public void onDownloadCancel(DownloadItem downloadItem) {
        DownloadItem tmpItem = getDownloadItem(downloadItem);
        if (mTaskList != null) {
            mTaskList.remove(tmpItem);
        }

        if (mDownloadReceiver != null) {
            Intent intent = new Intent("com.izzld.minibrowser.download.cancel");
            intent.putExtra("key_download_item", downloadItem);
            mContext.sendBroadcast(intent);
        }
    }

    public void onDownloadUpdate(DownloadItem downloadItem) {
        if (mDownloadReceiver != null) {
            Intent intent = new Intent("com.izzld.minibrowser.download.update");
            intent.putExtra("key_download_item", downloadItem);
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * With bottom gravity, lp.y = 200 lifts the dialog 200 pixels above the bottom edge; its check
     * link opens DownloadActivity.
     */
    public void createPicCheckDialog() {
        if (!(mContext instanceof Activity) || ((Activity) mContext).isFinishing()) {
            return;
        }
        View layout = LayoutInflater.from(mContext).inflate(R.layout.dialog_web_pic_saved, null);
        final CustomDialog dialog = new CustomDialog.Builder(mContext).setContentView(layout).setTheme(R.style.Dialog_DIM_FALSE).create();
        layout.findViewById(R.id.tv_pictures_check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(mContext, DownloadActivity.class);
                mContext.startActivity(intent);
            }
        });
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        lp.y = 200;
        dialog.getWindow().setAttributes(lp);
        dialog.setCancelable(true);
        dialog.show();
    }

    public String getDefaultDownloadDir(Context context) {
        return CustomPrefreceManager.getInstance(context).getDownloadDir();
    }

    public String getName(String url) {
        String name = url.substring(url.lastIndexOf("/") + 1);
        int index = name.indexOf("?");
        if (index > 0) {
            name = name.substring(0, index);
        }
        if (!TextUtils.isEmpty(name) && name.contains("%")) {
            try {
                name = URLDecoder.decode(name, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return toFileName(name);
    }

    /**
     * Applies the same rules as DownloadItem.toFileName, so names taken from URLs and names passed
     * to setName are cleaned alike.
     */
    private static String toFileName(String name) {
        if (name == null) {
            return null;
        }
        name = name.replace('/', '_').replace('\\', '_');
        if (".".equals(name) || "..".equals(name)) {
            name = name.replace('.', '_');
        }
        return name;
    }

    public synchronized void resumeDownload(DownloadItem downloadItem) {
        Intent intentService = new Intent(mContext, DownLoadService.class);
        intentService.setAction("com.izzld.minibrowser.download.resume");
        intentService.putExtra("key_download_item", downloadItem);
        mContext.startService(intentService);
    }

    public void notifyDownload(DownloadItem downloadItem) {
        Intent intentService = new Intent(mContext, DownLoadService.class);
        intentService.setAction("com.izzld.minibrowser.download.notify");
        intentService.putExtra("key_download_item", downloadItem);
        mContext.startService(intentService);
    }

    public void setDownloadReceiver(DownloadActivity.DownloadReceiver receiver) {
        this.mDownloadReceiver = receiver;
    }

    /**
     * Clearing the singleton makes the next getInstance build a new manager, which reloads
     * unfinished items from the database.
     */
    public void onDestroy() {
        mContext.stopService(new Intent(mContext, DownLoadService.class));
        mInstance = null;
    }

    public DownloadItem getDownloadItem(DownloadItem downloadItem) {
        List<DownloadItem> tmpList = new ArrayList<>();
        tmpList.addAll(mTaskList);
        DownloadItem readyGetItem = null;
        for (DownloadItem tmpItem : mTaskList) {
            if (tmpItem != null && tmpItem.getTag().equals(downloadItem.getTag())) {
                readyGetItem = tmpItem;
                break;
            }
        }
        tmpList.clear();
        return readyGetItem;
    }

    /**
     * Only shown for an Activity that is not finishing; back cannot dismiss it, and the neutral
     * button just closes it.
     */
    public void showReloadDialog(final DownloadItem downloadItem) {
        if (!(mContext instanceof Activity) || ((Activity) mContext).isFinishing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.download_reload_tip));
        builder.setMessage(mContext.getString(R.string.download_reload_msg));
        builder.setCancelable(false);
        builder.setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Finished items are read from the database too, so a matching completed download
                // is also removed before the restart.
                List<DownloadItem> tmpList = new ArrayList<DownloadItem>();
                tmpList.addAll(mTaskList);
                tmpList.addAll(DownloadItemDaoImpl.getInstance().getFinishList());
                DownloadItem readyRemoveItem = null;
                for (DownloadItem tmpItem : tmpList) {
                    if (tmpItem == null || !tmpItem.getTag().equals(downloadItem.getTag())) {
                        continue;
                    }
                    tmpItem.setRunning(false);
                    CustomNotificationManager.getInstance(mContext).removeNotification(tmpItem.getName());
                    // Clearing the list being looped over works only because break follows before
                    // the next iteration.
                    tmpList.clear();
                    // Every row with the same URL or name is deleted, and the local file removed,
                    // before the new item is saved.
                    DownloadItemDaoImpl.getInstance().removeItemByUrlOrName(tmpItem);
                    File file = tmpItem.getLocalFile();
                    if (file != null && file.exists()) {
                        file.delete();
                    }
                    readyRemoveItem = tmpItem;
                    break;
                }
                if (readyRemoveItem != null && !readyRemoveItem.isDownloadOk()) { // 只有下载中的移除
                    mTaskList.remove(readyRemoveItem);
                }
                // addTask already saves with createOrUpdate, so the second create updates that
                // same row; the service then gets the reload action with the new item.
                addTask(downloadItem);
                DownloadItemDaoImpl.getInstance().create(downloadItem);
                Intent intentService = new Intent(mContext, DownLoadService.class);
                intentService.setAction("com.izzld.minibrowser.download.reload");
                intentService.putExtra("key_download_item", downloadItem);
                mContext.startService(intentService);
            }
        });
        builder.setNeutralButton(mContext.getString(R.string.Commons_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    public void installApk(Context context, File file) {
        if (file != null && file.exists()) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.addCategory("android.intent.category.DEFAULT");
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }
}
