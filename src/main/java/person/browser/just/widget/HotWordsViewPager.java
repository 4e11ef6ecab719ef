/*
 * A ViewPager that moves on one page every 3000 ms by itself and pauses while a finger is on it. A
 * static Handler holds the pager through a WeakReference and reposts after each step, so one
 * message chain drives the carousel. A touch down removes the pending message, and an up or cancel
 * posts a new one. While touched, the pager also stops its parent from intercepting and tells an
 * OnScrollListener that scrolling is off. Its height follows its width.
 */
package person.browser.just.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.lang.ref.WeakReference;

public class HotWordsViewPager extends ViewPager {
    private static final int IMAGECAROUSEL = 0;
    private ImageCarouselHandler handler = new ImageCarouselHandler(this);
    private OnScrollListener mListener;

    public HotWordsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The carousel starts as soon as the view is built. A tick that finds fewer than two
        // children ends the chain until a touch release or startCarousel posts again.
        handler.sendEmptyMessageDelayed(IMAGECAROUSEL, 3000);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            handler.removeMessages(IMAGECAROUSEL);
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            // Pauses and resumes as in onTouchEvent. Both methods may post for one gesture, and
            // dispatchMessage collapses the extra message.
            handler.sendEmptyMessageDelayed(IMAGECAROUSEL, 3000);
            break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Expects setOnScrollListener to have been called first, because mListener is used on
        // every touch event.
        this.getParent().requestDisallowInterceptTouchEvent(true);
        mListener.onScrollAble(false);
        int action = ev.getAction();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            handler.removeMessages(IMAGECAROUSEL);
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            handler.sendEmptyMessageDelayed(IMAGECAROUSEL, 3000);
            break;
        }
        return super.onTouchEvent(ev);
    }

    public void startCarousel() {
        handler.sendEmptyMessageDelayed(IMAGECAROUSEL, 3000);
    }

    public void stopCarousel() {
        handler.removeMessages(IMAGECAROUSEL);
    }

    private static class ImageCarouselHandler extends Handler {

        /**
         * The reference is weak, so a pending delayed message does not keep a detached pager
         * alive.
         */
        private WeakReference<HotWordsViewPager> reference;

        public ImageCarouselHandler(HotWordsViewPager viewPagerToImageCarousel) {
            this.reference = new WeakReference<HotWordsViewPager>(viewPagerToImageCarousel);
        }

        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
            case IMAGECAROUSEL:
                // Removing queued copies first means two posts from one release still give one
                // step: the first message to fire drops the other and posts the next.
                removeMessages(IMAGECAROUSEL);
                if (null != reference.get() && reference.get().getChildCount() > 1) {
                    reference.get().setCurrentItem(reference.get().getCurrentItem() + 1, true);
                    sendEmptyMessageDelayed(IMAGECAROUSEL, 3000);
                }
                break;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int wSpecMode = MeasureSpec.getMode(widthMeasureSpec);

        int hSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        if (wSpecMode == MeasureSpec.EXACTLY) {
            // An exact width forces an exact height of 4/9 of it, so 900 pixels wide gives 400
            // high. Other width modes pass both specs through unchanged.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(wSpecSize * 4 / 9, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mListener = listener;
    }

    public interface OnScrollListener {
        public void onScrollAble(boolean scrollable);
    }

}
