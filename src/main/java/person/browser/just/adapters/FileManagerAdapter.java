/*
 * Binds a list of files of one category to rows showing an icon, name, size and modification time,
 * and manages a multi-select edit mode used to delete files. The hosting activity switches modes
 * through the enter/exit methods. Each switch resets the per-item selection state and calls
 * notifyDataSetChanged so getView redraws the checkboxes. In edit mode, each row's checkbox click
 * toggles the item's state, keeps the pending-delete list and its counter in step, and reports the
 * new count back to the activity. deleteSelectItem then removes the marked files from disk and
 * from the list.
 */
package person.browser.just.adapters;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import person.browser.just.R;
import person.browser.just.common.CommUtil;
import person.browser.just.common.ViewHolder;
import person.browser.just.data.FileManagerData;
import person.browser.just.ui.FileManagerActivity.FileManager;
import person.browser.just.ui.FileManagerItemActivity;

public class FileManagerAdapter extends BaseAdapter{
	private FileManagerItemActivity mContext;
	private FileManager mType;
	private List<FileManagerData> mList;
	private LayoutInflater mInfalter;
	/**
	 * Number of items in mReadyDeleteList. The click handler and every mode switch update it
	 * together with that list, so it should always equal the list's size.
	 */
	private int mSelectNum = 0;
	private Handler mHandler;
	/**
	 * Items marked for deletion. The mode switches also walk only this list to reset item states,
	 * rather than all of mList.
	 */
	private List<FileManagerData> mReadyDeleteList;
	/**
	 * Holds one EditStatus int. getView only checks whether it is EXIT (checkboxes hidden); every
	 * other value shows them.
	 */
	private int mEditStatus = EditStatus.EXIT.getStatus();
	
	public FileManagerAdapter(FileManagerItemActivity context,List<FileManagerData> list,FileManager type){
		mContext = context;
		mList = list;
		mType = type;
		mInfalter = LayoutInflater.from(context);
		mReadyDeleteList = new ArrayList<FileManagerData>();
	}
	
	public void setHandler(Handler handler){
		mHandler = handler;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInfalter.inflate(R.layout.file_manager_listview_item, null);
		}
		
		ImageView imageViewIcon = ViewHolder.get(convertView, R.id.file_manager_item_icon);
		TextView textViewTitle = ViewHolder.get(convertView, R.id.file_manager_item_title); 
		TextView textViewSize = ViewHolder.get(convertView, R.id.file_manager_item_size); 
		TextView textViewTime = ViewHolder.get(convertView, R.id.file_manager_item_time);
		final ImageView checkBox = ViewHolder.get(convertView, R.id.file_manager_checkbox);
		
		if(mList != null && mList.size() > 0){
		
			// The icon depends on the adapter-wide category, not on each file, so every row in one
			// adapter gets the same icon.
			if (mType == FileManager.Apk) {
				imageViewIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.download_icon_apk));
			} else if (mType == FileManager.Video) {
				imageViewIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.download_icon_video));
			} else if (mType == FileManager.Music) {
				imageViewIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.download_icon_music));
			} else if (mType == FileManager.Picture){
				imageViewIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.download_icon_picture));
			} else if (mType == FileManager.Doc){
				imageViewIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.download_icon_txt));
			} else {
				imageViewIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.file_manager_other));
			}
			
			final FileManagerData item = mList.get(position);
			int status = item.getState();
			
			if(EditStatus.EXIT.getStatus() == mEditStatus){
				checkBox.setVisibility(View.GONE);
			}else{
				checkBox.setVisibility(View.VISIBLE);
				// Any state other than NOTCHOOSE is drawn as checked.
				if(FileManagerData.Status.NOTCHOOSE.getValue() == status){
					checkBox.setImageDrawable(mContext.getResources().getDrawable(R.drawable.base_check_default));
				}else{
					checkBox.setImageDrawable(mContext.getResources().getDrawable(R.drawable.base_checked));
				}
			}
			
			// A path that no longer exists still gets a row, showing "ERROR", "0B" and the current
			// time instead of file details.
			File file = new File(item.getFilePath());
			if (file != null && file.exists()) {
				textViewTitle.setText(file.getName());
				String size = getFileSize(file);
				textViewSize.setText(size);
				textViewTime.setText(getTime(file.lastModified()));
			} else {
				textViewTitle.setText("ERROR");
				textViewSize.setText("0B");
				textViewTime.setText(getTime(System.currentTimeMillis()));
			}
			// The listener captures this row's item, so a recycled view always toggles the item it
			// was last bound to. It updates the image directly, without a full redraw.
			checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(FileManagerData.Status.NOTCHOOSE.getValue() == item.getState()){
						item.setState(FileManagerData.Status.CHOOSED.getValue());
						// The contains checks stop a repeated toggle from counting the same item
						// twice or driving the count below the list size.
						if(mReadyDeleteList != null && !mReadyDeleteList.contains(item)){
							mReadyDeleteList.add(item);
							mSelectNum++;
						}
						checkBox.setImageDrawable(mContext.getResources().getDrawable(R.drawable.base_checked));
					}else{
						item.setState(FileManagerData.Status.NOTCHOOSE.getValue());
						if(mReadyDeleteList != null && mReadyDeleteList.contains(item)){
							mReadyDeleteList.remove(item);
							mSelectNum--;
						}
						checkBox.setImageDrawable(mContext.getResources().getDrawable(R.drawable.base_check_default));
					}
					// The activity is told whether exactly one item is selected. Its select-all
					// control is set when the count reaches the list size; for example, 3 of 3
					// calls editSelectAllAction, while 2 of 3 calls editCancelAllAction.
					if(mSelectNum == 1){
						mContext.updateView(true);
						mContext.editCancelAllAction();
					}else{
						if(mSelectNum == mList.size()){
							mContext.editSelectAllAction();
						}else{
							mContext.editCancelAllAction();
						}
						mContext.updateView(false);
					}
				}
			});
		}else{
			convertView = null;
		}
		return convertView;
	}
	
	private String getTime(long time){
		// Formats epoch milliseconds in the device's default time zone on a 24-hour clock.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(new Date(time));
	}
	
	// Size is taken from the stream's available byte count
	private static String getFileSize(File file) {
		// If opening the file fails, size stays 0, so the row shows the formatted value of zero.
		long size = 0;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			size = fis.available();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return CommUtil.FormetFileSize(size);
	}
	
	/**
	 * Turns on checkboxes and starts a fresh selection by clearing the marked list and the count.
	 */
	public void enterEditStatus(){
		mEditStatus = EditStatus.ENTER_EDIT.getStatus();
		int size = mReadyDeleteList.size();
		for(int i = size  - 1 ; i >= 0; i--){
			FileManagerData fileItem = mReadyDeleteList.get(i);
			if(fileItem != null){
				fileItem.setState(EditStatus.CANCEL.getStatus());
			}
		}
		mReadyDeleteList.clear();
		mSelectNum = 0;
		notifyDataSetChanged();
	}
	
	/**
	 * Marks every item in mList and sets the count to the list size. For example, a list of 4
	 * gives mSelectNum 4 and updateView(false), while a list of 1 gives updateView(true).
	 */
	public void enterSelectAllStatus(){
		mEditStatus = EditStatus.SELECT_ALL.getStatus();
		mReadyDeleteList.clear();
		mReadyDeleteList.addAll(mList);
		int size = mReadyDeleteList.size();
		for(int i = size  - 1 ; i >= 0; i--){
			FileManagerData fileItem = mReadyDeleteList.get(i);
			if(fileItem != null){
				fileItem.setState(FileManagerData.Status.CHOOSED.getValue());
			}
		}
		mSelectNum = size;
		if(mSelectNum == 1){
			mContext.updateView(true);
		}else{
			mContext.updateView(false);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Unmarks everything but leaves mEditStatus at CANCEL rather than EXIT, so the checkboxes stay
	 * visible.
	 */
	public void enterCancelStatus(){
		mEditStatus = EditStatus.CANCEL.getStatus();
		int size = mReadyDeleteList.size();
		for(int i = size  - 1 ; i >= 0; i--){
			FileManagerData fileItem = mReadyDeleteList.get(i);
			if(fileItem != null){
				fileItem.setState(FileManagerData.Status.NOTCHOOSE.getValue());
			}
		}
		mReadyDeleteList.clear();
		mSelectNum = 0;
		notifyDataSetChanged();
	}
	
	/**
	 * Unmarks everything and hides the checkboxes.
	 */
	public void exitEditStatus(){
		mEditStatus = EditStatus.EXIT.getStatus();
		int size = mReadyDeleteList.size();
		for(int i = size  - 1 ; i >= 0; i--){
			FileManagerData fileItem = mReadyDeleteList.get(i);
			if(fileItem != null){
				fileItem.setState(FileManagerData.Status.NOTCHOOSE.getValue());
			}
		}
		mReadyDeleteList.clear();
		mSelectNum = 0;
		notifyDataSetChanged();
	}
	
	/**
	 * Deletes marked files from storage, skipping paths that are already gone, before removing
	 * them from the list.
	 */
	public void deleteSelectItem(){
		int selectNum = mReadyDeleteList.size();
		for(int i = selectNum - 1; i >= 0 ; i--){
			FileManagerData fileItem = mReadyDeleteList.get(i);
			File file = new File(fileItem.getFilePath());
			if(file != null && file.exists()){
				file.delete();
			}
		}
		// mList is the same list object passed to the constructor, so the caller's list shrinks as
		// well.
		mList.removeAll(mReadyDeleteList);
		mReadyDeleteList.clear();
		// The activity leaves edit mode and decides whether to show its empty view, both after the
		// list has been updated.
		mContext.exitEditAction();
		mContext.isShowEmptyView();
		notifyDataSetChanged();
	}
	
	/**
	 * Each constant maps to an int that is stored in mEditStatus and compared against it.
	 */
	public enum EditStatus{
		EXIT(-1),
		ENTER_EDIT(0),
		SELECT_ALL(1),
		CANCEL(2);
		private int status;
		
		EditStatus(int status){
			this.status = status;
		}
		
		public int getStatus(){
			return status;
		}
	}
}
