/*
 * Supplies the pages of a ViewPager from an array of Fragment classes, creating each page with its
 * class's no-argument constructor. Each time the pager builds or reattaches a page, the tag the
 * FragmentManager gave that fragment is recorded under its position. saveState and restoreState
 * carry those tags across recreation as a list indexed by position. getMainFragment uses the
 * recorded tags to find the live MainFragment in the FragmentManager held here, so it returns null
 * until a page has been instantiated.
 */
package person.browser.just.adapters;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.ArrayList;

import person.browser.just.ui.MainFragment;

public class MainFragmentPagerAdapter extends FragmentPagerAdapter {
	/**
	 * Page classes in page order: position n is built from entry n, and getCount is the array
	 * length.
	 */
	private Class<Fragment>[] mFragmentClass;
	private final String KEY_FRAGMENT_TAGS="key_fragment_tags";
	private SparseArray<String> mFragmentTagArray;
	
	private FragmentManager mFm;
	
	public MainFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
		mFm = fm;
	}

	@SuppressWarnings("unchecked")
	public MainFragmentPagerAdapter(FragmentManager fm,
			Class<Fragment>... fragmentClass) {
		super(fm);
		mFragmentClass = fragmentClass;
		mFm = fm;
	}

	@Override
	public Fragment getItem(int position) {
		// The base class calls this only when no fragment with this page's tag is already in the
		// FragmentManager. A class without an accessible no-argument constructor is logged and
		// yields null.
		try {
			return mFragmentClass[position].newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The base class either reattaches the fragment found under this page's tag or adds the
		// one from getItem; either way, the tag read here is the one to look up later.
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		String fragmentTag = fragment.getTag();
		if(mFragmentTagArray==null){
			mFragmentTagArray = new SparseArray<String>();
		}
		mFragmentTagArray.put(position, fragmentTag);
		return fragment;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Takes the page's view out of the container before the base class detaches the fragment.
		container.removeView(((Fragment) object).getView());
		super.destroyItem(container, position, object);
	}

	@Override
	public int getCount() {
		return mFragmentClass.length;
	}
	
	@Override
	public int getItemPosition(Object object) {
		// The default answer keeps every existing page in place when the data set changes.
		return super.getItemPosition(object);
	}
	
	@Override
	public Parcelable saveState() {
		Bundle bundle = new Bundle();
		ArrayList<String> tmpList = new ArrayList<String>();
		// Tags are read by key 0 to size-1, so the list index equals the page position when
		// positions were recorded from 0 without gaps; for example, the tags for pages 0 and 1
		// become list entries 0 and 1.
		final int size = mFragmentTagArray == null ? 0 : mFragmentTagArray.size();
		for(int i=0;i<size;i++){
			tmpList.add(mFragmentTagArray.get(i));
		}
		bundle.putStringArrayList(KEY_FRAGMENT_TAGS, tmpList);
		return bundle;
	}
	
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		// state must be the Bundle built by saveState; list entry i is put back as the tag of page
		// i.
		@SuppressWarnings("unchecked")
		ArrayList<String> tmpList = (ArrayList<String>) ((Bundle)state).get(KEY_FRAGMENT_TAGS);
		final int size = tmpList.size();
		if (mFragmentTagArray==null) {
			mFragmentTagArray = new SparseArray<String>();
		}
		mFragmentTagArray.clear();
		for (int i = 0; i < size; i++) {
			mFragmentTagArray.put(i,tmpList.get(i));
		}
		super.restoreState(state, loader);
	}
	
	public MainFragment getMainFragment(){
		MainFragment instance = null;
		
		
		// Looks at page 0's tag first, then page 1's; returns null if neither is a MainFragment,
		// or while no page was ever built.
		int size = mFragmentTagArray == null ? 0 : mFragmentTagArray.size();
		if (size > 0) {
			//从SparseArray中获取Tag然后从FragmentManager中查找对应的Fragment
			//如果找不到，则返回null
			Fragment baseFragment = mFm.findFragmentByTag(mFragmentTagArray.get(0));
			if (baseFragment!=null&&baseFragment instanceof MainFragment) {
				instance = (MainFragment) baseFragment;
			} else {
				if (size > 0) {
					Fragment exceptionFragment = mFm.findFragmentByTag(mFragmentTagArray
							.get(1));
					if (exceptionFragment != null
							&& exceptionFragment instanceof MainFragment) {
						instance = (MainFragment) exceptionFragment;
					}
				}
			}
			
		}
		
		return instance;
	}
}
