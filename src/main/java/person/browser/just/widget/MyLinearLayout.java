/*
 * Plain LinearLayout subclass with no added behaviour; its constructors only pass through, and
 * layout inflation uses the attribute one.
 */
package person.browser.just.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A category row of the file manager.
 */
public class MyLinearLayout extends LinearLayout {
    public MyLinearLayout(Context context) {
        super(context);
    }
    public MyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
