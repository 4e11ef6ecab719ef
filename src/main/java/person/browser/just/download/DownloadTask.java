/*
 * A Serializable holder for one download request's URL, Content-Disposition value and MIME type;
 * all three are set once in the constructor and read only through the getters.
 */
package person.browser.just.download;

import java.io.Serializable;

public class DownloadTask implements Serializable {

    private String url, contentDisposition, mimetype;

    public DownloadTask(String url, String contentDisposition, String mimetype) {
        this.url = url;
        this.contentDisposition = contentDisposition;
        this.mimetype = mimetype;
    }

    public String getUrl() {
        return url;
    }


    public String getContentDisposition() {
        return contentDisposition;
    }

    public String getMimetype() {
        return mimetype;
    }

}
