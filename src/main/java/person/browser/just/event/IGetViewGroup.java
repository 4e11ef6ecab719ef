package person.browser.just.event;

import android.view.ViewGroup;

/**
 * Single-method callback that hands a ViewGroup to its implementer.
 */
public interface IGetViewGroup {
	public void getViewGroup(ViewGroup vg);
}
