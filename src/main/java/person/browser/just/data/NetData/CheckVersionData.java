/*
 * Serializable holder for a download URL, log text and size string, readable only through getters.
 */
package person.browser.just.data.NetData;

import java.io.Serializable;

public class CheckVersionData implements Serializable {
    private String DownloadUrl;
    private String Logs;
    private String ApkSize;

    public String getDownloadUrl() {
        return DownloadUrl;
    }


    public String getLogs() {
        return Logs;
    }


    public String getSize() {
        return ApkSize;
    }
}
