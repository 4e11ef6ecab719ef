package person.browser.just.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * Home pager that can be nested in a scrolling parent and can be locked. With a parent set, a
 * touch on the pager keeps that parent from taking the gesture; while locked it does not page.
 */
public class DecoratorViewPager extends ViewPager {
    private ViewGroup mNestedpParent;
    private boolean mScrollAble = true;

    public DecoratorViewPager(Context context) {
        super(context);
    }
    public DecoratorViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNestedpParent(ViewGroup nestedpParent) {
        mNestedpParent = nestedpParent;
    }

    public void setScrollAble(boolean scrollAble) {
        mScrollAble = scrollAble;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mNestedpParent != null) {
            mNestedpParent.requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mScrollAble && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mScrollAble && super.onTouchEvent(ev);
    }
}
