/*
 * Renders the download screen's rows and runs its edit mode. Section headers show a count and a
 * collapse toggle, in-progress rows show an icon, progress and a pause/resume button, and finished
 * rows show an icon and a size. In edit mode each content row shows a checkbox; a click moves its
 * DownloadItem in or out of mReadyDeleteList, keeps mSelectNum in step and tells DownloadActivity
 * whether to show its delete view. The IEditor callbacks switch mEditStatus and reset or fill the
 * selection, and delectSelect removes each selected item from storage, the manager or finished
 * list, disk and notifications. Row binding reads mEditStatus, so each callback ends with
 * notifyDataSetChanged to redraw.
 */
package person.browser.just.adapters;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import person.browser.just.R;
import person.browser.just.common.CommUtil;
import person.browser.just.common.ViewHolder;
import person.browser.just.download.CustomNotificationManager;
import person.browser.just.download.DownloadItem;
import person.browser.just.download.DownloadItemDaoImpl;
import person.browser.just.download.DownloadManager;
import person.browser.just.download.DownloadUtil;
import person.browser.just.event.IEditor;
import person.browser.just.ui.DownloadActivity;

public class DownloadAdapter extends DownloadBaseAdapter implements IEditor {
    /**
     * The hosting activity, kept with its concrete type so checkbox clicks and delectSelect can
     * call controlDeleteViewShow and exitEditAction on it.
     */
    private DownloadActivity mDownloadActivity;
    /**
     * Shown on the switch button while an item is running, so a click pauses it;
     * mDownloadResumeDrawable is shown while the item is paused.
     */
    private Drawable mDownloadPauseDrawable;
    private Drawable mDownloadResumeDrawable;
    /**
     * Items selected for deletion, shared by both row kinds; the contains checks before add and
     * remove keep each item in it at most once.
     */
    private List<DownloadItem> mReadyDeleteList;


    /**
     * Starts outside edit mode; the row binders only test for EXIT, so any other value makes the
     * row checkboxes visible.
     */
    private int mEditStatus = EditStatus.EXIT.getStatus();
    /**
     * Tracks the size of mReadyDeleteList, changing only when membership changes; at zero or below
     * the activity hides its delete view.
     */
    private int mSelectNum = 0;

    /**
     * 标明是否进入了可编辑状态
     */
    enum EditStatus{
        /**
         * The ints returned by getStatus are what mEditStatus holds and what the row binders
         * compare against.
         */
        EXIT(-1),              //未进入编辑状态
        ENTER_EDIT(0),         //第一次，点击进入编辑状态
        SELECT_ALL(1),          //选择所有状态
        CANCEL(2);              //取消已选中的

        EditStatus(int status){
            this.status = status;
        }
        int status;
        public int getStatus(){
            return status;
        }
    }



    /**
     * Loads the two switch drawables once, so each row bind reuses them rather than fetching them
     * again.
     */
    public DownloadAdapter(DownloadActivity context) {
        super(context);
        mDownloadActivity = context;
        mDownloadPauseDrawable = context.getResources().getDrawable(R.drawable.ic_download_pause);
        mDownloadResumeDrawable = context.getResources().getDrawable(R.drawable.ic_download_resume);
        mReadyDeleteList = new ArrayList<>();
    }

    /**
     * Binds a section header: position 0 is the in-progress section and any other position is the
     * finished one. Each header shows its full list size, even while the section is collapsed.
     */
    @Override
    public View getTitleItemView(int position, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.download_item_title, null);
        }
        TextView classifiedNameTv = ViewHolder.get(convertView, R.id.tv_classified_name);
        TextView classifiedItemNumTv = ViewHolder.get(convertView, R.id.tv_classified_item_num);
        CheckBox arrowCb = ViewHolder.get(convertView, R.id.cb_arrow);
        classifiedNameTv.setText(mTitles[position]);
        if (position == 0) {
            classifiedItemNumTv.setText(String.valueOf(getDownloadCount()));
        } else {
            classifiedItemNumTv.setText(String.valueOf(getFinishCount()));
        }

        // A new listener replaces the previous one on every bind, so the arrow toggles whichever
        // section this recycled view now shows. Flipping a flag changes getCount and getLocation,
        // hence the full redraw.
        arrowCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (position == 0) {
                    if (isChecked) {
                        isDownloadListVisible = true;
                    } else {
                        isDownloadListVisible = false;
                    }
                } else {
                    if (isChecked) {
                        isFinishListVisible = true;
                    } else {
                        isFinishListVisible = false;
                    }
                }
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * Binds an in-progress row; position is already an index into the download list, mapped from
     * the list position by getView.
     */
    @Override
    public View getDownloadItemView(final int position, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.download_item_ing, null);
        }
        ImageView iconIv = ViewHolder.get(convertView, R.id.iv_icon);
        TextView nameTv = ViewHolder.get(convertView, R.id.tv_name);
        ProgressBar progressBar = ViewHolder.get(convertView, R.id.progressbar);
        TextView progressValueTv = ViewHolder.get(convertView, R.id.tv_progress_value);
        ImageView downloadSwitchIv = ViewHolder.get(convertView, R.id.iv_download_switch);
        final ImageView checkBox = ViewHolder.get(convertView, R.id.checkbox_download);

        final DownloadItem item = getDownloadItem(position);
        checkBox.setTag(item);
        String name = item.getName();
        int status = item.getStatus();
        // The checkbox icon comes from the item's own status: CANCEL shows unchecked and any other
        // status shows checked, so a recycled view shows the right state.
        if (EditStatus.EXIT.getStatus() == mEditStatus){
            checkBox.setVisibility(View.GONE);
        }else{
            checkBox.setVisibility(View.VISIBLE);
            if (DownloadItem.Status.CANCEL.getStatus() == status){
                checkBox.setImageDrawable(mContext.getResources().getDrawable(R.drawable.base_check_default));
            }else{
                checkBox.setImageDrawable(mContext.getResources().getDrawable(R.drawable.base_checked));
            }
        }
        String mimeType = item.getMimeType();
        // The icon is chosen from the file name first. A known type outside the four listed gets
        // the text icon. For an unrecognised type the text icon is set and then replaced by the
        // picture icon only when the MIME type is exactly image/jpeg.
        int type = DownloadUtil.getDownloadType(name);
        if (type != DownloadUtil.DownloadType.UNKNOWN.getType()) {
            if (type == DownloadUtil.DownloadType.APK.getType()) {
                iconIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.download_icon_apk));
            } else if (type == DownloadUtil.DownloadType.MV.getType()) {
                iconIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.download_icon_video));
            } else if (type == DownloadUtil.DownloadType.MUSIC.getType()) {
                iconIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.download_icon_music));
            } else if (type == DownloadUtil.DownloadType.PIC.getType()) {
                iconIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.download_icon_picture));
            } else {
                iconIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.download_icon_txt));
            }
        }else{
            iconIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.download_icon_txt));
            if (!TextUtils.isEmpty(mimeType)){
                if (mimeType.equals("image/jpeg")){
                    iconIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.download_icon_picture));
                }
            }
        }
        nameTv.setText(name);

        // getProgress gives a 0 to 100 percentage and getProgressValue gives the downloaded/total
        // text, including the unknown-size case.
        progressBar.setProgress(getProgress(item));
        progressValueTv.setText(getProgressValue(item));

        // A paused item shows the resume icon and a running one the pause icon.
        if (item.isPause()) {
            downloadSwitchIv.setImageDrawable(mDownloadResumeDrawable);
        } else {
            downloadSwitchIv.setImageDrawable(mDownloadPauseDrawable);
        }

        downloadSwitchIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored once downloaded is at least fileSize and that size is
                // positive; a zero or negative size never counts as finished here, so such an item
                // stays toggleable.
                if (item.getDownloaded() >= item.getFileSize() && item.getFileSize() > 0) {
                    return;
                }
                // Resuming clears the pause flag. If the item is not downloading, a clone replaces
                // it in the manager and the clone is resumed; if cloning throws, cloneItem stays
                // null and only the flag changes.
                if (item.isPause()){
                    // Inside this branch isPause is true, so this sets it to false.
                    item.setPause(item.isPause() ? false : true);
                    if (!item.isDownloading()) {
                        DownloadItem cloneItem = null;
                        try {
                            cloneItem = item.clone();
                        } catch (CloneNotSupportedException e) {
                        }
                        if (cloneItem != null) {
                            // The manager gets both the original and the clone before the clone is
                            // resumed; the list is redrawn between the two calls.
                            DownloadManager.getInstance(mContext).updateTask(item, cloneItem);
                            notifyDataSetChanged();
                            DownloadManager.getInstance(mContext).resumeDownload(cloneItem);
                        }
                    }else{
                        DownloadManager.getInstance(mContext).resumeDownload(item);
                    }
                }else {
                    //如果点击的是暂定，相当于点击暂停按钮
                    item.setPause(item.isPause() ? false : true);
                }
                // Redraws so the switch icon reflects the new pause flag.
                notifyDataSetChanged();
            }
        });
        // Toggles selection. An item in CANCEL becomes CHOOSED and joins mReadyDeleteList; any
        // other status becomes CANCEL and leaves it. The count moves only when membership does,
        // and the icon is set directly instead of through a redraw.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DownloadItem.Status.CANCEL.getStatus() == item.getStatus()){
                    //表示没有选中
                    item.setStatus(DownloadItem.Status.CHOOSED.getStatus());
                    if (!mReadyDeleteList.contains(item)){
                        mReadyDeleteList.add(item);
                        mSelectNum++;
                    }
                    checkBox.setImageDrawable(mContext.getResources().getDrawable(R.drawable.base_checked));
                }else{
                    item.setStatus(DownloadItem.Status.CANCEL.getStatus());
                    if (mReadyDeleteList.contains(item)){
                        mReadyDeleteList.remove(item);
                        mSelectNum--;
                    }
                    checkBox.setImageDrawable(mContext.getResources().getDrawable(R.drawable.base_check_default));
                }
                // The delete view shows while at least one item is selected; selecting two rows
                // and then deselecting one leaves 1, so it stays shown.
                if (mSelectNum <= 0){
                    mDownloadActivity.controlDeleteViewShow(false);
                }else{
                    mDownloadActivity.controlDeleteViewShow(true);
                }
            }
        });
        return convertView;
    }

    /**
     * Binds a finished row with the same checkbox logic as in-progress rows; it shows the
     * downloaded byte count as its size and has no pause control.
     */
    @Override
    public View getFinishItemView(int position, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.download_item_finish, null);
        }
        ImageView iconIv = ViewHolder.get(convertView, R.id.iv_icon);
        TextView nameTv = ViewHolder.get(convertView, R.id.tv_name);
        TextView fileSizeTv = ViewHolder.get(convertView, R.id.tv_filesize);
        final ImageView checkBox = ViewHolder.get(convertView, R.id.checkbox_download_finish);
        final DownloadItem downloadItem = getFinishItem(position);
        checkBox.setTag(downloadItem);
        String name = downloadItem.getName();
        int status = downloadItem.getStatus();
        if (EditStatus.EXIT.getStatus() == mEditStatus){
            checkBox.setVisibility(View.GONE);
        }else{
            checkBox.setVisibility(View.VISIBLE);
            if (DownloadItem.Status.CANCEL.getStatus() == status){
                checkBox.setImageDrawable(mContext.getResources().getDrawable(R.drawable.base_check_default));
            }else{
                checkBox.setImageDrawable(mContext.getResources().getDrawable(R.drawable.base_checked));
            }
        }
        String mimeType = downloadItem.getMimeType();
        int type = DownloadUtil.getDownloadType(name);
        if (type != DownloadUtil.DownloadType.UNKNOWN.getType()) {
            if (type == DownloadUtil.DownloadType.APK.getType()) {
                iconIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.download_icon_apk));
            } else if (type == DownloadUtil.DownloadType.MV.getType()) {
                iconIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.download_icon_video));
            } else if (type == DownloadUtil.DownloadType.MUSIC.getType()) {
                iconIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.download_icon_music));
            } else if (type == DownloadUtil.DownloadType.PIC.getType()) {
                iconIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.download_icon_picture));
            } else {
                // Unlike the in-progress row, a known type outside the four listed also checks the
                // MIME type: image/jpeg gives the picture icon, and any other or empty MIME type
                // gives the text icon.
                if (!TextUtils.isEmpty(mimeType)){
                    if (mimeType.equals("image/jpeg")){
                        iconIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.download_icon_picture));
                    }else{
                        iconIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.download_icon_txt));
                    }
                }else {
                    iconIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.download_icon_txt));
                }
            }
        }else{
            iconIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.download_icon_txt));
            if (!TextUtils.isEmpty(mimeType)){
                if (mimeType.equals("image/jpeg")){
                    iconIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.download_icon_picture));
                }
            }
        }
        nameTv.setText(name);
        // The size shown is the downloaded byte count, formatted by CommUtil.FormetFileSize.
        fileSizeTv.setText(String.valueOf(CommUtil.FormetFileSize(downloadItem.getDownloaded())));

        // Same toggle as the in-progress checkbox; both share mReadyDeleteList and mSelectNum, so
        // selections in the two sections add up.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DownloadItem.Status.CANCEL.getStatus() == downloadItem.getStatus()){
                    //表示没有选中
                    downloadItem.setStatus(DownloadItem.Status.CHOOSED.getStatus());
                    if (!mReadyDeleteList.contains(downloadItem)){
                        mReadyDeleteList.add(downloadItem);
                        mSelectNum ++;
                    }
                    checkBox.setImageDrawable(mContext.getResources().getDrawable(R.drawable.base_checked));
                }else{
                    downloadItem.setStatus(DownloadItem.Status.CANCEL.getStatus());
                    if (mReadyDeleteList.contains(downloadItem)){
                        mReadyDeleteList.remove(downloadItem);
                        mSelectNum --;
                    }
                    checkBox.setImageDrawable(mContext.getResources().getDrawable(R.drawable.base_check_default));
                }
                if (mSelectNum <= 0){
                    mDownloadActivity.controlDeleteViewShow(false);
                }else{
                    mDownloadActivity.controlDeleteViewShow(true);
                }
            }
        });
        return convertView;
    }

    /**
     * Deletes each selected item, walking the list from its end. Each item is stopped and its
     * stored record removed; an unfinished item leaves the download manager and a finished one
     * leaves the finished list. Its notification is removed by name, then the selection is cleared
     * and the activity leaves edit mode.
     */
    public void delectSelect() {
        int selectNum = mReadyDeleteList.size();
        for (int i = selectNum -1 ; i >= 0 ; i--) {
            DownloadItem downloadItem = mReadyDeleteList.get(i);
            downloadItem.setRunning(false);
            DownloadItemDaoImpl.getInstance().removeItemByUrlOrName(downloadItem);
            if (!downloadItem.isDownloadOk()){
                DownloadManager.getInstance(mContext).removeTask(downloadItem);
            }else{
                getFinishList().remove(downloadItem);
            }
            // With an empty dir no file path is built, so only the records and notification are
            // removed; otherwise dir/name is deleted when it exists.
            if (!TextUtils.isEmpty(downloadItem.getDir())){
                File file = new File(downloadItem.getDir(), downloadItem.getName());
                if (file.exists()) {
                    file.delete();
                }
            }
            CustomNotificationManager.getInstance(mContext).removeNotification(downloadItem.getName());
        }
        mReadyDeleteList.clear();
        // Edit mode is ended through the activity rather than by calling this adapter's
        // exitEditAction directly.
        mDownloadActivity.exitEditAction();
        notifyDataSetChanged();
    }

    /**
     * Enters edit mode with an empty selection. Each item still in mReadyDeleteList gets the int
     * of EditStatus.CANCEL as its status, then the list and count are reset.
     */
    @Override
    public void enterEditAction() {
        mEditStatus = EditStatus.ENTER_EDIT.getStatus();
        int size = mReadyDeleteList.size();
        for (int i = (size - 1); i >=0 ; i--) {
            DownloadItem downloadItem = mReadyDeleteList.get(i);
            if (downloadItem != null) {
                downloadItem.setStatus(EditStatus.CANCEL.getStatus());
            }
        }
        mReadyDeleteList.clear();
        mSelectNum = 0;
        notifyDataSetChanged();
    }

    /**
     * Leaves edit mode and resets the count; the redraw hides the checkboxes. mReadyDeleteList and
     * item statuses stay as they are until the next enterEditAction or editCancelAction resets
     * them.
     */
    @Override
    public void exitEditAction() {
        mEditStatus = EditStatus.EXIT.getStatus();
        mSelectNum = 0;
        notifyDataSetChanged();
    }

    /**
     * Deselects everything but stays in edit mode: CANCEL still shows the checkboxes, and every
     * pending item gets DownloadItem.Status.CANCEL so its row draws unchecked.
     */
    @Override
    public void editCancelAction() {
        mEditStatus = EditStatus.CANCEL.getStatus();
        int size = mReadyDeleteList.size();
        for (int i = (size - 1); i >=0 ; i--) {
            DownloadItem downloadItem = mReadyDeleteList.get(i);
            if (downloadItem != null) {
                downloadItem.setStatus(DownloadItem.Status.CANCEL.getStatus());
            }
        }
        mReadyDeleteList.clear();
        mSelectNum = 0;
        notifyDataSetChanged();
    }

    /**
     * Selects every row in both sections. Clearing first keeps the rebuilt list free of repeats;
     * each item is marked CHOOSED and the count set to the total, so 3 downloading and 4 finished
     * gives 7.
     */
    @Override
    public void editSelectAllAction() {
        mEditStatus = EditStatus.SELECT_ALL.getStatus();
        mReadyDeleteList.clear();
        mReadyDeleteList.addAll(getDownloadList());
        mReadyDeleteList.addAll(getFinishList());
        int size = mReadyDeleteList.size();
        for (int i = (size -1); i >= 0 ; i--) {
            DownloadItem downloadItem = mReadyDeleteList.get(i);
            if (downloadItem != null) {
                downloadItem.setStatus(DownloadItem.Status.CHOOSED.getStatus());
            }
        }
        mSelectNum = size;
        notifyDataSetChanged();
    }


}
