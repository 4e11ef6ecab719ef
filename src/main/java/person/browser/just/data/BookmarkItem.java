/*
 * Holds one bookmark entry for display: title, URL, date string, an integer state and a selection
 * flag, with toString for logging.
 */
package person.browser.just.data;

public class BookmarkItem {
    private String mTitle;
    private String mUrl;
    private String mDate;
    /**
     * Selection flag. It is the only field with a setter; the constructor fixes the rest.
     */
    private boolean isChecked = false;
    private int state = 0;
    // 是否添加过
    private boolean isAdded = false;


    public BookmarkItem(String mTitle, String mUrl, String mDate, boolean isChecked, int state) {
        this.mTitle = mTitle;
        this.mUrl = mUrl;
        this.mDate = mDate;
        this.isChecked = isChecked;
        this.state = state;
    }

    public String getmTitle() {
        return mTitle;
    }

    public String getmUrl() {
        return mUrl;
    }

    public String getmDate() {
        return mDate;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean checked) {
        isChecked = checked;
    }


    @Override
    public String toString() {
        return "BookmarkItem{" +
                "mTitle='" + mTitle + '\'' +
                ", mUrl='" + mUrl + '\'' +
                ", mDate='" + mDate + '\'' +
                ", isChecked=" + isChecked +
                ", state=" + state +
                ", isAdded=" + isAdded +
                '}';
    }
}
