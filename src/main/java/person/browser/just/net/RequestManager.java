/*
 * Builds request parameter maps from device id, model, channel and app version, all gathered once
 * when the lazily created singleton is built. The basic and active maps are fixed after
 * construction, while click maps are built per call; every payload map holds one entry, "v", set
 * to the JSON of a StaticsPostData. getUrl turns any such map into a query string appended to a
 * target URL. The version lookup is cached in mVersion, so the constructor's two getVersion calls
 * reach the package manager at most once.
 */
package person.browser.just.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import person.browser.just.app.MyApplication;
import person.browser.just.common.GsonUtil;
import person.browser.just.controller.MetaDataManager;
import person.browser.just.data.NetData.StaticsPostData;
import person.browser.just.db.UUIDUtil;

public class RequestManager {
    private static RequestManager mInstance = null;

    private final String DEFAULT_DATE = "1970-01-01";
    private final String V = "v";

    private String mVersion;

    private final String DEVICE_ID = "device_id";
    private final String DEVICE_TYPE = "device_type";
    private final String CHANNEL = "channel";
    private final String VERSION = "version";
    private final String TAG = "tag";
    private final String CONTENT = "content";
    private final String ACTION = "action";

    private Map<String, String> mBasicParams;
    private Map<String, String> mActiveParams;

    /**
     * Template with the shared device, channel and version fields; getClickParams sets its
     * per-call fields on a clone of it, not on the template itself.
     */
    private StaticsPostData mBaseClickPostData;

    private RequestManager() {

        Context context = MyApplication.mApplication;

        mBasicParams = new HashMap<String, String>();
        mActiveParams = new HashMap<String, String>();

        mBasicParams.put(DEVICE_ID, UUIDUtil.getGid());
        mBasicParams.put(DEVICE_TYPE, Build.MODEL);
        mBasicParams.put(CHANNEL, MetaDataManager.getInstance(context).getTdChannel());

        StaticsPostData activePostData = new StaticsPostData();
        activePostData.setDevice_id(UUIDUtil.getGid());
        activePostData.setDevice_type(Build.MODEL);
        activePostData.setChannel(MetaDataManager.getInstance(context).getTdChannel());
        activePostData.setVersion(getVersion(context));
        activePostData.setTag(getActiveTag(context));

        // Serialized only once, so the version and tag in the active map stay as they were when
        // the singleton was built.
        mActiveParams.put(V, GsonUtil.getGson().toJson(activePostData));

        mBaseClickPostData = new StaticsPostData();
        mBaseClickPostData.setDevice_id(UUIDUtil.getGid());
        mBaseClickPostData.setDevice_type(Build.MODEL);
        mBaseClickPostData.setChannel(MetaDataManager.getInstance(context).getTdChannel());
        mBaseClickPostData.setVersion(getVersion(context));
    }

    public static RequestManager getInstance() {
        if (null == mInstance) {
            mInstance = new RequestManager();
        }

        return mInstance;
    }

    /**
     * Returns the field itself, so a caller that changes this map changes it for every later
     * caller.
     */
    public Map<String, String> getBasicParams() {
        return mBasicParams;
    }

    public Map<String, String> getActiveParams() {

        return mActiveParams;
    }

    /**
     * Null and empty arguments are treated alike and leave that field as it is in the clone.
     * Example: getClickParams("home", "", null) sets only the tag and returns a one-entry map
     * {"v": JSON of the data}.
     */
    public Map<String, String> getClickParams(String tag, String content, String action) {

        Map<String, String> params = new HashMap<String, String>();
        StaticsPostData postData = mBaseClickPostData.clone();

        if (!TextUtils.isEmpty(tag)) {
            postData.setTag(tag);
        }

        if (!TextUtils.isEmpty(content)) {
            postData.setContent(content);
        }

        if (!TextUtils.isEmpty(action)) {
            postData.setAction(action);
        }

        params.put(V, GsonUtil.getGson().toJson(postData));

        return params;
    }

    public String getActiveTag(Context context) {
        return MetaDataManager.getInstance(context).getActiveTag();
    }



    /**
     * The first successful lookup caches versionName; if the lookup throws, the exception message,
     * or the text "null" when it has none, is cached instead and returned on every later call.
     */
    public String getVersion(Context context) {
        if (mVersion == null) {
            try {
                PackageManager packageManager = context.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                mVersion = packageInfo.versionName;
            } catch (Exception e) {
                e.printStackTrace();
                mVersion = "" + e.getMessage();
            }
        }

        return mVersion;
    }

    public String getUrl(String aim, Map<String, String> params) {

        if (params == null || params == null)
            return aim;

        Set<String> keySet = params.keySet();
        Iterator<String> iterator = keySet.iterator();
        StringBuffer extUrl = null;
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = params.get(key);
            if (extUrl == null) {
                extUrl = new StringBuffer();
                extUrl.append("?");
            } else {
                extUrl.append("&");
            }
            extUrl.append(key);
            extUrl.append("=");
            try {
                // Empty values skip encoding: a null value is written as the text "null", and an
                // empty one leaves just "key=".
                if (TextUtils.isEmpty(value)) {
                    extUrl.append(value);
                } else {
                    extUrl.append(URLEncoder.encode(value, "utf-8"));
                }
            } catch (UnsupportedEncodingException e) {
                extUrl.append(value);
                e.printStackTrace();
            }
        }

        if (extUrl != null) {
            aim += extUrl.toString();
        }

        return aim;
    }
}
