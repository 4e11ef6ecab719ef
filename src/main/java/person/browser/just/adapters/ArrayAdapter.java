package person.browser.just.adapters;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Adapter over its own copy of the list, so removing a row never touches the caller's list. Every
 * change notifies the observers.
 */
public abstract class ArrayAdapter<T> extends BaseAdapter {
	private List<T> mItems;

	public ArrayAdapter(List<T> items) {
		mItems = new ArrayList<T>(items);
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public T getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void remove(int position) {
		mItems.remove(position);
		notifyDataSetChanged();
	}

	public void remove(T item) {
		mItems.remove(item);
		notifyDataSetChanged();
	}

	public void clear() {
		mItems.clear();
		notifyDataSetChanged();
	}

	public void addAll(Collection<? extends T> items) {
		mItems.addAll(items);
		notifyDataSetChanged();
	}
}
