// Small working replacement for the paged drag-and-drop grid library (not the real library).
package ca.laplanete.mobile.pageddragdropgrid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows page 0 of its adapter in cells of width / columnCount(), as tall as rowCount() rows, so it
 * fits in a scrolling or fixed area. Touches go to the item views, which set their own listeners,
 * until onLongClick(index) starts a drag: the next touches move that item with the finger, and on
 * release it swaps with the item under the finger or, over the remove zone, is deleted. Drops are
 * found from the cell grid, so they work before the rebuilt items are laid out.
 */
public class PagedDragDropGrid extends ViewGroup {
	private PagedDragDropGridAdapter mAdapter;
	/** Index of the dragged item on page 0, -1 when none. */
	private int mDragged = -1;
	private int mCellWidth;
	private int mCellHeight;
	private int mZoneHeight;
	private Paint mZonePaint = new Paint();

	public PagedDragDropGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		mZoneHeight = (int) (48 * getResources().getDisplayMetrics().density);
		mZonePaint.setColor(0x80FF0000);
		setChildrenDrawingOrderEnabled(true);
	}

	public void setAdapter(PagedDragDropGridAdapter adapter) {
		mAdapter = adapter;
		notifyDataSetChanged();
	}

	/** Drops every item view and asks the adapter for all of page 0 again. */
	public void notifyDataSetChanged() {
		removeAllViews();
		for (int i = 0; i < mAdapter.itemCountInPage(0); i++) {
			addView(mAdapter.view(0, i));
		}
	}

	/** Edit mode on or off; leaving it ends a drag. */
	public void setLongClick(boolean longClick) {
		if (!longClick && mDragged >= 0) {
			endDrag();
		}
	}

	/** Starts dragging the item at index on page 0. */
	public void onLongClick(int index) {
		mDragged = index;
		requestLayout();
		invalidate();
		keepTouches();
	}

	/** Removes the item from the adapter and its view from the grid. */
	public void removeTargetItem(int page, int index) {
		mAdapter.deleteItem(page, index);
		removeViewAt(index);
	}

	/** Keeps the parents (pager, scroll view) from taking the drag's touches. */
	private void keepTouches() {
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	private void endDrag() {
		mDragged = -1;
		notifyDataSetChanged();
	}

	private boolean zoneShown() {
		return mDragged >= 0 && mAdapter.showRemoveDropZone();
	}

	private boolean zoneOnTop() {
		return mAdapter.deleteDropZoneLocation() == 1;
	}

	private int zoneTop() {
		return zoneOnTop() ? 0 : mAdapter.rowCount() * mCellHeight;
	}

	private int itemsTop() {
		return zoneShown() && zoneOnTop() ? mZoneHeight : 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		mCellWidth = width / mAdapter.columnCount();
		mCellHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(mCellWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mCellHeight = Math.max(mCellHeight, child.getMeasuredHeight());
		}
		int height = mAdapter.rowCount() * mCellHeight + (zoneShown() ? mZoneHeight : 0);
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int columns = mAdapter.columnCount();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int left = i % columns * mCellWidth;
			int top = itemsTop() + i / columns * mCellHeight;
			child.layout(left, top, left + mCellWidth, top + child.getMeasuredHeight());
		}
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// The dragged item is drawn last, over the others.
		if (mDragged < 0 || mDragged >= childCount) {
			return i;
		}
		return i == childCount - 1 ? mDragged : i < mDragged ? i : i + 1;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (zoneShown()) {
			int top = zoneTop();
			int left = (getWidth() - mZoneHeight) / 2;
			canvas.drawRect(0, top, getWidth(), top + mZoneHeight, mZonePaint);
			Drawable icon = getResources().getDrawable(android.R.drawable.ic_menu_delete);
			icon.setBounds(left, top, left + mZoneHeight, top + mZoneHeight);
			icon.draw(canvas);
		}
		super.dispatchDraw(canvas);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mDragged >= 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragged < 0 || mDragged >= getChildCount()) {
			return false;
		}
		int columns = mAdapter.columnCount();
		float x = ev.getX();
		float y = ev.getY() - itemsTop();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			keepTouches();
			// falls through
		case MotionEvent.ACTION_MOVE:
			// The dragged item's centre follows the finger.
			View child = getChildAt(mDragged);
			child.setTranslationX(x - (mDragged % columns + 0.5f) * mCellWidth);
			child.setTranslationY(y - (mDragged / columns + 0.5f) * mCellHeight);
			break;
		case MotionEvent.ACTION_UP:
			int col = (int) (x / mCellWidth);
			int target = (int) (y / mCellHeight) * columns + col;
			if (zoneShown() && ev.getY() >= zoneTop() && ev.getY() < zoneTop() + mZoneHeight) {
				mAdapter.deleteItem(0, mDragged);
			} else if (x >= 0 && y >= 0 && col < columns && target < getChildCount()) {
				mAdapter.swapItems(0, mDragged, target);
			}
			// falls through
		case MotionEvent.ACTION_CANCEL:
			endDrag();
		}
		return true;
	}
}
