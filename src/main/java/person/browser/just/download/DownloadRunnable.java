/*
 * Downloads one DownloadItem's URL into a file in the item's directory on a worker thread, and
 * resumes from the bytes already on disk when a file size is stored. run() first makes the stored
 * byte count agree with the file on disk. It then opens an HTTP connection that carries the URL's
 * cookies and, when the size is known, a Range header, seeks a RandomAccessFile to the resume
 * offset and copies the stream in 4096-byte chunks. Progress, success, pause, cancel and failure
 * are each reported by starting DownLoadService with an action Intent that carries the item. The
 * loop stops at the end of the stream, on pause, or when this runnable's flag or the item's
 * running flag is cleared.
 */
package person.browser.just.download;

import android.content.Context;
import android.content.Intent;
import android.webkit.CookieManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import person.browser.just.R;

/**
 * 文件下载的Runable实现
 */
public class DownloadRunnable implements Runnable {

    /**
     * Used to read the error string and to start DownLoadService for every status report.
     */
    private Context mContext;

    /**
     * Shared with other threads: the copy loop reads its pause and running flags before each
     * chunk, so changing them from outside ends the transfer.
     */
    private DownloadItem mDownloadItem;

    /**
     * Cookies for the URL, read once from the WebView CookieManager at construction, so cookies
     * set later are not sent.
     */
    private String mCookies;

    private final int BUFFER_SIZE = 4096;

    private String mUrl;

    private String mName;

    /**
     * A null directory makes run() fail at once with the storage-unavailable message and open no
     * connection.
     */
    private File mFileDir;

    private String mSdCardErrorSdUnavailable;

    /**
     * Local stop flag; isRunning() also requires the item's own flag, so clearing either one stops
     * the loop.
     */
    private boolean isRunning = true;

    /**
     * Marks the item running before any thread runs this, so isRunning() is true when run()
     * begins.
     */
    DownloadRunnable(final Context context, final DownloadItem downloadItem) {
        mContext = context;
        mDownloadItem = downloadItem;
        mDownloadItem.setRunning(true);
        mUrl = downloadItem.getUrl();
        mName = downloadItem.getName();
        mFileDir = downloadItem.getFileDir();
        mCookies = CookieManager.getInstance().getCookie(mUrl);
        mSdCardErrorSdUnavailable = mContext.getResources().getString(
                R.string.Commons_SDCardErrorSDUnavailable);
    }

    @Override
    public void run() {

        if (mFileDir == null) {
            onDownloadFail(mSdCardErrorSdUnavailable);
        } else {
            if (isRunning()) {

                HttpURLConnection httpConnection = null;
                BufferedInputStream bis = null;
                RandomAccessFile accessFile = null;
                File saveFile = new File(mFileDir, mName);
                // A negative stored size means the size is unknown and no Range header will be
                // sent, so any partial file is discarded and counting restarts at zero.
                if (mDownloadItem.getFileSize() < 0 ) {
                	if(saveFile.length() > 0 ) {
                			saveFile.delete();
                			mDownloadItem.setDownloaded(0);
                	}
              
                } else {
                	// Example: with 5000 bytes recorded but a 3000-byte file, the file is deleted,
                	// the count reset and the size set to -1 so no Range header is sent. If the
                	// file is longer than recorded, the count is raised to the file length and the
                	// download resumes after those bytes.
                	if(saveFile.length() < mDownloadItem.getDownloaded()) {
                	    saveFile.delete();
                	    mDownloadItem.setDownloaded(0);

                        mDownloadItem.setFileSize(-1); 
                        
                    }
                    else if(saveFile.length() > mDownloadItem.getDownloaded())
                        mDownloadItem.setDownloaded(saveFile.length());
                }
              
                
                try {
                    URL url = new URL(mUrl);
                    httpConnection = (HttpURLConnection) url.openConnection();

                    // Request the raw, uncompressed stream so that the bytes
                    // written with RandomAccessFile match the counted offsets.
                    httpConnection.setRequestProperty("Accept-Encoding",
                            "identity");
                    httpConnection.setRequestProperty("cookie", mCookies);
                    // Range is sent only when a size is stored; downloaded 1000 and size 5000 give
                    // "bytes=1000-5000".
                    if (mDownloadItem.getFileSize() >= 0) {
                        httpConnection.setRequestProperty("Range", "bytes="
                                + mDownloadItem.getDownloaded() + "-"
                                + mDownloadItem.getFileSize());
                        
                    }
                   
                    // start download
                    InputStream in = httpConnection.getInputStream();
                    // A server that ignores the Range header answers 200 with the whole body, so
                    // the file is written again from its start.
                    if (httpConnection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                        mDownloadItem.setDownloaded(0);
                    }
                    // Mode "rwd" writes file content to storage synchronously on each write; the
                    // seek puts new bytes at the resume offset, which is 0 after a full 200
                    // response.
                    accessFile = new RandomAccessFile(saveFile, "rwd");
                    accessFile.seek(mDownloadItem.getDownloaded());
                    // The Content-Length is stored only when no positive size is stored; it is -1
                    // when the server sends none, and then the size check below cannot pass.
                    int fileSize = httpConnection.getContentLength();
                    if (mDownloadItem.getFileSize() <= 0) {
                        mDownloadItem.setFileSize(fileSize);
                        DownloadItemDaoImpl.getInstance().update(mDownloadItem);
                    }

                    bis = new BufferedInputStream(in);
                    byte buffer[] = new byte[BUFFER_SIZE];
                    int size = 0;
                    // The running total is copied into the item after every write, so other
                    // threads reading the item see the current progress.
                    long downloaded = mDownloadItem.getDownloaded();
                    long start = System.currentTimeMillis();

                    // The stop conditions are tested before each read, so a pause or stop takes
                    // effect once the chunk already read has been written.
                    while (isRunning() && !mDownloadItem.isPause()
                            && (size = bis.read(buffer)) != -1) {
                        accessFile.write(buffer, 0, size);
                        downloaded += size;
                        mDownloadItem.setDownloaded(downloaded);

                        // Throttles progress Intents to at most one every 500 ms, however small
                        // the chunks are.
                        if (System.currentTimeMillis() - start > 500) {
                            start = System.currentTimeMillis();
                            onDownloadUpdate();
                        }
                    }

                    // save state to db when exit
                    DownloadItemDaoImpl.getInstance().update(mDownloadItem);

                    // Finished when the count reaches a known positive size; the isDownloadOk
                    // check keeps a finished item from being reported as a success a second time.
                    if (mDownloadItem.getDownloaded() >= mDownloadItem
                            .getFileSize() && mDownloadItem.getFileSize() > 0) {
                        /*
                         * the downloaded size has reached the file size
                         */
                        if (!mDownloadItem.isDownloadOk()) {
                            onDownloadSuccess();
                        }
               
                    } else {
                    	 // Still running here means the loop ended either on pause or at the end
                    	 // of the stream.
                    	 if (isRunning()) {
                             if (mDownloadItem.isPause()) {
                            	 onDownloadPause();
                             } else {
                            	 
                                 // With an unknown size, the end of the stream counts as success
                                 // only when at least one byte was counted and the count equals
                                 // the file length.
                                 if (mDownloadItem.getDownloaded() > 0
                                     && mDownloadItem.getDownloaded() == saveFile
                                     .length() && mDownloadItem.getFileSize() < 0) {
                                            onDownloadSuccess();
                                   }
                             }
                        } else {
                            // Cancel is reported only when the item's flag was cleared; if only
                            // this runnable's flag was cleared, nothing is sent.
                            if (!mDownloadItem.isRunning())
                                onDownloadCancel();
                     
                        }

                    }

                } catch (MalformedURLException e) {
                    onDownloadFail(e.getMessage());
       
                } catch (IOException e) {
                    onDownloadFail(e.getMessage());
            
                } finally {
                    // Streams are closed and close errors are swallowed, so the connection below
                    // is still disconnected.
                    if (bis != null) {
                        try {
                            bis.close();
                        } catch (IOException e) {
                        }
                    }

                    if (accessFile != null) {
                        try {
                            accessFile.close();
                        } catch (IOException e) {

                        }
                    }

                    if (httpConnection != null) {
                        httpConnection.disconnect();
                    }

                }
            }
        }
    }

    /**
     * Stops this runnable, saves the item, marks it paused with the error text, and sends it to
     * DownLoadService under the failure action.
     */
    private void onDownloadFail(String error) {
        setRunning(false);
        DownloadItemDaoImpl.getInstance().update(mDownloadItem);
        mDownloadItem.setPause(true);
        mDownloadItem.setErrorMessage(error);
        Intent intent = new Intent(mContext, DownLoadService.class);
        intent.setAction("com.izzld.minibrowser.download.failed");
        intent.putExtra("key_download_item", mDownloadItem);
        mContext.startService(intent);
    }

    /**
     * Every report uses startService with the item as an extra; the service tells the events apart
     * only by the Intent action.
     */
    private void onDownloadUpdate() {
        Intent intent = new Intent(mContext, DownLoadService.class);
        intent.setAction("com.izzld.minibrowser.download.update");
        intent.putExtra("key_download_item", mDownloadItem);
        mContext.startService(intent);
    }

    private void onDownloadSuccess() {
        Intent intent = new Intent(mContext, DownLoadService.class);
        intent.setAction("com.izzld.minibrowser.download.success");
        intent.putExtra("key_download_item", mDownloadItem);
        mContext.startService(intent);
    }

    private void onDownloadPause() {
        Intent intent = new Intent(mContext, DownLoadService.class);
        intent.setAction("com.izzld.minibrowser.download.pause");
        intent.putExtra("key_download_item", mDownloadItem);
        mContext.startService(intent);
    }

    private void onDownloadCancel() {
        Intent intent = new Intent(mContext, DownLoadService.class);
        intent.setAction("com.izzld.minibrowser.download.cancel");
        intent.putExtra("key_download_item", mDownloadItem);
        mContext.startService(intent);
    }

    /**
     * notify() must be called while holding this object's monitor, which the synchronized block
     * provides; it wakes one thread waiting on this runnable.
     */
    public void notifyDownload() {
        synchronized (this) {
            notify();
        }
    }

    /**
     * True only while both this runnable's flag and the item's running flag are set.
     */
    public boolean isRunning() {
        return (isRunning && mDownloadItem.isRunning());
    }

    public void setRunning(boolean isRunning) {
        this.isRunning = isRunning;
    }

}
