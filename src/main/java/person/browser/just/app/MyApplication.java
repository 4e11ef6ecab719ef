package person.browser.just.app;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import person.browser.just.utils.HomePage;
import person.browser.just.utils.MetaData;

/**
 * Application object: keeps the static instance, the shared ORMLite helper, the image loader and
 * the home page from the manifest meta-data.
 */
public class MyApplication extends Application {

    public static MyApplication mApplication;

    private DatabaseHelper mDatabaseHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        mApplication = this;
        mDatabaseHelper = new DatabaseHelper(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        HomePage.init(new MetaData(this));
    }

    public DatabaseHelper getDatabaseHelper() {
        return mDatabaseHelper;
    }
}
