/*
 * Forwards data, views, view types and observer registration to the wrapped adapter, and adds only
 * gesture handling. setAbsListView must be called before rows can be swiped. A down on a row
 * records that row's position, view and x. A move past the touch slop turns the gesture into a
 * swipe and slides the row. An up or cancel puts the row back and decides whether to call the
 * callback.
 */
package person.browser.just.adapters;

import android.database.DataSetObserver;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import person.browser.just.event.OnDismissCallback;
import person.browser.just.event.SwipeOnTouchListener;

/**
 * Wraps an adapter and lets a row be swiped sideways off the list. A row dragged past half its
 * width, or flung sideways, is reported to the callback, which removes the data itself.
 */
public class SwipeDismissAdapter extends BaseAdapter {
	private BaseAdapter mDecoratedBaseAdapter;
	private OnDismissCallback mCallback;

	public SwipeDismissAdapter(BaseAdapter baseAdapter, OnDismissCallback callback) {
		mDecoratedBaseAdapter = baseAdapter;
		mCallback = callback;
	}

	public void setAbsListView(AbsListView listView) {
		// This replaces any touch listener the list already had.
		listView.setOnTouchListener(new SwipeDismissListener(listView));
	}

	@Override
	public int getCount() {
		return mDecoratedBaseAdapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return mDecoratedBaseAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return mDecoratedBaseAdapter.getItemId(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mDecoratedBaseAdapter.getView(position, convertView, parent);
	}

	@Override
	public int getViewTypeCount() {
		return mDecoratedBaseAdapter.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return mDecoratedBaseAdapter.getItemViewType(position);
	}

	@Override
	public boolean isEnabled(int position) {
		return mDecoratedBaseAdapter.isEnabled(position);
	}

	// The list listens on the wrapped adapter, whose own changes then refresh it.
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mDecoratedBaseAdapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mDecoratedBaseAdapter.unregisterDataSetObserver(observer);
	}

	private class SwipeDismissListener implements SwipeOnTouchListener {
		private AbsListView mListView;
		private int mSlop;
		private int mMinFlingVelocity;
		private VelocityTracker mVelocityTracker;
		private View mDownView;
		private int mDownPosition;
		private float mDownX;
		private boolean mSwiping;

		public SwipeDismissListener(AbsListView listView) {
			mListView = listView;
			ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
			mSlop = vc.getScaledTouchSlop();
			// The threshold is sixteen times the platform minimum, so only a fast sideways fling
			// counts. A slower gesture must instead drag the row past half its width.
			mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
		}

		@Override
		public boolean isSwiping() {
			return mSwiping;
		}

		@Override
		public boolean onTouch(View v, MotionEvent ev) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownPosition = mListView.pointToPosition((int) ev.getX(), (int) ev.getY());
				// A down outside any row leaves the tracker null, so the rest of that gesture's
				// moves and its up are ignored.
				if (mDownPosition != AbsListView.INVALID_POSITION) {
					// pointToPosition gives an adapter position. Subtracting the first visible
					// position turns it into an index among the list's current child views.
					mDownView = mListView.getChildAt(mDownPosition - mListView.getFirstVisiblePosition());
					mDownX = ev.getX();
					mVelocityTracker = VelocityTracker.obtain();
					mVelocityTracker.addMovement(ev);
				}
				// Returning false lets the list still handle the down, so taps and scrolling keep
				// working until a swipe begins.
				return false;
			case MotionEvent.ACTION_MOVE:
				if (mVelocityTracker == null) {
					break;
				}
				mVelocityTracker.addMovement(ev);
				// The delta is measured from the down x. For example, a finger going from x 100 to
				// x 120 gives 20, which starts the swipe if that is above the slop.
				float deltaX = ev.getX() - mDownX;
				if (!mSwiping && Math.abs(deltaX) > mSlop) {
					mSwiping = true;
					// The list drops its own press, long press and scroll for this gesture.
					mListView.requestDisallowInterceptTouchEvent(true);
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					mListView.onTouchEvent(cancel);
					cancel.recycle();
				}
				if (mSwiping) {
					mDownView.setTranslationX(deltaX);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mVelocityTracker == null) {
					break;
				}
				mVelocityTracker.addMovement(ev);
				mVelocityTracker.computeCurrentVelocity(1000);
				float velocityX = mVelocityTracker.getXVelocity();
				float distance = ev.getX() - mDownX;
				boolean swiped = mSwiping;
				// A cancel never dismisses; only an up does. For a 400 px row, a 250 px drag
				// passes the 200 px half. A shorter drag still dismisses when the fling is faster
				// than the threshold and moves the same way as the drag, which is when velocityX *
				// distance is positive.
				boolean dismiss = swiped && ev.getActionMasked() == MotionEvent.ACTION_UP
						&& (Math.abs(distance) > mDownView.getWidth() / 2
						|| Math.abs(velocityX) > mMinFlingVelocity && velocityX * distance > 0);
				// Rows are reused, so the row goes back in place before the data changes.
				mDownView.setTranslationX(0);
				mVelocityTracker.recycle();
				mVelocityTracker = null;
				mDownView = null;
				// The state is reset before the callback runs, so a callback that changes the list
				// sees no swipe in progress.
				mSwiping = false;
				if (dismiss) {
					mCallback.onDismiss(mListView, new int[] { mDownPosition });
				}
				// This returns true only after a swipe, so the up of a plain tap still reaches the
				// list as a click.
				return swiped;
			}
			return false;
		}
	}
}
