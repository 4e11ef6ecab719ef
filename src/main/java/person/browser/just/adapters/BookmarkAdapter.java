/*
 * Binds bookmark items to rows showing a title, an optional URL and a checkbox used to pick items
 * in edit mode. update swaps in a new list and the edit flag together, then redraws all rows.
 * Child views of each row are cached in the inner holder stored as the row's tag, so inflation and
 * lookups happen once per row view. Checkbox taps flip the item's checked flag in place and report
 * each change to the activity through checkCounts.
 */
package person.browser.just.adapters;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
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
import person.browser.just.ui.BookmarkActivity;

/*
 * This adapter backs the list on the bookmark view.
 */
public class BookmarkAdapter extends BaseAdapter {
	private Handler mHandler;
	private int count=0;
	/**
	 * Controls only whether checkboxes are shown; the checked state lives on each item and is not
	 * cleared here when editing ends.
	 */
	private Boolean isEditing=false;
	private Context mContext;
	private List<BookmarkItem> mBookmarks;
	private BookmarkActivity mActivity;
	/**
	 * Holds the child views of one row so a recycled row skips the findViewById calls.
	 */
	class ViewHolder {
        public TextView mTitle;
        public TextView mUrl;
        public ImageView mImg;
        public ImageView mLine;
        public ImageView mCheckBox;
    }
	public BookmarkAdapter(Context context, List<BookmarkItem> bookmarks,BookmarkActivity activity) {
		mContext = context;
		mBookmarks=bookmarks;
		mActivity=activity;
	}
	
	public void setHandler(Handler handler){
		this.mHandler=handler;
	}

	@Override
	public int getCount() {
		return mBookmarks.size();
	}

	@Override
	public Object getItem(int pos) {
		return mBookmarks.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}
	
	/**
	 * Keeps the given list by reference and replaces the old one; applying the edit flag in the
	 * same refresh makes rows switch data and checkbox visibility together.
	 */
	public void update(ArrayList<BookmarkItem> list,boolean isEdit){
		mBookmarks=list;
		isEditing=isEdit;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		 final ViewHolder viewHolder;
		if (null == convertView) {
			LayoutInflater inflater = (LayoutInflater) mContext
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        convertView = inflater.inflate(R.layout.bookmark_view_item, parent, false);
	        viewHolder = new ViewHolder();
	        viewHolder.mTitle = convertView.findViewById(R.id.books_item_title);
	        viewHolder.mUrl = convertView.findViewById(R.id.books_item_url);
	        viewHolder.mImg = convertView.findViewById(R.id.books_item_icon);
	        viewHolder.mLine = convertView.findViewById(R.id.books_item_line);
	        viewHolder.mCheckBox = convertView.findViewById(R.id.books_checkbox);
	        convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();   //从中直接读取
		}
        final BookmarkItem item=mBookmarks.get(position);
        viewHolder.mUrl.setText(item.getmUrl());
        String url=item.getmUrl();
        // A null or empty URL hides the URL line so the title stands alone; visibility is set both
        // ways because a recycled row would otherwise keep the previous row's state.
        if (TextUtils.isEmpty(url)) {
        	viewHolder.mUrl.setVisibility(View.GONE);
        	viewHolder.mTitle.setText(item.getmTitle());
		}else {
			viewHolder.mUrl.setVisibility(View.VISIBLE);
	        viewHolder.mUrl.setText(item.getmUrl());
	        viewHolder.mTitle.setText(item.getmTitle());
		}
        if (isEditing) {
        	viewHolder.mCheckBox.setVisibility(View.VISIBLE);
		}else {
			viewHolder.mCheckBox.setVisibility(View.GONE);
		}
        // The checkbox image follows the item's checked flag even while hidden, so it is already
        // correct when edit mode turns on.
        if (!item.isChecked()) {
        	viewHolder.mCheckBox.setImageDrawable(mContext.getResources().getDrawable(R.drawable.base_check_default));
		}else {
			viewHolder.mCheckBox.setImageDrawable(mContext.getResources().getDrawable(R.drawable.base_checked));
		}
        // The item is captured per bind, so a recycled row toggles the bookmark it now shows; the
        // icon is swapped directly instead of redrawing the list, and checkCounts receives the new
        // state, true when an item becomes checked.
        viewHolder.mCheckBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (item.isChecked()) {
					item.setIsChecked(false);
					mActivity.checkCounts(false);
					viewHolder.mCheckBox.setImageDrawable(mContext.getResources().getDrawable(R.drawable.base_check_default));
				}else {
					item.setIsChecked(true);
					mActivity.checkCounts(true);
					viewHolder.mCheckBox.setImageDrawable(mContext.getResources().getDrawable(R.drawable.base_checked));
				}
			}
		});
		return convertView;
		
	}
}
