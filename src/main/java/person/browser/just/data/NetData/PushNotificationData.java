package person.browser.just.data.NetData;

public class PushNotificationData {
    public String etag;
    public PushNotification PushNotification;


    /**
     * Throws NullPointerException when PushNotification is null, because toString is called on it
     * directly.
     */
    @Override
    public String toString() {
        return "PushNotificationData{" +
                "etag='" + etag + '\'' +
                ", PushNotification=" + PushNotification.toString() +
                '}';
    }
}
