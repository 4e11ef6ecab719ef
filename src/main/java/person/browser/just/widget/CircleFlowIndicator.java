/*
 * Draws a row of mCount dots on one horizontal line and draws the dot at mSelection in a second
 * look over it. The constructor reads count, radius, both looks, the selection and gravity from
 * XML attributes, and the setters change them later and ask for a redraw. onMeasure sizes the view
 * from the radius and count. onDraw picks a left edge from the gravity and hands it to drawNormal
 * and then to drawSelected. Each look is either a solid color painted as a circle or any other
 * drawable stretched over the dot's square.
 */
package person.browser.just.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.garralia.just.R;

import person.browser.just.common.CommUtil;

public class CircleFlowIndicator extends View {

    /**
     * These are the defaults when an attribute is absent. RADIUS is in raw pixels, because
     * getDimensionPixelSize returns its default value unconverted.
     */
    private static final int NORMAL_COLOR = 0xFF519A83;

    private static final int COUNT = 3;

    private static final int SELECT_COLOR = 0xFF7FC7C5;

    private static final int SELECTION = 0;

    private static final int RADIUS = 10;

    private int mCount;

    private int mSelection;

    private int mRadius;

    private int mNormalColor;

    private int mSelectedColor;

    /**
     * A value of 0 centres the row, 1 aligns it left and 2 aligns it right. onDraw leaves the row
     * at x = 0 for any other value.
     */
    private int mGravity;

    private Drawable mNormalDrawable;

    private Drawable mSelectedDrawable;

    private Paint mPaint = new Paint();

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicatorStyle);
        mCount = array.getInt(R.styleable.CircleFlowIndicatorStyle_count, COUNT);
        mRadius = array.getDimensionPixelSize(R.styleable.CircleFlowIndicatorStyle_radius, RADIUS);
        mNormalDrawable = array.getDrawable(R.styleable.CircleFlowIndicatorStyle_normal);
        mSelectedDrawable = array.getDrawable(R.styleable.CircleFlowIndicatorStyle_selected);
        mSelection = array.getInt(R.styleable.CircleFlowIndicatorStyle_selection, SELECTION);
        mGravity = array.getInt(R.styleable.CircleFlowIndicatorStyle_gravity, 0);
        mPaint.setAntiAlias(true);
        // A missing drawable or a ColorDrawable sends drawNormal down the circle path. For any
        // other drawable mNormalColor stays 0 and is never painted.
        if (null == mNormalDrawable) {
            mNormalColor = NORMAL_COLOR;
        } else if (mNormalDrawable instanceof ColorDrawable) {
            mNormalColor = CommUtil.getColor(mNormalDrawable, NORMAL_COLOR);
        }
        if (null == mSelectedDrawable) {
            mSelectedColor = SELECT_COLOR;
        } else if (mSelectedDrawable instanceof ColorDrawable) {
            mSelectedColor = CommUtil.getColor(mSelectedDrawable, NORMAL_COLOR);
        }
        array.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // This is the vertical centre of the view and serves as every dot's centre y, not as a
        // height.
        int height = getHeight() / 2;
        int startPosition = 0;
        if (0 == mGravity) {
            // Centres the row in the content width. Dots sit 4r apart and the row spans 2r(2c-1).
            // With r = 10, c = 3, width 200 and no padding, the span is 100, so start is 50 and
            // the centres fall at 60, 100 and 140.
            startPosition = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - mRadius * 2 * (mCount * 2 - 1)) / 2;
        } else if (1 == mGravity) {
            // Leaves one radius of gap after the left padding, so the first dot's left edge sits
            // at paddingLeft + r.
            startPosition = getPaddingLeft() + mRadius;
        } else if (2 == mGravity) {
            // Mirrors the left case, so the last dot's right edge ends one radius before the right
            // padding.
            startPosition = getWidth() - getPaddingRight() - mRadius * 4 * mCount + mRadius;
        }
        // The selected dot is drawn second so that it covers the normal dot at the same place.
        drawNormal(canvas, startPosition, height);
        drawSelected(canvas, startPosition, height);
    }

    public void setNormalColor(int color) {
        // The alpha byte is forced to FF, so colors are always opaque. Clearing the drawable sends
        // drawing back to the circle path.
        this.mNormalColor = color | 0xFF000000;
        this.mNormalDrawable = null;
        invalidate();
    }

    public void setNormalDrawable(Drawable d) {
        this.mNormalDrawable = d;
        invalidate();
    }

    public void setSelectedColor(int color) {
        this.mSelectedColor = color | 0xFF000000;
        this.mSelectedDrawable = null;
        invalidate();
    }

    public void setSelectedDrawable(Drawable d) {
        this.mSelectedDrawable = d;
        invalidate();
    }

    /**
     * 设置选中的圆圈
     * 
     * @param index [0, count)
     */
    public void setSelection(int index) {
        // The index wraps past the end: with three dots, index 4 selects dot 1.
        this.mSelection = index % mCount;
        invalidate();
    }

    private void drawNormal(Canvas canvas, int startPosition, int height) {
        if (null == mNormalDrawable || mNormalDrawable instanceof ColorDrawable) {
            mPaint.setColor(0xFF000000 | mNormalColor);
            for (int i = 0; i < mCount; i++) {
                // The centre x is start + r + 4ir, so each dot is one diameter wide with one
                // diameter of gap after it.
                canvas.drawCircle(4 * i * mRadius + mRadius + startPosition, height, mRadius, mPaint);
            }
        } else {
            for (int i = 0; i < mCount; i++) {
                // Bounds run one radius above and below the centre line, like the color circles.
                // With r = 10 and the unpadded measured height of 30 the drawable spans 5..25.
                mNormalDrawable.setBounds((4 * i * mRadius + startPosition), height - mRadius, (4 * i * mRadius + startPosition + 2 * mRadius), height + mRadius);
                mNormalDrawable.draw(canvas);
            }
        }
    }

    private void drawSelected(Canvas canvas, int startPosition, int height) {
        if (null == mSelectedDrawable || mSelectedDrawable instanceof ColorDrawable) {
            mPaint.setColor(0xFF000000 | mSelectedColor);
            canvas.drawCircle(4 * mSelection * mRadius + mRadius + startPosition, height, mRadius, mPaint);
        } else {
            mSelectedDrawable.setBounds((4 * mSelection * mRadius + startPosition), height - mRadius, (4 * mSelection * mRadius + startPosition + 2 * mRadius), height + mRadius);
            mSelectedDrawable.draw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Width fits c dots at a 4r pitch plus padding, and height is 3r plus padding, so r = 10
        // and c = 3 give 120 by 30. Only EXACTLY can enlarge these, and a smaller exact size is
        // ignored. AT_MOST and UNSPECIFIED sizes are never consulted.
        int w = 4 * mRadius * mCount + getPaddingLeft() + getPaddingRight();
        int h = 3 * mRadius + getPaddingTop() + getPaddingBottom();
        if (widthMode == MeasureSpec.EXACTLY) {
            w = Math.max(w, widthSize);
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            h = Math.max(heightSize, h);
        }
        setMeasuredDimension(w, h);
    }

    public void setCount(int count) {
        this.mCount = count;
    }

    public int getCount() {
        return this.mCount;
    }

}
