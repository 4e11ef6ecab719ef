/*
 * Holds one search suggestion, set once in the constructor: id, title, URL and a style number.
 * Only title and URL have getters, and toString prints all four.
 */
package person.browser.just.data;

public class SuggestionItem {
    private long mId;
    private String mTitle;
    private String mUrl;
    private int mStyle;

    public String getmTitle() {
        return mTitle;
    }

    public String getmUrl() {
        return mUrl;
    }

    @Override
    public String toString() {
        return "SuggestionItem [mId=" + mId + ", mTitle=" + mTitle + ", mUrl="
                + mUrl + ", mStyle=" + mStyle + "]";
    }

    public SuggestionItem(long id, String title, String url, int style) {
        this.mId = id;
        this.mTitle = title;
        this.mUrl = url;
        this.mStyle = style;
    }
}
