package person.browser.just.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class LayoutInflaterUtils {

    /**
     * Inflates without a parent; the caller adds the view.
     */
    public static View inflateView(Context context, int resource) {
        return LayoutInflater.from(context).inflate(resource, null);
    }
}
