/*
 * Fills a list with one row per website category: a header with the category icon, its name in
 * brackets and an optional link, followed by up to six site slots in two rows of three. A tap on
 * the header or on a slot loads the URL stored in that view's tag through
 * MainActivity.fragmentLoadUrl, using one shared listener. A long press on a slot opens a small
 * dialog at the slot's window position; its button hands that site to MainFragment as a
 * HANDLER_ADD_FROM_RIGHTPAGE message. resetData swaps in new categories and redraws the list.
 */
package person.browser.just.adapters;

import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import person.browser.just.R;
import person.browser.just.common.ViewHolder;
import person.browser.just.data.NetData.ClassfiedWebSites;
import person.browser.just.data.NetData.WebSites;
import person.browser.just.dialog.CustomDialog;
import person.browser.just.ui.MainActivity;
import person.browser.just.ui.MainFragment;

public class RightPageAdapter extends BaseAdapter {
	private MainActivity mMain;
	/**
	 * Created in the constructor and changed only through resetData, so it is never null.
	 */
	private List<ClassfiedWebSites> mClassfiedWebSitesList;
	private LayoutInflater mInflater;
	
	
	public RightPageAdapter(MainActivity main){
		mMain = main;
		mInflater = LayoutInflater.from(mMain);
		mClassfiedWebSitesList = new ArrayList<ClassfiedWebSites>();
	}
	@Override
	public int getCount() {
		return mClassfiedWebSitesList==null?0:mClassfiedWebSitesList.size();
	}

	@Override
	public ClassfiedWebSites getItem(int position) {
		// An empty list gives null; a non-empty list is indexed directly, so the position must lie
		// within it.
		if(mClassfiedWebSitesList!=null&&mClassfiedWebSitesList.size()>0){
			return mClassfiedWebSitesList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so every branch below must set or clear each view it touches.
		if (convertView == null) {
			convertView = mInflater
					.inflate(R.layout.right_page_listview_item, null);
		}

		LinearLayout typeLayout = ViewHolder.get(
				convertView, R.id.layout_type);
		ImageView typeIcon = ViewHolder.get(convertView,
				R.id.iv_type_icon);
		TextView typeName = ViewHolder.get(convertView,
				R.id.tv_type_name);

		TextView topLeftTextView = ViewHolder.get(
				convertView, R.id.right_page_item_textview1);
		TextView topMidTextView = ViewHolder.get(convertView,
				R.id.right_page_item_textview2);
		TextView topRightTextView = ViewHolder.get(
				convertView, R.id.right_page_item_textview3);
		TextView downLeftTextView = ViewHolder.get(
				convertView, R.id.right_page_item_textview4);
		TextView downMidTextView = ViewHolder.get(convertView,
				R.id.right_page_item_textview5);
		TextView downRightTextView = ViewHolder.get(
				convertView, R.id.right_page_item_textview6);
		
		
		// When the item is null, the row is returned without rebinding any of its views.
		ClassfiedWebSites classfiedWebSites = getItem(position);
		if (classfiedWebSites != null) {
			if (!TextUtils.isEmpty(classfiedWebSites.getIconUrl())) {
				ImageLoader.getInstance().displayImage(
						classfiedWebSites.getIconUrl(), typeIcon,
						mOptions);
			} else {
				// A recycled row drops its pending icon load and shows the placeholder.
				ImageLoader.getInstance().cancelDisplayTask(typeIcon);
				typeIcon.setImageResource(R.drawable.homepage_loading_filed);
			}
			
			if (!TextUtils.isEmpty(classfiedWebSites.getName())) {
				// A name such as News is shown as [News]; an empty name clears the text left by a
				// recycled row.
				String name = "[" + classfiedWebSites.getName() + "]";
				typeName.setText(name);
			} else {
				typeName.setText("");
			}
			
			if (!TextUtils.isEmpty(classfiedWebSites.getHref())) {
				// The link goes in the tag because the shared listener reads the URL from the
				// clicked view. With no link the click handler is removed, so a recycled row
				// cannot open another category's link.
				typeLayout.setTag(classfiedWebSites.getHref());
				typeLayout.setOnClickListener(listener);
			} else {
				typeLayout.setTag(null);
				typeLayout.setOnClickListener(null);
			}

			// The category's site list must be non-null, since its size is read directly.
			List<WebSites> webSitesList = classfiedWebSites.getWebSites();
			final int size = webSitesList.size();
			// Only the first six sites have a slot. Slots past the list get no site, so handleText
			// empties what a recycled row showed there.
			for (int i = 0; i < 6; i++) {
				WebSites webSites = i < size ? webSitesList.get(i) : null;
				switch (i) {
				case 0:
					handleText(webSites, topLeftTextView);
					break;
				case 1:
					handleText(webSites, topMidTextView);
					break;
				case 2:
					handleText(webSites, topRightTextView);
					break;
				case 3:
					handleText(webSites, downLeftTextView);
					break;
				case 4:
					handleText(webSites, downMidTextView);
					break;
				case 5:
					handleText(webSites, downRightTextView);
					break;
				}
			}
		}

		return convertView;
	}
	
	/**
	 * Scratch values overwritten by every handleText call, so they end up holding only the last
	 * slot bound.
	 */
	String Name;
	String Href;
	/**
	 * Shared by the header and all slots; it expects the clicked view's tag to be the URL String.
	 */
	OnClickListener listener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String url = (String) v.getTag();
			mMain.fragmentLoadUrl(url);
		}
	};
	
	/**
	 * 重置数据源
	 * @param classfiedWebSitesList
	 */
	public void resetData(List<ClassfiedWebSites> classfiedWebSitesList){
		// A null or empty list is ignored and the rows already shown stay. Otherwise the contents
		// are replaced in place and the list redraws.
		if(classfiedWebSitesList!=null){
			if(classfiedWebSitesList.size()>0){
				mClassfiedWebSitesList.clear();
				mClassfiedWebSitesList.addAll(classfiedWebSitesList);
				notifyDataSetChanged();
			}
		}
	}
	
	public void handleText(final WebSites webSites,TextView textView){
		// Emptied first, so a missing site or an empty name or link keeps nothing of a recycled row.
		textView.setText("");
		textView.setTag(null);
		textView.setOnClickListener(null);
		textView.setOnLongClickListener(null);
		if (webSites!=null) {
			Name = webSites.getName();
			Href = webSites.getHref();
			if(!TextUtils.isEmpty(Name)){
				textView.setText(Name);
			}
			if(!TextUtils.isEmpty(Href)){
				textView.setTag(Href);
				textView.setOnClickListener(listener);
				// A new listener is made on each bind and captures this slot's site, not the
				// shared Name and Href fields. The dialog therefore receives the site of the slot
				// that was pressed.
				textView.setOnLongClickListener(new OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
			            int[] location = new int[2];
			            v.getLocationInWindow(location);
			          //创建tips Dialog
						createTipsDialog(webSites,location[0],location[1]);
						// Consumed, so releasing does not also fire the click listener and load
						// the link behind the dialog.
						return true;
					}
				});
			}
		}
	}
	
	/**
	 * Shared by every row: the same placeholder shows while loading, for an empty URI and on
	 * failure. Icons are cached in memory and on disk and decoded as RGB_565, which takes two
	 * bytes per pixel instead of four, so a 48 by 48 icon takes 4608 bytes rather than 9216.
	 */
	private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.homepage_loading_filed)
	.showImageForEmptyUri(R.drawable.homepage_loading_filed)
	.showImageOnFail(R.drawable.homepage_loading_filed)
	.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
	.bitmapConfig(Bitmap.Config.RGB_565).build();
	/**
	 * x and y come from getLocationInWindow, so they are measured from the window's top-left
	 * corner.
	 */
	private void createTipsDialog(final WebSites webSites,float x,float y) {
		View layout = LayoutInflater.from(mMain).inflate(R.layout.right_page_tips_dialog, null);
		final CustomDialog dialog = new CustomDialog.Builder(mMain)
		.setContentView(layout).setTheme(R.style.Dialog_DIM_FALSE).create();
		layout.findViewById(R.id.right_page_tips)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Closes the dialog first, then passes the pressed site to MainFragment
						// through MainActivity.
						dialog.dismiss();
						Message sendMsg = Message.obtain();
						sendMsg.what = MainFragment.HANDLER_ADD_FROM_RIGHTPAGE;
						sendMsg.obj = webSites;
						mMain.sendMainFragmentMsg(sendMsg);
					}
				});
		
		
		LayoutParams params = dialog.getWindow().getAttributes();

		// With TOP|LEFT gravity, params.x and params.y act as offsets from the top-left, so the
		// dialog opens at the pressed slot's position; for example, a slot at (120, 300) gives
		// offsets of 120 and 300.
		dialog.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
		
		params.y = (int) y;
		params.x = (int) x;
		
		dialog.getWindow().setAttributes(params);
		dialog.show();
	}
}
