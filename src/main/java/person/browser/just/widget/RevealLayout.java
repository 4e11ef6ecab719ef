package person.browser.just.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A clickable row: a history section header or a search history entry.
 */
public class RevealLayout extends LinearLayout {
    public RevealLayout(Context context) {
        super(context);
    }
    public RevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
