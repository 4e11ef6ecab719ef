/*
 * Returns a new random UUID as its 36-character hyphenated string.
 */
package person.browser.just.db;

import java.util.UUID;

public class UUIDUtil {

    /**
     * Random ID
     */
    public static String getGid() {
        return UUID.randomUUID().toString();

    }
}
