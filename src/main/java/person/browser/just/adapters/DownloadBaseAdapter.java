/*
 * Flattens a header array and two DownloadItem lists into one ListView sequence: header 0, the
 * in-progress items, header 1, then the finished items. Either item run is dropped while its
 * section is collapsed. getCount and getLocation turn the visibility flags and list sizes into
 * positions. getView and getItem use getLocation to reach the three abstract row binders with a
 * section-relative index. Helpers also edit the finished list in place and format download
 * progress.
 */
package person.browser.just.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import person.browser.just.R;
import person.browser.just.common.CommUtil;
import person.browser.just.download.DownloadItem;
import person.browser.just.download.DownloadItemDaoImpl;
import person.browser.just.download.DownloadManager;
import person.browser.just.ui.DownloadActivity;

public abstract class DownloadBaseAdapter extends BaseAdapter {
    /**
     * The three type constants double as Location.type values and as view types for recycling, so
     * they must stay within 0 to VIEW_TYPE_COUNT minus 1.
     */
    protected final int VIEW_TYPE_COUNT = 3;
    protected final int TITLE_TYPE = 0;
    protected final int DOWNLOAD_TYPE = 1;
    protected final int FINISH_TYPE = 2;
    /**
     * Collapse flags for each section; headers are always counted and only their items are hidden.
     */
    protected boolean isDownloadListVisible = true;
    protected boolean isFinishListVisible = true;
    protected String[] mTitles;
    protected DownloadActivity mContext;
    protected LayoutInflater mLayoutInflater;
    private List<DownloadItem> mDownloadList;
    private List<DownloadItem> mFinishList;

    public DownloadBaseAdapter(DownloadActivity context){
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mTitles = context.getResources().getStringArray(R.array.download_classified_name);
        // Both lists are fetched once here; later changes reach the adapter only through these
        // references or the finished-list helpers below.
        mDownloadList = DownloadManager.getInstance(mContext).getTaskList();
        mFinishList = DownloadItemDaoImpl.getInstance().getFinishList();
        // A null finished list becomes empty, so the size, add and get calls elsewhere have a list
        // to work on.
        if (mFinishList == null){
            mFinishList = new ArrayList<>();
        }
    }

    /**
     * 往已完成的集合里面添加，不用重新创建集合对象
     * 调用notifyDataSetChanged()更新界面
     * @param downloadItem
     */
    public void addFinishList(DownloadItem downloadItem){
        // Inserting at index 0 puts the newest finished item first in its section.
        mFinishList.add(0, downloadItem);
        notifyDataSetChanged();
    }

    /**
     * 从已下载的集合中删除
     * 调用notifyDataSetChanged()更新界面
     * @param downloadItem
     */
    public void removeFinishList(DownloadItem downloadItem){
        mFinishList.remove(downloadItem);
        notifyDataSetChanged();
    }

    /**
     * 更换集合
     * @param list
     */
    public void updateFinishList(List<DownloadItem> list){
        // Clearing and refilling keeps the same list object, so references from getFinishList stay
        // current; list must not be null.
        mFinishList.clear();
        mFinishList.addAll(list);
        notifyDataSetChanged();
    }


    protected List<DownloadItem> getFinishList(){
        return mFinishList;
    }

    protected List<DownloadItem> getDownloadList(){
        return mDownloadList;
    }

    /**
     * A flat list position resolved to its row kind and its index within that kind.
     */
    class Location {
        int type;     //0-标题 1-正在下载 2-已完成
        int position;

        Location(int type, int position) {
            this.type = type;
            this.position = position;
        }

        public int getType() {
            return type;
        }

        public int getPosition() {
            return position;
        }

    }

    /**
     * With two headers, 3 downloading and 4 finished, both expanded, this gives 9; collapsing the
     * downloads gives 6.
     */
    @Override
    public int getCount() {
        int count = mTitles.length;
        if (isDownloadListVisible) {
            count += mDownloadList.size();
        }
        if (isFinishListVisible) {
            count += mFinishList.size();
        }
        return count;
    }

    public int getContentCount(){
        return getCount() - mTitles.length;
    }

    public int getDownloadCount() {
        return mDownloadList.size();
    }

    public int getFinishCount() {
        return mFinishList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        Object result = null;
        Location location = getLocation(position);
        switch (location.getType()) {
            case TITLE_TYPE:
                result =  mTitles[location.getPosition()];
                break;
            case DOWNLOAD_TYPE:
                result = mDownloadList.get(location.getPosition());
                break;
            case FINISH_TYPE:
                result = mFinishList.get(location.getPosition());
                break;
        }
        return result;
    }

    protected String getTitleItem(int position) {
        return mTitles[position];
    }

    protected DownloadItem getDownloadItem(int position) {
        return mDownloadList.get(position);
    }

    protected DownloadItem getFinishItem(int position) {
        return mFinishList.get(position);
    }

    /**
     * 返回该位置条目的类型：0-标题 1-正在下载 2-已完成
     * @param position
     * @return
     */
    @Override
    public int getItemViewType(int position) {
        // Falls back to the BaseAdapter default of 0 when getLocation finds no row for the
        // position.
        return (getLocation(position) != null)? getLocation(position).getType() : super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View view;
        Location location = getLocation(position);
        switch (location.getType()) {
            case TITLE_TYPE:
                view = getTitleItemView(location.getPosition(), convertView, viewGroup);
                break;
            case DOWNLOAD_TYPE:
                view = getDownloadItemView(location.getPosition(), convertView, viewGroup);
                break;
            case FINISH_TYPE:
                view = getFinishItemView(location.getPosition(), convertView, viewGroup);
                break;
            // Not reached for the three known types; any other value is bound as a header.
            default:
                view = getTitleItemView(location.getPosition(), convertView, viewGroup);
        }
        return view;
    }

    /**
     * Walks the headers with a running count. Header 0 sits at 0, then each visible in-progress
     * item takes the next slot. count += i adds 1 on the second pass for header 1, then the
     * finished items follow. With 3 downloading, position 4 is header 1 and 5 is finished item 0;
     * with downloads collapsed, header 1 is at 1. Returns null if no slot matches.
     */
    public Location getLocation(int position) {
        int titleLen = mTitles.length;
        int downloadListLen = mDownloadList.size();
        int finishListLen = mFinishList.size();
        Location location = null;
        int count =0;
        for (int i = 0;i < titleLen;i++){
            count += i;
            if (count == position){
                location = new Location(TITLE_TYPE, i);
                break;
            }
            // The in-progress run follows header 0 only, and only while expanded and when the
            // target lies past that header.
            if (i == 0 && isDownloadListVisible && count < position){
                for (int x = 0; x < downloadListLen; x++) {
                    count++;
                    if (count == position) {
                        location = new Location(DOWNLOAD_TYPE, x);
                        break;
                    }
                }
            }
            if (i == 1 && isFinishListVisible && count < position){
                for (int x = 0; x < finishListLen; x++) {
                    count++;
                    if (count == position) {
                        location = new Location(FINISH_TYPE, x);
                        break;
                    }
                }
            }
            // Stops once the count has reached or passed the target, whether or not a slot
            // matched.
            if (count >= position){
                break;
            }
        }
        return location;
    }
    protected abstract View getTitleItemView(int position, View convertView, ViewGroup viewGroup);

    protected abstract View getDownloadItemView(int position, View convertView, ViewGroup viewGroup);

    protected abstract View getFinishItemView(int position, View convertView, ViewGroup viewGroup);

    /**
     * Percentage of bytes downloaded, truncated: 512 of 2048 gives 25. A zero or negative size
     * gives 0 and avoids dividing by zero.
     */
    protected int getProgress(DownloadItem item) {
        int progress = 0;
        if (item.getFileSize() <= 0) {
            progress = 0;
        } else {
            progress = (int) (((float) item.getDownloaded() / (float) item.getFileSize()) * 100);
        }
        return progress;
    }

    /**
     * Builds downloaded/total text; with no positive size the total is the unknow_size string
     * resource.
     */
    protected String getProgressValue(DownloadItem item) {
        String progressValue = null;
        if (item.getFileSize() <= 0) {
            progressValue = CommUtil.FormetFileSize(item.getDownloaded()) + "/" + mContext.getResources().getString(R.string.unknow_size);
        } else {
            progressValue = CommUtil.FormetFileSize(item.getDownloaded()) + "/" + CommUtil.FormetFileSize(item.getFileSize());
        }
        return progressValue;
    }
}
