/*
 * Mutable set of statistics fields, filled through setters; the class has no getters. clone gives
 * a separate object, so a caller can change one copy's fields without touching the other.
 */
package person.browser.just.data.NetData;

/**
 * Statistics payload serialised by Gson; field names are the JSON keys.
 */
public class StaticsPostData implements Cloneable {
    private String device_id;
    private String device_type;
    private String channel;
    private String version;
    private String tag;
    private String content;
    private String action;

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * A shallow copy; the fields are all strings.
     */
    @Override
    public StaticsPostData clone() {
        // Object.clone succeeds here because the class implements Cloneable, so the catch cannot
        // run. It rethrows as an AssertionError to keep the checked exception out of the
        // signature.
        try {
            return (StaticsPostData) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
