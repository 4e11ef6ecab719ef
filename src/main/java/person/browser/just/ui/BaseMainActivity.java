package person.browser.just.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;

import person.browser.just.event.IFlip;

/**
 * Fragment activity that turns a sideways fling anywhere in the window into a page flip:
 * right to left is the next page, left to right the previous one. Nothing flips until a listener
 * is set. onCreate sets no content, so subclasses can still request window features after it.
 */
public class BaseMainActivity extends FragmentActivity {
    private IFlip mFlipListener;
    private GestureDetector mGestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (mFlipListener == null || e1 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                if (Math.abs(dx) <= Math.abs(e2.getY() - e1.getY())) {
                    return false;
                }
                if (dx < 0) {
                    mFlipListener.nextPage();
                } else {
                    mFlipListener.previousPage();
                }
                return true;
            }
        });
    }

    public void setFilpListener(IFlip listener) {
        mFlipListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
