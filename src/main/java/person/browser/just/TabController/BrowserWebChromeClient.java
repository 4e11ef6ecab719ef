/*
 * Puts web page fullscreen views (such as a playing video) over the activity window and restores
 * the window when they end. It also passes page progress, icon and title events to every observer
 * in the UIManager's list, and opens a picker for image file uploads. onShowCustomView saves the
 * system UI flags and the requested orientation, and onHideCustomView restores them. mCustomView
 * is non-null only while a fullscreen view is attached. The picker offers a camera capture whose
 * target path is stored on MainActivity before the chooser starts.
 */
package person.browser.just.TabController;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.io.File;

import person.browser.just.R;
import person.browser.just.controller.UIManager;
import person.browser.just.ui.MainActivity;

public class BrowserWebChromeClient extends WebChromeClient{


    /**
     * -1 equals ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, so a hide with no earlier show
     * requests an unspecified orientation.
     */
    private int mOriginalOrientation = -1;
    /**
     * Decor view flags captured on show and written back on hide.
     */
    private int mOriginalSystemUiVisibility;
    /**
     * Non-null only between a show and the next hide; it is the guard against adding a second
     * fullscreen view.
     */
    private View mCustomView;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    private UIManager mUiManager;

    public BrowserWebChromeClient(UIManager uiManager) {
        mUiManager=uiManager;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Brightness and the play-video view change before the re-entry check, so they change even
        // when the call only hides the current view.
        mUiManager.getMain().setScreenLightness(true);
        MainActivity.INSTANCE.mPlayVideo.setVisibility(View.VISIBLE);
        // If a custom view is already shown, this call only hides it and returns. The incoming
        // view is not added, and its callback is told so.
        if (mCustomView != null) {
            onHideCustomView();
            callback.onCustomViewHidden();
            return;
        }
        mCustomView = view;

        // The current window state is saved before the fullscreen flags and landscape orientation
        // below overwrite it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mOriginalSystemUiVisibility = mUiManager.getMain().getWindow().getDecorView()
                    .getSystemUiVisibility();
        }
        mOriginalOrientation = mUiManager.getMain().getRequestedOrientation();
        // Kept so onHideCustomView can tell the page that fullscreen ended.
        mCustomViewCallback = callback;

        // The view goes straight onto the window's decor view, filling it, so it covers every
        // activity layout including the toolbar.
        FrameLayout decor = (FrameLayout) mUiManager.getMain().getWindow().getDecorView();
        decor.addView(mCustomView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Layout-stable and hide-navigation flags together give an edge-to-edge fullscreen
            // view; without IMMERSIVE_STICKY, a touch can bring the bars back.
            mUiManager.getMain().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN); // hide status bar
        }
        // Landscape is forced whatever orientation the device had; the saved mOriginalOrientation
        // undoes this on hide.
        mUiManager.getMain().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onHideCustomView() {
        mUiManager.getMain().setScreenLightness(false);
        MainActivity.INSTANCE.mPlayVideo.setVisibility(View.GONE);
        FrameLayout decor = (FrameLayout) mUiManager.getMain().getWindow().getDecorView();
        // The null checks let hide run when nothing is shown; only the flag and orientation
        // restore run then.
        if (decor != null && mCustomView != null) {
            decor.removeView(mCustomView);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mUiManager.getMain().getWindow().getDecorView()
                    .setSystemUiVisibility(mOriginalSystemUiVisibility);
        }
        mUiManager.getMain().setRequestedOrientation(mOriginalOrientation);

        // The callback is cleared after use, so the page is told at most once for each show.
        if (mCustomViewCallback != null) {
            mCustomViewCallback.onCustomViewHidden();
            mCustomViewCallback = null;
        }
        mCustomView = null;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Each non-null observer gets the event in list order. The cast means this client must
        // only be set on BrowserWebView instances, or it throws ClassCastException.
        for(TabObserve observe:mUiManager.getObserveList()){
            if(observe!=null) {
                observe.onLoadProgressChanged((BrowserWebView) view, newProgress);
            }
        }
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        for(TabObserve observe: mUiManager.getObserveList()){
            if(observe!=null) {
                observe.onReceivedIcon((BrowserWebView) view, icon);
            }
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        for(TabObserve observe: mUiManager.getObserveList()){
            if(observe!=null) {
                observe.onReceiveTitle((BrowserWebView) view, title);
            }
        }
        // Observers see the title before the base class handles it.
        super.onReceivedTitle(view, title);
    }


    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        // While an earlier upload callback is still stored on MainActivity, a new request returns
        // at once without storing its callback or opening a chooser.
        if (MainActivity.INSTANCE.getUploadMsg() != null) {
            return;
        }

        MainActivity.INSTANCE.setUploadMsg(uploadMsg);
        // MainActivity's onActivityResult must match FILECHOOSER_RESULTCODE to pass the chosen
        // file or camera path back to the stored callback.
        MainActivity.INSTANCE.startActivityForResult(createDefaultOpenableIntent(), MainActivity.FILECHOOSER_RESULTCODE);
    }

    /**
     * The capture hint is dropped; both forms use the same chooser.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        openFileChooser(uploadMsg, acceptType);
    }


    /**
     * acceptType is not used here, so the picker always offers images only.
     */
    private Intent createDefaultOpenableIntent() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");

        // The camera intent is built first. Building it creates the folder and records the file
        // path before the chooser is shown.
        Intent chooser = createChooserIntent(createCameraIntent());
        // The gallery intent is the chooser's main target, and the camera intent is shown as an
        // extra choice next to it.
        chooser.putExtra(Intent.EXTRA_INTENT, i);
        return chooser;
    }

    private Intent createChooserIntent(Intent... intents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        // The varargs arrive as an Intent[], which is the type EXTRA_INITIAL_INTENTS expects.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        chooser.putExtra(Intent.EXTRA_TITLE, MainActivity.INSTANCE.getString(R.string.choose_photos));
        return chooser;
    }

    private Intent createCameraIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File cameraDataDir = new File(externalDataDir.getAbsolutePath() + File.separator + "com.izzld.extbrowser.gplayone");
        // mkdirs returns false when the folder already exists; the result is ignored, so an
        // existing folder is reused.
        cameraDataDir.mkdirs();
        // The file name is the current time in milliseconds plus .jpg, so each chooser gets a new
        // target file.
        String cameraFilePath = cameraDataDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
        // This path must be stored before the camera runs, because the camera returns no URI when
        // EXTRA_OUTPUT is given.
        MainActivity.INSTANCE.setCameraFilePath(cameraFilePath);
        // An extra orientation hint is sent to the camera app; apps that don't know it ignore it.
        cameraIntent.putExtra("orientation", 0);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraFilePath)));
        return cameraIntent;
    }

}
