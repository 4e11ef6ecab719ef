/*
 * Shows history entries as title/URL rows, with a checkbox that is visible only while editing. The
 * activity supplies a new list and edit flag through update, which triggers a redraw. Each
 * checkbox click flips the item's checked flag and reports the change to the activity through
 * checkCounts, so the activity keeps the running count.
 */
package person.browser.just.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import person.browser.just.R;
import person.browser.just.data.BookmarkItem;
import person.browser.just.ui.MyHistoryActivity;

public class HistoryAdapter extends BaseAdapter{
	private List<BookmarkItem> mBookmarks;
	private Context mContext;
	/**
	 * Controls checkbox visibility only; an item's checked state lives on the item itself.
	 */
	private Boolean isEditing = false;
	private MyHistoryActivity mActivity;
	
	public HistoryAdapter(Context context, List<BookmarkItem> bookmarks, MyHistoryActivity activity){
		mContext = context;
		mBookmarks = bookmarks;
		mActivity = activity;
	}
		
	@Override
	public int getCount() {
		return mBookmarks.size();
	}

	@Override
	public BookmarkItem getItem(int position) {
		return mBookmarks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Replaces the backing list with the one given rather than copying into it, then redraws with
	 * the new edit flag.
	 */
	public void update(ArrayList<BookmarkItem> list, boolean isEdit){
		mBookmarks = list;
		isEditing = isEdit;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row looks up its child views once and stores them in the tag. Recycled rows read
		// them back instead of searching again.
		if(null == convertView){
			LayoutInflater inflater = (LayoutInflater)
					mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.history_view_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.mTitle = convertView.findViewById(R.id.history_item_title);
			viewHolder.mUrl = convertView.findViewById(R.id.history_item_url);
			viewHolder.mImg = convertView.findViewById(R.id.history_item_icon);
			viewHolder.mLine = convertView.findViewById(R.id.history_item_line);
			viewHolder.mCheckBox = convertView.findViewById(R.id.history_checkbox);
			convertView.setTag(viewHolder);
		}
		else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		final BookmarkItem item = getItem(position);
		viewHolder.mTitle.setText(item.getmTitle());
		viewHolder.mUrl.setText(item.getmUrl());
		if(isEditing){
			viewHolder.mCheckBox.setVisibility(View.VISIBLE);
		}else{
			viewHolder.mCheckBox.setVisibility(View.GONE);
		}
		// The image is set even while the checkbox is hidden, so entering edit mode shows each
		// item's current checked state.
		if(item.isChecked()){
			viewHolder.mCheckBox.setImageResource(R.drawable.base_checked);
		}else{
			viewHolder.mCheckBox.setImageResource(R.drawable.base_check_default);
		}
		final ViewHolder finalViewHolder = viewHolder;
		viewHolder.mCheckBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Each toggle passes true for a newly checked item and false for an unchecked one,
				// so the activity can add or subtract one.
				if(item.isChecked()){
					item.setIsChecked(false);
					mActivity.checkCounts(false);
					finalViewHolder.mCheckBox.setImageResource(R.drawable.base_check_default);
				}else{
					item.setIsChecked(true);
					mActivity.checkCounts(true);
					finalViewHolder.mCheckBox.setImageResource(R.drawable.base_checked);
				}
			}
		});
		
		return convertView;
	}
	
	/**
	 * Holds the looked-up child views of one row for reuse across binds.
	 */
	class ViewHolder{
		public TextView mTitle;
		public TextView mUrl;
		public ImageView mImg;
		public ImageView mLine;
		public ImageView mCheckBox;
	}
}
