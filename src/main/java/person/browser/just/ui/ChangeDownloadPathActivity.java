/*
 * Lets the user browse folders, starting at the external storage root, and pick one as the
 * download folder. Each move into or out of a folder rebuilds the whole list. The first row is
 * always "..", and the rows after it are the writable, non-hidden subfolders, sorted by name.
 * selectPath holds the current folder and is shared by the list clicks, goToParent and the back
 * key. OK stores the shown path through IOUtils.setDownloadDir and returns it as the result, while
 * the "file" extra turns the screen into a browser without OK or Cancel.
 */
package person.browser.just.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import person.browser.just.R;
import person.browser.just.adapters.ChangeDownloadPathAdapter;
import person.browser.just.common.IOUtils;
import person.browser.just.data.FilePathData;

public class ChangeDownloadPathActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private ChangeDownloadPathAdapter mAdapter;

	private ListView listView;

	private TextView pathTextView;
	/**
	 * Starts at the external storage root; goToParent treats this exact path as the top and closes
	 * the screen rather than going above it.
	 */
	private String selectPath = Environment.getExternalStorageDirectory()
			.getAbsolutePath();
	private Button btnCancel;
	private Button btnOK;
	/**
	 * Read from the boolean "file" extra in onCreate; when true, initView hides both buttons.
	 */
	private boolean mIsFileManager = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.file_path_change);
		mIsFileManager = getIntent().getBooleanExtra("file", false);
		initLocationBar();
		initView();
		setListener();
		// Must run after initView, because refreshListItems writes into pathTextView and listView.
		refreshListItems(selectPath);
	}

	private void initLocationBar() {
		setBarTitle(R.string.Change_path_title);
		setBack();
	}

	private void initView() {
		listView = findViewById(R.id.file_list_view);
		pathTextView = findViewById(R.id.file_path);
		btnCancel = findViewById(R.id.btn_file_cancel);
		btnOK = findViewById(R.id.btn_file_ok);
		if (mIsFileManager) {
			btnCancel.setVisibility(View.GONE);
			btnOK.setVisibility(View.GONE);
		}
	}

	private void setListener() {
		btnCancel.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// ACTION_DOWN only tints the button as press feedback; the real action waits
					// for ACTION_UP.
					btnCancel.setBackgroundColor(getResources().getColor(
							R.color.cilck_file_btn));
				} else if (event.getAction() == MotionEvent.ACTION_UP && v.isPressed()) {
					finish();
				}
				// Returning false keeps the button's normal touch handling. ACTION_UP acts only
				// while the press is still on the button, not after the finger slid off it.
				return false;
			}
		});

		btnOK.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnOK.setBackgroundColor(getResources().getColor(
							R.color.cilck_file_btn));
				} else if (event.getAction() == MotionEvent.ACTION_UP && v.isPressed()) {
					// The saved path is the text that refreshListItems last wrote into
					// pathTextView.
					String selectPathString = pathTextView.getText()
							.toString();
					IOUtils.setDownloadDir(ChangeDownloadPathActivity.this,
							selectPathString);
					Intent intent = new Intent();
					// The caller reads the chosen folder back under the "SendSelectPathToActivity"
					// key.
					intent.putExtra("SendSelectPathToActivity",
							selectPathString);
					setResult(RESULT_OK, intent);
					finish();
				}
				return false;
			}
		});
	}

	/**
	 * Climbs one level, or closes the screen when there is no parent or the current folder is the
	 * storage root. For example, "root/Download" becomes "root", and a second call then finishes.
	 */
	private void goToParent() {
		try {
			File file = new File(selectPath);
			File parentFile = file.getParentFile();
			if (parentFile == null) {
				finish();
			} else if (selectPath.equals(Environment
					.getExternalStorageDirectory().getAbsolutePath())) {
				finish();
			} else {
				selectPath = parentFile.getAbsolutePath();
				refreshListItems(selectPath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a new adapter each time: the ".." row with a null path goes at position 0, followed
	 * by the subfolders. The selection then resets to the top.
	 */
	private void refreshListItems(String currentPath) {
		List<FilePathData> list = new ArrayList<FilePathData>();
		List<FilePathData> listTmp = creatListForSimpleAdapter(currentPath);
		FilePathData parentData = new FilePathData("..", null,
				R.drawable.file_folder);
		pathTextView.setText(currentPath);
		list.add(parentData);
		// A null result means the folder could not be listed or has no writable subfolders, so
		// only ".." is shown.
		if (listTmp != null) {
			list.addAll(listTmp);
		}
		mAdapter = new ChangeDownloadPathAdapter(this,
				R.layout.file_list_item, list);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		listView.setSelection(0);
	}

	/**
	 * Returns null when listFiles fails or no entry qualifies, and a name-sorted list otherwise.
	 * Plain files are never added, only folders.
	 */
	private List<FilePathData> creatListForSimpleAdapter(String filePath) {
		FileFilter fileFilter = new FileFilter() {
			@Override
			public boolean accept(File file) {
				return !file.isHidden();
			}
		};

		File[] files = new File(filePath).listFiles(fileFilter);
		List<FilePathData> listTemp = new ArrayList<FilePathData>();
		if (files == null) {
			listTemp = null;
		} else {
			for (File file : files) {
				if (file == null) {
					continue;
				}
				if (file.isDirectory()) {
					// only list directories that are writable
					try {
						// Creating and deleting a temp file inside the folder probes whether it is
						// writable. An IOException skips the folder.
						File tempFile = File.createTempFile("123456789",
								".txt", new File(file.getPath()));
						if (tempFile != null && tempFile.exists()) {
							tempFile.delete();
						}
					} catch (IOException e) {
						continue;
					}

					FilePathData data = new FilePathData(file.getName(),
							file.getPath(), R.drawable.file_folder);
					listTemp.add(data);
				}
			}
			if (listTemp != null && listTemp.size() > 0) {
				Collections.sort(listTemp, new MapComparator());
			} else {
				listTemp = null;
			}
		}
		return listTemp;
	}

	/**
	 * Orders entries with String.compareTo, which is case-sensitive, so "B" sorts before "a". A
	 * null first name compares as equal.
	 */
	private class MapComparator implements Comparator<FilePathData> {
		@Override
		public int compare(FilePathData first, FilePathData second) {
			String firstName = first.fileName;
			String secondName = second.fileName;
			int value = 0;
			if (firstName != null) {
				value = firstName.compareTo(secondName);
			}
			return value;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Position 0 is always the ".." row added by refreshListItems.
		if (position == 0) {
			goToParent();
		} else {
			try {
				selectPath = mAdapter.getItem(position).filePath;
				File file = new File(selectPath);
				if (file != null && file.isDirectory()) {
					refreshListItems(selectPath);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onBackPressed() {
		goToParent();
	}

}
