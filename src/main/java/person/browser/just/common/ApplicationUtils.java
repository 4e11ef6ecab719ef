package person.browser.just.common;

import android.app.Activity;
import android.content.Intent;

/**
 * Page actions shared by the bookmark and history screens.
 */
public class ApplicationUtils {

    /**
     * Sends "title\nurl" as plain text to any app that takes it; failures are ignored.
     */
    public static void sharePage(Activity activity, String title, String url) {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, title + "\n" + url);
            sendIntent.setType("text/plain");
            activity.startActivity(sendIntent);
        } catch (Exception e) {
        }
    }
}
