package person.browser.just.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import person.browser.just.ui.GuideSettingsInterface;

public class SystemUtils {

    /**
     * The activity that opens a bare http URI by default. With no default set this is the system
     * chooser, whose package is "android".
     */
    public static ResolveInfo getDefaultBrowserInfo(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(GuideSettingsInterface.SET_DEFAULT_DATA_URL));
        return context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
    }
}
