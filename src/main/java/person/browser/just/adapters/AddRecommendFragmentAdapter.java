/*
 * Shows recommended entries as rows with a remotely loaded picture, a name and an add/remove
 * toggle. Entries live in the adapter's own list, which update refills from the caller's list
 * before refreshing the view, so later changes to the caller's list are not seen. Toggle taps are
 * posted to the handler set through setHandler as add or delete messages carrying the row
 * position. After the receiver changes an entry, updateItemView repaints that row's name and
 * toggle.
 */
package person.browser.just.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import person.browser.just.R;
import person.browser.just.common.ImgLoadOption;
import person.browser.just.common.ViewHolder;
import person.browser.just.data.NetData.AddApplicationTable;
import person.browser.just.ui.AddRecommendFragment;

public class AddRecommendFragmentAdapter extends BaseAdapter{
	
	private Context mContext;
	private List<AddApplicationTable> mAddAppModels;
	private LayoutInflater mInflater;
	/**
	 * Must be set through setHandler before any toggle is tapped; the click listener uses it
	 * without a check.
	 */
	private Handler mHandler;
	public AddRecommendFragmentAdapter(Context context) {
		this.mContext=context;
		this.mInflater=LayoutInflater.from(mContext);
		this.mAddAppModels=new ArrayList<AddApplicationTable>();
	}
	
	public void setHandler(Handler handler){
		this.mHandler=handler;
	}
	
	/**
	 * Copies the given entries instead of keeping the reference, so the argument must not be null;
	 * an empty list leaves the adapter with no rows.
	 */
	public void update(List<AddApplicationTable> addAppModels){
		mAddAppModels.clear();
		mAddAppModels.addAll(addAppModels);
		notifyDataSetChanged();
	}
	
	/**
	 * Leaves the picture untouched, so a row refreshed here keeps its loaded image; itemIndex must
	 * fall within the current list.
	 */
	public void updateItemView(View view,int itemIndex){
		final TextView tvName=ViewHolder.get(view, R.id.tv_app_name);
		final ImageView ivAddInco=ViewHolder.get(view, R.id.tv_add_app);
		AddApplicationTable item = mAddAppModels.get(itemIndex);
		String name=item.Name;
		tvName.setText(name);
		if (item.isAdded) {
			ivAddInco.setImageResource(R.drawable.add_app_ok);
		}else {
			ivAddInco.setImageResource(R.drawable.add_app_cross_grey);
		}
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
			convertView=mInflater.inflate(R.layout.add_apps_item, null);
		}
		final ImageView imgInco=ViewHolder.get(convertView, R.id.app_img);
		final TextView tvName=ViewHolder.get(convertView, R.id.tv_app_name);
		final ImageView ivAddInco=ViewHolder.get(convertView, R.id.tv_add_app);
		final AddApplicationTable item = mAddAppModels.get(position);
		String name=item.Name;
		tvName.setText(name);
		// A null or empty DisplayUrl skips the image request; a recycled row's pending load is
		// cancelled and its picture replaced by the placeholder.
		if (!TextUtils.isEmpty(item.DisplayUrl)) {
			ImageLoader.getInstance().displayImage(item.DisplayUrl, imgInco, ImgLoadOption.getInstance().getoptions());
		} else {
			ImageLoader.getInstance().cancelDisplayTask(imgInco);
			imgInco.setImageResource(R.drawable.homepage_loading_filed);
		}
		// The toggle icon is set on every bind, both ways, so a recycled row never keeps the
		// previous entry's state.
		if (item.isAdded) {
			ivAddInco.setImageResource(R.drawable.add_app_ok);
		}else {
			ivAddInco.setImageResource(R.drawable.add_app_cross_grey);
		}
		// Reassigned on each bind so a recycled row acts on the entry it now shows: an added entry
		// sends HANDLER_DELETE, any other sends HANDLER_ADD, and arg1 is the position, for example
		// 5 for the sixth row.
		ivAddInco.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (item.isAdded) {
					Message msg=Message.obtain();
					msg.what=AddRecommendFragment.HANDLER_DELETE;
					msg.arg1=position;
					mHandler.sendMessage(msg);
				}else {
					Message msg=Message.obtain();
					msg.what=AddRecommendFragment.HANDLER_ADD;
					msg.arg1=position;
					mHandler.sendMessage(msg);
				}
			}
		});
		return convertView;
	}
}
