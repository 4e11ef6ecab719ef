/*
 * Holds the state of one download notification: a random int id, an icon chosen from the file
 * name's download type, the name, a message, an auto-cancel flag and the Notification object. The
 * Notification starts as null and must be supplied through setNotification. destory() clears the
 * Notification, the message and the name, but keeps the id and the icon.
 */
package person.browser.just.download;

import android.app.Notification;
import android.content.Context;

import java.util.Random;

import person.browser.just.R;

/**
 * 下载通知项
 */
public class NotificationItem {

    /**
     * Null until setNotification is called, and null again after destory().
     */
    private Notification mNotification;

    private int mNotificationId;

    private int mNotificationIconId;

    private String mMessage;

    /**
     * 是否自动取消下载通知
     */
    private boolean isAutoCancel = false;

    private String mName;

    public NotificationItem(Context context, Random random, String name) {
        super();
        
        // Can be any int value, negative values included.
        mNotificationId = random.nextInt(); // 随机数
        mNotification = null;
        mName = name;
        // Types with no icon of their own (OTHER, TXT and UNKNOWN) fall through to the text icon;
        // for example, "song.mp3" gets the music icon and "notes.doc" gets the text icon.
        int downloadType = DownloadUtil.getDownloadType(name);
        /**
         * APK
         */
        if (downloadType == DownloadUtil.DownloadType.APK.getType()) {
            mNotificationIconId = R.drawable.download_icon_apk;
        }
        /*
         * 视频
         */
        else if (downloadType == DownloadUtil.DownloadType.MV.getType()) {
            mNotificationIconId = R.drawable.download_icon_video;
        }
        /*
         * 音乐
         */
        else if (downloadType == DownloadUtil.DownloadType.MUSIC.getType()) {
            mNotificationIconId = R.drawable.download_icon_music;
        }

        /*
         * 图片
         */
        else if (downloadType == DownloadUtil.DownloadType.PIC.getType()) {
            mNotificationIconId = R.drawable.download_icon_picture;
        }

        else {
            mNotificationIconId = R.drawable.download_icon_txt;
        }

    }

    public Notification getNotification() {
        return mNotification;
    }

    public void setNotification(Notification mNotification) {
        this.mNotification = mNotification;
    }

    /**
     * 下载通知项唯一标示
     */
    public int getNotificationId() {
        return mNotificationId;
    }

    public int getNotificationIconId() {
        return mNotificationIconId;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String mMessage) {
        this.mMessage = mMessage;
    }

    public boolean isAutoCancel() {
        return isAutoCancel;
    }

    public void setAutoCancel(boolean isAutoCancel) {
        this.isAutoCancel = isAutoCancel;
    }

    public String getName() {
        return mName;
    }

    /**
     * Once this runs, getName() and getMessage() return null, while the id and icon stay readable.
     */
    public void destory() {
        mNotification = null;
        mMessage = null;
        mName = null;
    }

}
