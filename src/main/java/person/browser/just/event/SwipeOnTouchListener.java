package person.browser.just.event;

import android.view.View;

/**
 * Touch listener that can also report whether a swipe is in progress.
 */
public interface SwipeOnTouchListener extends View.OnTouchListener {
	public boolean isSwiping();
}
