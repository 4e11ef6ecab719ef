/*
 * Describes one download both as an ORMLite table row and as a Serializable object that can be put
 * into Intent extras. Annotated fields are persisted, while the error message, status, running and
 * pause flags and cookies live only in memory. The URL constructor derives the name, directory,
 * creation time and cookies. Progress is kept in downloaded and fileSize, where a fileSize of -1
 * means the size is unknown, and reset returns an item to that state.
 */
package person.browser.just.download;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import person.browser.just.db.UUIDUtil;

@DatabaseTable(tableName = DownloadItem.TABLE_NAME)
public class DownloadItem implements Cloneable, Serializable {

    public static final String TABLE_NAME = "T_DownloadItem";

    public static final String ID = "id";

    public static final String URL = "url";

    public static final String NAME = "name";

    public static final String DOWNLOADOK = "downloadOk";

    public static final String IS_SELF_UPDATE = "isSelfUpdate";

    public static final String FINISH_DATE = "finish_date";

    public static final String CREATE_DATE = "create_date";

    /**
     * Each new instance gets a fresh id when it is constructed; rows that ORMLite loads through
     * the no-arg constructor have the stored id written over it.
     */
    @DatabaseField(columnName = ID, id = true)
    private String id = UUIDUtil.getGid();

    @DatabaseField(columnName = URL)
    private String url;

    @DatabaseField(columnName = NAME)
    private String name;

    @DatabaseField(columnName = "dir")
    private String dir;

    @DatabaseField(columnName = "downloaded")
    private long downloaded;

    /**
     * -1 marks an unknown size; DownloadManager treats any negative value as a size that was never
     * saved when it checks partial files at startup.
     */
    @DatabaseField(columnName = "fileSize")
    private long fileSize = -1;

    /**
     * False until the download completes; the DAO separates in-progress and finished lists on this
     * column.
     */
    @DatabaseField(columnName = DOWNLOADOK)
    private boolean downloadOk = DownloadFlag.FAIL.getFlag();

    @DatabaseField(columnName = CREATE_DATE)
    private long createDate = 0;

    @DatabaseField(columnName = FINISH_DATE)
    private long finishDate = 0;

    @DatabaseField(columnName = "mimetype", defaultValue = "")
    private String mimeType;

    private String mErrorMessage;

    private int status = Status.CANCEL.getStatus();

    private boolean isRunning = true;

    private boolean isPause = false;

    private String cookies;

    @DatabaseField(columnName = "isSelfUpdate", defaultValue = "false")
    private boolean isSelfUpdate;

    /**
     * ORMLite needs a no-argument constructor to build the objects for rows it reads.
     */
    DownloadItem() {

    }

    DownloadItem(Context context, String url) {
        this.url = url;
        this.name = DownloadManager.getInstance(context).getName(url);
        this.dir = DownloadManager.getInstance(context).getDefaultDownloadDir(context);
        this.createDate = System.currentTimeMillis();
        // Cookies are captured once, for the URL as it stands when the item is made.
        cookies = CookieManager.getInstance().getCookie(url);
    }

    public File getFileDir() {
        return TextUtils.isEmpty(dir) ? null : new File(dir);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    /**
     * Decoding runs before toFileName so that an encoded slash is also replaced: 'a%2Fb.txt'
     * decodes to 'a/b.txt' and is stored as 'a_b.txt'. Names without '%' skip decoding, and if the
     * encoding exception is thrown the raw name is kept.
     */
    public void setName(String name) {
        if (!TextUtils.isEmpty(name) && name.contains("%")) {
            try {
                name = URLDecoder.decode(name, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        this.name = toFileName(name);

    }

    /**
     * Keeps the name to one path segment: both kinds of slash become '_', and a name that is
     * exactly '.' or '..' becomes '_' or '__'. Other dots stay, so 'a.b' is unchanged; null comes
     * back as null.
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

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public long getDownloaded() {
        return downloaded;
    }

    public void setDownloaded(long downloaded) {
        this.downloaded = downloaded;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public boolean isDownloadOk() {
        return downloadOk;
    }

    public void setDownloadOk(boolean downloadOk) {
        this.downloadOk = downloadOk;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getFinishDate() {
        return finishDate;
    }

    public void setFinishDate(long finishDate) {
        this.finishDate = finishDate;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getId() {
        return id;
    }

    public boolean isRunning() {
        return isRunning;
    }

    public void setRunning(boolean running) {
        isRunning = running;
    }

    public boolean isPause() {
        return isPause;
    }

    public void setPause(boolean pause) {
        isPause = pause;
    }

    public String getCookies() {
        return cookies;
    }

    public void setCookies(String cookies) {
        this.cookies = cookies;
    }

    /**
     * Only the progress fields go back to their starting values; id, url, name, dir and dates are
     * kept, so the same row can be restarted.
     */
    public void reset() {
        downloaded = 0;
        fileSize = -1;
        downloadOk = DownloadFlag.FAIL.getFlag();
    }

    /**
     * Reports that a positive size has been recorded, not that bytes are moving: it stays true
     * after completion and is false for both -1 and 0.
     */
    public boolean isDownloading() {
        return getFileSize() > 0;
    }

    @Override
    public DownloadItem clone() throws CloneNotSupportedException {
        DownloadItem item = (DownloadItem) super.clone();
        item.setRunning(true);
        return item;
    }

    /**
     * DownloadManager matches tasks by this tag, so two items with the same file name count as one
     * task.
     */
    public String getTag() {
        return this.name;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.mErrorMessage = errorMessage;
    }

    public boolean isSelfUpdate() {
        return isSelfUpdate;
    }

    public void setSelfUpdate(boolean selfUpdate) {
        isSelfUpdate = selfUpdate;
    }

    public File getLocalFile() {
        return dir == null ? null : new File(dir, name);
    }

    @Override
    public String toString() {
        return "DownloadItem{" +
                "id='" + id + '\'' +
                ", url='" + url + '\'' +
                ", name='" + name + '\'' +
                ", dir='" + dir + '\'' +
                ", downloaded=" + downloaded +
                ", fileSize=" + fileSize +
                ", downloadOk=" + downloadOk +
                ", finishDate=" + finishDate +
                ", mimeType='" + mimeType + '\'' +
                ", mErrorMessage='" + mErrorMessage + '\'' +
                ", status=" + status +
                ", isRunning=" + isRunning +
                ", isPause=" + isPause +
                '}';
    }

    public enum Status {
        CHOOSED(1), CANCEL(2);

        Status(int status) {
            this.status = status;
        }

        int status;

        public int getStatus() {
            return status;
        }
    }

    /**
     * SUCCESS and FAIL are the true and false values stored in downloadOk.
     */
    public enum DownloadFlag {
        SUCCESS(true), FAIL(false);

        DownloadFlag(boolean isOk) {
            this.isOk = isOk;
        }

        boolean isOk;

        public boolean getFlag() {
            return isOk;
        }
    }
}
