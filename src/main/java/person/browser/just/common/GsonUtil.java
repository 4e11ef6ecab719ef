package person.browser.just.common;

import com.google.gson.Gson;

/**
 * One shared Gson with default settings.
 */
public class GsonUtil {

    private static Gson mGson = new Gson();

    public static Gson getGson() {
        return mGson;
    }
}
