package person.browser.just.TabController;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * Holds at most one web view at a time.
 */
public class TabViewHolder extends FrameLayout {

    private WebView mCurrentView;

    public TabViewHolder(Context context) {
        super(context);
    }

    public TabViewHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabViewHolder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Passing null just clears the holder. The new view must have no other parent, or addView
     * throws IllegalStateException.
     */
    public void setView(WebView view) {
        // Remove the existing view.
        if (mCurrentView != null) removeView(mCurrentView);
        // Add the new view, if necessary.
        if (view != null) addView(view);
        // Update our reference to the current view.
        mCurrentView = view;
    }

    /**
     * Removes all child views and drops the reference to the held WebView.
     */
    public void destory() {
        // This removes every child, including any that was not added through setView.
        removeAllViews();
        mCurrentView = null;
    }
}
