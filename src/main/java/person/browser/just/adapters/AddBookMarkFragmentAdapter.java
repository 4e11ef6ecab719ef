/*
 * Feeds a list of bookmark entries into rows that each show a fixed bookmark picture, the entry
 * name and an add/remove toggle icon. The list passed to the constructor is kept by reference, so
 * counts and rows follow whatever the caller later puts in it. Tapping a toggle does not change
 * the entry; it posts a message to the handler given by setHandler. The receiver can then call
 * updateItemView to repaint that row.
 */
package person.browser.just.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import person.browser.just.R;
import person.browser.just.common.ViewHolder;
import person.browser.just.data.BookMarkData;
import person.browser.just.ui.AddBookMarkFragment;

public class AddBookMarkFragmentAdapter extends BaseAdapter{
	
	private Context mContext;
	private List<BookMarkData> mAddAppModels;
	private LayoutInflater mInflater;
	/**
	 * Set only through setHandler, and it must be set before any toggle is tapped because the
	 * click listener sends to it without a check.
	 */
	private Handler mHandler;
	
	public AddBookMarkFragmentAdapter(Context context,List<BookMarkData> addAppModels) {
		mContext=context;
		mInflater=LayoutInflater.from(mContext);
		mAddAppModels=addAppModels;
	}
	
	@Override
	public int getCount() {
		return mAddAppModels.size();
	}

	@Override
	public Object getItem(int position) {
		return mAddAppModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.add_apps_item, null);
		}
		final ImageView imgInco=ViewHolder.get(convertView, R.id.app_img);
		final TextView tvName=ViewHolder.get(convertView, R.id.tv_app_name);
		final ImageView ivAddInco=ViewHolder.get(convertView, R.id.tv_add_app);
		imgInco.setImageDrawable(mContext.getResources().getDrawable(R.drawable.add_from_bookmark_bg));
		final BookMarkData item = mAddAppModels.get(position);
		String name=item.Name;
		tvName.setText(name);
		if (item.isAdd) {
			ivAddInco.setImageResource(R.drawable.add_app_ok);
		}else {
			ivAddInco.setImageResource(R.drawable.add_app_cross_grey);
		}
		// The listener is replaced on every bind so a recycled row reports the entry and position
		// it now shows; an added entry at position 3 sends what HANDLER_DELETE with arg1 3, any
		// other entry sends HANDLER_ADD.
		ivAddInco.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (item.isAdd) {
					Message msg=Message.obtain();
					msg.what=AddBookMarkFragment.HANDLER_DELETE;
					msg.arg1=position;
					mHandler.sendMessage(msg);
				}else {
					Message msg=Message.obtain();
					msg.what=AddBookMarkFragment.HANDLER_ADD;
					msg.arg1=position;
					mHandler.sendMessage(msg);
				}
			}
		});
		return convertView;
	}
	
	public void setHandler(Handler handler){
		this.mHandler=handler;
	} 
	
	/**
	 * Repaints only the name and toggle of a row already on screen and leaves its picture as
	 * bound; itemIndex must be a valid index into the current list.
	 */
	public void updateItemView(View view,int itemIndex){
		final TextView tvName=ViewHolder.get(view, R.id.tv_app_name);
		final ImageView ivAddInco=ViewHolder.get(view, R.id.tv_add_app);
		BookMarkData item = mAddAppModels.get(itemIndex);
		String name=item.Name;
		tvName.setText(name);
		if (item.isAdd) {
			ivAddInco.setImageResource(R.drawable.add_app_ok);
		}else {
			ivAddInco.setImageResource(R.drawable.add_app_cross_grey);
		}
	}
}
