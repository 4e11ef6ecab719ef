package person.browser.just.event;

import android.widget.AbsListView;

/**
 * Callback given an AbsListView and an int array of positions to dismiss.
 */
public interface OnDismissCallback {
	public void onDismiss(AbsListView listView,
							  int[] reverseSortedPositions);
}
