package person.browser.just.common;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import person.browser.just.R;

/**
 * Holds one set of image loader options: a placeholder while loading, for an empty URI and on
 * failure, with memory and disk caching.
 */
public class ImgLoadOption {

    private static ImgLoadOption mInstance;

    private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.homepage_loading_filed)
            .showImageForEmptyUri(R.drawable.homepage_loading_filed)
            .showImageOnFail(R.drawable.homepage_loading_filed)
            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565).build();

    public static ImgLoadOption getInstance() {
        if (mInstance == null) {
            mInstance = new ImgLoadOption();
        }
        return mInstance;
    }

    public DisplayImageOptions getoptions() {
        return mOptions;
    }
}
