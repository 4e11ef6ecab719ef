/*
 * Pairs an etag with one PushNotification. toString nests the notification's own toString output.
 */
package person.browser.just.data.NetData;

public class PushNotificationData {
    public String etag;
    public PushNotification PushNotification;


    /**
     * A missing PushNotification shows as "null".
     */
    @Override
    public String toString() {
        return "PushNotificationData{" +
                "etag='" + etag + '\'' +
                ", PushNotification=" + PushNotification +
                '}';
    }
}
