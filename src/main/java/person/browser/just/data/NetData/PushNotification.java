/*
 * Holds one push notification's icon URL, headline, text, skip URL, interval, action and
 * exhibitation value. All of them are exposed only through getters.
 */
package person.browser.just.data.NetData;

public class PushNotification {
    private String IconUrl;
    private String HeadLine;
    private String Text;
    private String SkipUrl;
    /**
     * This is a boxed Long, so getIntervalTime can return null. Unboxing that null into a long
     * would throw NullPointerException.
     */
    private Long IntervalTime;
    private String Action;
    private String Exhibitation;

    public String getIconUrl() {
        return IconUrl;
    }

    public String getHeadLine() {
        return HeadLine;
    }

    public String getText() {
        return Text;
    }

    public String getSkipUrl() {
        return SkipUrl;
    }

    public Long getIntervalTime() {
        return IntervalTime;
    }

    public String getAction() {
        return Action;
    }

    public String getExhibitation() {
        return Exhibitation;
    }

    @Override
    public String toString() {
        return "PushNotification{" +
                "IconUrl='" + IconUrl + '\'' +
                ", HeadLine='" + HeadLine + '\'' +
                ", Text='" + Text + '\'' +
                ", SkipUrl='" + SkipUrl + '\'' +
                ", IntervalTime=" + IntervalTime +
                ", Action='" + Action + '\'' +
                ", Exhibitation='" + Exhibitation + '\'' +
                '}';
    }
}
