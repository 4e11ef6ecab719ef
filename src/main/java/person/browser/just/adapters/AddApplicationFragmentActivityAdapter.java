/*
 * Supplies a view pager's pages from a fragment list that the caller builds. The adapter keeps
 * that same list, not a copy, so each page request and the page count read the list as it
 * currently stands.
 */
package person.browser.just.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * One page per fragment, in list order.
 */
public class AddApplicationFragmentActivityAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> mFragmentList;

	public AddApplicationFragmentActivityAdapter(FragmentManager fm,
			ArrayList<Fragment> fragmentList) {
		super(fm);
		mFragmentList = fragmentList;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragmentList.get(position);
	}

	@Override
	public int getCount() {
		// The page count is the list's size at the time of each call.
		return mFragmentList.size();
	}
}
