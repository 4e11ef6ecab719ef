/*
 * Starts the app's launcher activity under Robolectric and saves a picture of its window: the
 * package manager resolves the MAIN/LAUNCHER intent, an optional url system property turns it into
 * a VIEW intent aimed at the same class, and the activity is set up with the main looper idled.
 * The decor view is then drawn into an ARGB bitmap and written as target/start.png.
 */
package person.browser.just;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way a launcher does, with Robolectric as the Android host, and writes a PNG
 * of its window. Not a test: run it with
 * {@code mvn test -Dtest=StartApp [-Durl=https://example.com]} (a url is passed as VIEW data).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        String url = System.getProperty("url");
        // A missing or empty url keeps the launcher intent; otherwise the VIEW intent still has to
        // be pinned to the resolved class by setClassName.
        Intent intent = url == null || url.isEmpty() ? launcher
                : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setClassName(app, info.activityInfo.name);
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so setup and idle must run before it.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + info.activityInfo.name + "; window saved to " + png);
    }
}
