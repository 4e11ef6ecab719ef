/*
 * Keeps one status-bar notification per download name and rewrites it as the download starts,
 * pauses, fails, resumes and completes. Callers pass only the name. Active items live in a
 * name-keyed map. finishNotification moves a completed item's notification id into a second cache
 * map, so removeNotification can still cancel it afterwards. Every state change sets a message on
 * the item and goes through updateNotification, which rebuilds the whole notification from a
 * custom RemoteViews layout and posts it under the item's fixed id. One lazily created shared
 * instance holds both maps, so all callers see the same state.
 */
package person.browser.just.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import java.util.HashMap;
import java.util.Random;

import person.browser.just.R;

public class CustomNotificationManager {
    /**
     * Downloads still in progress, keyed by name; a second create under the same name replaces the
     * earlier item in the map.
     */
    private HashMap<String, NotificationItem> mNotificationItemMap;
    /**
     * Notification ids of finished downloads, kept after the item leaves the active map so a later
     * remove can still cancel them.
     */
    private HashMap<String, Integer> mCacheNotificationIdMap;
    private NotificationManager mNotificationManager;
    private Context mContext;
    private Random mRandom;
    private static CustomNotificationManager mInstance;

    private CustomNotificationManager(Context context) {
        mContext = context;
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationItemMap = new HashMap<>();
        mCacheNotificationIdMap = new HashMap<>();
        mRandom = new Random();
    }

    /**
     * The first call's context is kept for the life of the instance; later calls return the same
     * instance and ignore their argument.
     */
    public static CustomNotificationManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CustomNotificationManager(context);
        }
        return mInstance;
    }

    public void createNotification(String name) {
        String message = mContext.getString(R.string.DownloadNotification_DownloadStart);
        // Each new item is handed the shared Random.
        NotificationItem notificationItem = new NotificationItem(mContext, mRandom, name);
        notificationItem.setMessage(message);
        mNotificationItemMap.put(name, notificationItem);
        updateNotification(notificationItem);
    }

    /**
     * Names with no active item, including finished ones, are ignored; exceptionNotification
     * behaves the same way.
     */
    public void pauseNotification(String name) {
        NotificationItem notificationItem = mNotificationItemMap.get(name);
        if (notificationItem != null) {
            String message = mContext.getString(R.string.DownloadNotification_Dowload_pause);
            notificationItem.setMessage(message);
            updateNotification(notificationItem);
        }
    }

    /**
     * Unlike pause, an unknown name is not ignored: a fresh item and notification are created, so
     * a resume for a name with no active item still shows a notification.
     */
    public void resumeNotification(String name) {
        NotificationItem notificationItem = mNotificationItemMap.get(name);
        if (notificationItem != null) {
            String message = mContext.getString(R.string.DownloadNotification_DownloadStart);
            notificationItem.setMessage(message);
            updateNotification(notificationItem);
        } else {
            createNotification(name);
        }
    }

    public void exceptionNotification(String name) {
        NotificationItem notificationItem = mNotificationItemMap.get(name);
        if (notificationItem != null) {
            String message = mContext.getString(R.string.DownloadNotification_Dowload_retry);
            notificationItem.setMessage(message);
            updateNotification(notificationItem);
        }
    }

    public void finishNotification(String name) {
        // Removing before updating means later pause or failure calls no longer find this item,
        // and a resume would start a new one; only its id survives, in the cache.
        NotificationItem notificationItem = mNotificationItemMap.remove(name);
        if (notificationItem != null) {
            mCacheNotificationIdMap.put(name, notificationItem.getNotificationId());
            String message = mContext.getString(R.string.DownloadNotification_DownloadComplete);
            notificationItem.setMessage(message);
            // Auto-cancel lets a tap dismiss the completed notification.
            notificationItem.setAutoCancel(true);
            updateNotification(notificationItem);
        }
    }

    /**
     * Null or empty names do nothing. An active item's notification is cancelled but the item
     * stays in the map. A cached id is cancelled and dropped, so a second call for a finished name
     * does nothing.
     */
    public void removeNotification(String name) {
        if (!TextUtils.isEmpty(name)) {
            NotificationItem notificationItem = mNotificationItemMap.get(name);
            if (notificationItem != null) {
                int notificationId = notificationItem.getNotificationId();
                mNotificationManager.cancel(notificationId);
            } else {
                if (mCacheNotificationIdMap.containsKey(name)) {
                    int notificationId = mCacheNotificationIdMap.remove(name);
                    mNotificationManager.cancel(notificationId);
                }
            }
        }
    }

    private void updateNotification(NotificationItem notificationItem) {
        Notification notification = notificationItem.getNotification();
        String message = notificationItem.getMessage();
        int notificationId = notificationItem.getNotificationId();
        int notificationIconId = notificationItem.getNotificationIconId();
        String name = notificationItem.getName();
        boolean isAutoCancel = notificationItem.isAutoCancel();
        // Once the item has been posted, its old notification is cancelled before the new one is
        // built; the first post skips this.
        if (notification != null) {
            mNotificationManager.cancel(notificationId);
        }
        Intent notificationIntent = new Intent(DownloadConst.ACTION_DOWNLOAD_NOTIFICATION_INTENT);
        // The request code is the current time in whole seconds, e.g. 12,345 ms gives 12. The
        // intent has no extras, so tapping any notification delivers the same broadcast.
        int id = (int) (System.currentTimeMillis() / 1000);

        PendingIntent contentIntent = PendingIntent.getBroadcast(mContext, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        //创建通知构建者
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);
        mBuilder.setContentIntent(contentIntent);//设置点击事件
        mBuilder.setTicker(message);//设置显示在Android系统上方状态栏的提示信息
        mBuilder.setWhen(System.currentTimeMillis());//设置系统弹出时间，默认是当前系统时间
        mBuilder.setSmallIcon(notificationIconId);//**设置小图标，必须
        //获取RemoteView，因为是使用了自定义的Notification，所以要拿到RemoteView
        RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.layout_remoteviews);
        //设置大图标ImageView
        remoteViews.setImageViewResource(R.id.content_icon, notificationIconId);
        //设置标题，id为content_title，下同。
        remoteViews.setTextViewText(R.id.content_title, name);
        //设置内容
        remoteViews.setTextViewText(R.id.content_text, message);
        //设置时间
        remoteViews.setTextViewText(R.id.content_time, DownloadUtil.getCurrentTime());
        //设置自定义的Notification内容
        mBuilder.setContent(remoteViews);
        //点击通知后Notification是否自动关闭
        if (isAutoCancel) {
            mBuilder.setAutoCancel(true);
        }
        //创建通知提示
        notification = mBuilder.build();
        // The item keeps the built notification, which is what makes the next update cancel it
        // before reposting.
        notificationItem.setNotification(notification);
        if (isAutoCancel) {
            notificationItem.destory();
        }
        // The id stays the item's own across updates, so each post replaces that download's
        // previous notification.
        mNotificationManager.notify(notificationId, notification);
    }


}
