/*
 * Collects the intent actions, handler message codes and intent extra keys shared by
 * DownLoadService and the notification code.
 */
package person.browser.just.download;

public class DownloadConst {
    /**
     * Used both as the content intent of every download notification and as the filter of the
     * service's receiver.
     */
    public static final String ACTION_DOWNLOAD_NOTIFICATION_INTENT = "com.izzld.minibrowser.notification.intent";
    public static final String ACTION_INSTALL_APK = "com.izzld.minibrowser.install_apk";
    public static final String ACTION_DOWNLOAD_ADD_TASK = "com.izzld.minibrowser.download.start";
    public static final String ACTION_DOWNLOAD_START = "com.izzld.minibrowser.download.start";
    public static final String ACTION_DOWNLOAD_UPDATE = "com.izzld.minibrowser.download.update";
    public static final String ACTION_DOWNLOAD_SUCCESS = "com.izzld.minibrowser.download.success";
    public static final String ACTION_DOWNLOAD_PAUSE = "com.izzld.minibrowser.download.pause";
    public static final String ACTION_DOWNLOAD_RESUME = "com.izzld.minibrowser.download.resume";
    public static final String ACTION_DOWNLOAD_FAILED = "com.izzld.minibrowser.download.failed";
    public static final String ACTION_DOWNLOAD_CANCEL = "com.izzld.minibrowser.download.cancel";
    public static final String ACTION_DOWNLOAD_RELOAD = "com.izzld.minibrowser.download.reload";
    public static final String ACTION_DOWNLOAD_EXCEPTION_RELOAD = "com.izzld.minibrowser.download.exception_reload";
    public static final String ACTION_SELF_UPDATE = "com.izzld.minibrowser.self_update";
    public static final String ACTION_DOWNLOAD_NOTIFY = "com.izzld.minibrowser.download.notify";

    /**
     * Values of Message.what for the service's handler; each one selects a notification change.
     */
    public static final int DOWNLOAD_START = 0;
    public static final int DOWNLOAD_UPDATE = 1;
    public static final int DOWNLOAD_SUCCESS = 2;
    public static final int DOWNLOAD_FAILED = 3;
    public static final int DOWNLOAD_PAUSE = 4;
    public static final int DOWNLOAD_RESUME = 5;

    /**
     * Intent extra keys: KEY_DOWNLOAD_ITEM holds a serialized DownloadItem, KEY_DOWNLOAD_ADD_TASK
     * a serialized DownloadTask, KEY_INSTALL_APK a file path and KEY_SELF_UPDATE a URL.
     */
    public static final String KEY_DOWNLOAD_ITEM = "key_download_item";
    public static final String KEY_DOWNLOAD_ADD_TASK = "key_download_add_task";
    public static final String KEY_INSTALL_APK = "key_install_apk";
    public static final String KEY_SELF_UPDATE = "key_self_update";
}
