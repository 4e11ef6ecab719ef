/*
 * Shows the download list held by DownloadAdapter, opens finished files, and offers a re-download
 * when a finished file has gone missing. Progress arrives as broadcasts. DownloadReceiver,
 * registered in onCreate and also handed to DownloadManager, turns each of four actions into a
 * message for mHandler. Because mHandler was created with the activity, adapter updates run on the
 * main thread. On success, the item leaves the manager's task list and joins the adapter's
 * finished list. IEditor callbacks forward edit mode to the adapter and show or hide the delete
 * bar, and onDestroy undoes both receiver hookups.
 */
package person.browser.just.ui;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;

import person.browser.just.R;
import person.browser.just.adapters.DownloadAdapter;
import person.browser.just.common.CommUtil;
import person.browser.just.dialog.CustomDialog;
import person.browser.just.download.CustomNotificationManager;
import person.browser.just.download.DownLoadService;
import person.browser.just.download.DownloadItem;
import person.browser.just.download.DownloadItemDaoImpl;
import person.browser.just.download.DownloadManager;
import person.browser.just.event.IEditor;

/**
 * 显示下载列表
 * 
 */
public class DownloadActivity extends BaseActivity implements IEditor
{
	private ListView mListView;
	private DownloadAdapter mDownloadAdapter;
	private DownloadReceiver mDownloadReceiver;

	/**
	 * Message codes sent from DownloadReceiver to mHandler. Start, update and fail only refresh
	 * the list; success also carries the finished DownloadItem in msg.obj.
	 */
	private final int DOWNLOAD_START = 0;
	private final int DOWNLOAD_UPDATE = 1;
	private final int DOWNLOAD_SUCCESS = 2;
	private final int DOWNLOAD_FAIL = 3;
	/**
	 * Delete bar, shown by editSelectAllAction and hidden on cancel and exit. A click deletes the
	 * items selected in the adapter.
	 */
	private LinearLayout mDeleteLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download);
		initView();
		setListener();
		registerReceiver();
	}

	private void initView()
	{
		mListView = findViewById(R.id.lv_download);
		mDownloadAdapter = new DownloadAdapter(this);
		mListView.setAdapter(mDownloadAdapter);
		mDeleteLayout = findViewById(R.id.layout_delete);
		initActionBar();
	}

	private void initActionBar() {
		initBaseView();
		setBarTitle(R.string.Main_MenuDownload);
		// The select action is offered only when the adapter already has items.
		if (mDownloadAdapter.getContentCount() > 0) {
			setSelectText(true);
		} else {
			setSelectText(false);
		}
	}

	private void setListener()
	{
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
			        long id)
			{
				Object object = mDownloadAdapter.getItem(position);
				// Only finished DownloadItem rows react to a click; any other row does nothing.
				if (object instanceof DownloadItem)
				{
					final DownloadItem item = (DownloadItem) object;
					if (item.isDownloadOk())
					{
						try
						{
							String mimeType = item.getMimeType();
							final File file = new File(item.getDir(), item.getName());
							if (file.exists())
							{
								MimeTypeMap mime = MimeTypeMap.getSingleton();
								// The extension is the text after the last dot, lowercased; for
								// example, "Setup.APK" gives "apk". With no dot, lastIndexOf
								// returns -1, so the whole name is used. A type found for the
								// extension replaces the item's stored MIME type.
								String ext = file.getName()
								        .substring(file.getName().lastIndexOf(".") + 1)
								        .toLowerCase();
								String type = mime.getMimeTypeFromExtension(ext);
								if(!TextUtils.isEmpty(type)){
									mimeType = type;
								}
								// APKs go to DownLoadService with the install action and the
								// file's absolute path. Every other type is opened through
								// CommUtil.openFile.
								if ("application/vnd.android.package-archive".equals(mimeType))
								{
									Intent intent = new Intent(DownloadActivity.this,DownLoadService.class);
									intent.setAction("com.izzld.minibrowser.install_apk");
									intent.putExtra("key_install_apk", file.getAbsolutePath());
									startService(intent);
								} else{
									CommUtil.openFile(file,DownloadActivity.this,mimeType);
								}
							}
							else
							{
								// The file was finished but no longer exists, so a dialog offers
								// to download it again.
								new CustomDialog.Builder(DownloadActivity.this)
								        .setTitle(R.string.Download_file_deleted)
								        .setMessage(R.string.Download_is_reload)
								        .setNegativeButton(R.string.Commons_Cancel, new android.content.DialogInterface.OnClickListener()
								        {

									        @Override
									        public void onClick(DialogInterface dialog, int which)
									        {
										        dialog.dismiss();
									        }
								        })
								        .setPositiveButton(R.string.Download_reload, new android.content.DialogInterface.OnClickListener()
								        {
									        @Override
									        public void onClick(DialogInterface dialog, int which)
									        {
										        dialog.dismiss();
										        // Removes the notification, the stored record and
										        // the finished-list entry before the restart. If the
										        // URL is empty, the item is still removed but
										        // nothing restarts.
										        String url = item.getUrl();
												CustomNotificationManager.getInstance(DownloadActivity.this).removeNotification(item.getName());
										        DownloadItemDaoImpl.getInstance()
												.removeItemByUrlOrName(item);
										        mDownloadAdapter
										                .removeFinishList(item);
										        if (!TextUtils.isEmpty(url))
										        {
											        // The item is reset before it is sent, so the
											        // service receives it in a fresh state under
											        // "key_download_item".
											        item.reset();
											        Intent intentService = new Intent(DownloadActivity.this,
														        DownLoadService.class);
													intentService
														.setAction("com.izzld.minibrowser.download.exception_reload");
											        intentService.putExtra("key_download_item", item);
											        startService(intentService);
										        }
									        }
								        }).create().show();
							}
						}
						catch (ActivityNotFoundException e)
						{
							Toast.makeText(DownloadActivity.this,
							        DownloadActivity.this.getResources().getString(
							                R.string.file_manager_tips), Toast.LENGTH_SHORT)
							        .show();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			}

		});

		mDeleteLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mDownloadAdapter.delectSelect();
			}
		});
	}

	/**
	 * Listens for the four download actions and also gives the receiver to DownloadManager.
	 * onDestroy clears both in reverse order.
	 */
	private void registerReceiver()
	{
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.izzld.minibrowser.download.start");
		intentFilter.addAction("com.izzld.minibrowser.download.update");
		intentFilter.addAction("com.izzld.minibrowser.download.success");
		intentFilter.addAction("com.izzld.minibrowser.download.failed");
		mDownloadReceiver = new DownloadReceiver();
		registerReceiver(mDownloadReceiver, intentFilter);
		DownloadManager.getInstance(this).setDownloadReceiver(mDownloadReceiver);
	}

	public class DownloadReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent != null)
			{
				String action = intent.getAction();
				if ("com.izzld.minibrowser.download.start".equals(action))
				{
					mHandler.sendEmptyMessage(DOWNLOAD_START);
				}
				else if ("com.izzld.minibrowser.download.update".equals(action))
				{
					mHandler.sendEmptyMessage(DOWNLOAD_UPDATE);
				}
				else if ("com.izzld.minibrowser.download.success".equals(action))
				{
					// A success broadcast is the only one carrying data: the finished item,
					// serialized under "key_download_item".
					DownloadItem downloadItem = (DownloadItem) intent
					        .getSerializableExtra("key_download_item");
					Message message = mHandler.obtainMessage(DOWNLOAD_SUCCESS);
					message.obj = downloadItem;
					message.sendToTarget();
				}
				else if ("com.izzld.minibrowser.download.failed".equals(action))
				{
					mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
				}
			}
		}

	};

	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case DOWNLOAD_START:
				case DOWNLOAD_UPDATE:
				case DOWNLOAD_FAIL:
					mDownloadAdapter.notifyDataSetChanged();
					break;
				case DOWNLOAD_SUCCESS:
					DownloadItem downloadItem = (DownloadItem) msg.obj;
					if (mDownloadAdapter != null)
					{
						// Looks up the manager's own item that matches the received one and
						// removes that task. The received item is then added to the finished list.
						DownloadItem tmpItem = DownloadManager.getInstance(DownloadActivity.this)
						        .getDownloadItem(downloadItem);
						DownloadManager.getInstance(DownloadActivity.this).removeTask(tmpItem);
						mDownloadAdapter.notifyDataSetChanged();
						mDownloadAdapter.addFinishList(downloadItem);
					}
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void enterEditAction() {
		mDownloadAdapter.enterEditAction();
		// The adapter enters edit mode first, then the base class updates its own edit UI.
		super.enterEditAction();
	}

	@Override
	public void editCancelAction() {
		controlDeleteViewShow(false);
		mDownloadAdapter.editCancelAction();
		super.editCancelAction();
	}

	@Override
	public void editSelectAllAction() {
		controlDeleteViewShow(true);
		mDownloadAdapter.editSelectAllAction();
		super.editSelectAllAction();
	}

	@Override
	public void exitEditAction() {
		// After edit mode ends, the select action depends on whether any items remain, since
		// deletions may have emptied the list.
		if (mDownloadAdapter.getContentCount() <= 0) {
			setSelectText(false);
		} else {
			setSelectText(true);
		}
		mDownloadAdapter.exitEditAction();
		controlDeleteViewShow(false);
		super.exitEditAction();
	}

	@Override
	protected void onDestroy()
	{
		// Detached from DownloadManager before unregistering, so the manager stops referring to
		// this receiver once the activity is gone.
		DownloadManager.getInstance(this).setDownloadReceiver(null);
		unregisterReceiver(mDownloadReceiver);
		super.onDestroy();
	}

	public void controlDeleteViewShow(boolean isShow)
	{
		if (isShow)
		{
			mDeleteLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			mDeleteLayout.setVisibility(View.GONE);
		}
	}
}
