/*
 * A two-state switch drawn from three bitmaps: an on track, an off track and a knob that slides
 * over them. A short touch toggles the state, while a drag moves the knob and the release position
 * decides the new state. moveX holds the live drag offset shared by onTouchEvent and onDraw, and
 * checked holds the committed state. The single OnCheckedChangeListener hears each change of
 * state.
 */
package person.browser.just.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import person.browser.just.R;

public class CustomSwitch extends View implements View.OnClickListener {

    private Bitmap onBitmap, offBitmap, pressBitmap;
    private float moveX;
    private float mCurrentX;
    private float mMaxLength;
    private boolean checked;
    private OnCheckedChangeListener listener;

    /**
     * There is only a Context constructor, so the view is built from code; layout inflation needs
     * a constructor that takes an AttributeSet.
     */
    public CustomSwitch(Context context) {
        super(context);
        init();
    }

    private void init() {
        onBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.on_cn);
        offBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.off_cn);
        pressBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.press_button);
        // This is the knob's travel in pixels: the wider track's width less the knob's width, plus
        // two.
        mMaxLength = Math.max(onBitmap.getWidth(), offBitmap.getWidth()) - pressBitmap.getWidth() + 2;
        this.setOnClickListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view always takes the on bitmap's size, whatever the parent asks for.
        setMeasuredDimension(onBitmap.getWidth(), onBitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = null;
        if (checked) {
            // When checked, moveX is zero or negative, so the knob sits at mMaxLength + moveX, to
            // the left of its right end. Past half the travel the off track shows. With travel 40
            // and moveX -25, the knob is at 15 and the track reads off.
            if (Math.abs(moveX) <= (mMaxLength / 2.0f)) {
                canvas.drawBitmap(onBitmap, 0, 0, paint);
                canvas.drawBitmap(pressBitmap, mMaxLength + (moveX > 0 ? -moveX : moveX), 0, paint);
            } else {
                canvas.drawBitmap(offBitmap, 0, 0, paint);
                canvas.drawBitmap(pressBitmap, mMaxLength + (moveX > 0 ? -moveX : moveX), 0, paint);
            }
        } else {
            // When unchecked, moveX is zero or positive, so the knob sits moveX from the left, and
            // the on track shows once it passes half the travel.
            if (moveX <= (mMaxLength / 2.0f)) {
                canvas.drawBitmap(offBitmap, 0, 0, paint);
                canvas.drawBitmap(pressBitmap, moveX, 0, paint);
            } else {
                canvas.drawBitmap(onBitmap, 0, 0, paint);
                canvas.drawBitmap(pressBitmap, moveX, 0, paint);
            }

        }
        super.onDraw(canvas);
    }

    public static interface OnCheckedChangeListener {
        public void onCheckedChanged(boolean isChecked);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener lis) {
        listener = lis;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // mCurrentX keeps the touch-down x, so on a move moveX is the distance the finger has
        // travelled. With a touch at x = 20, a move to x = 80 gives 60.
        final boolean checked_state = checked;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mCurrentX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                // Less than 5 pixels of drag counts as a tap. super.onTouchEvent is never called,
                // so this explicit call is the only path from a touch to onClick.
                if (Math.abs(moveX) < 5) {
                    onClick(this);
                    return true;
                }
            // A drag release falls through to here. The knob's final place against half the travel
            // decides the state, and the listener fires only when that differs from the state
            // before. A cancelled gesture only puts the knob back.
            case MotionEvent.ACTION_CANCEL:
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    moveX = 0;
                    break;
                }
                // This is the knob's place measured from the left. With travel 40, checked and
                // moveX -15 it is 25, above 20, so the switch stays on and the listener is not
                // called.
                if ((checked ? mMaxLength + moveX : moveX) <= (mMaxLength / 2.0f)) {
                    moveX = 0;
                    if (checked_state && listener != null)
                        listener.onCheckedChanged(!checked_state);
                    checked = false;
                } else {
                    moveX = 0;
                    if (!checked_state && listener != null)
                        listener.onCheckedChanged(!checked_state);
                    checked = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = event.getX() - mCurrentX;
                // A drag counts only toward the other state: leftward when checked, rightward when
                // not. Moving the opposite way pins the knob at its rest place.
                if ((checked && moveX > 0) || (!checked && moveX < 0)) {
                    moveX = 0;
                }
                // Clamps the offset to the full travel in either direction.
                if (Math.abs(moveX) >= mMaxLength) {
                    moveX = moveX > 0 ? mMaxLength : -mMaxLength;
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    public void setChecked(boolean isChecked) {
        // XOR is true only when the state changes, so setting the same value notifies nobody.
        if (checked ^ isChecked) {
            if (listener != null)
                listener.onCheckedChanged(isChecked);
        }
        checked = isChecked;
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    public void onClick(View v) {
        // A click always flips the state and always notifies, unlike setChecked.
        checked = !checked;
        if (listener != null)
            listener.onCheckedChanged(checked);
        invalidate();
    }
}
