/*
 * Wraps a single CheckVersionData under the field name Apk.
 */
package person.browser.just.data.NetData;

public class CheckVersion {
    public CheckVersionData Apk;
}
