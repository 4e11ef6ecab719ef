/*
 * Supplies a PagedDragDropGrid with a home screen of site shortcuts. The grid asks for counts and
 * cell views, and calls back to swap, move or delete entries in pages. init creates the only page,
 * and every add or refresh method writes to page 0, inserting just before a trailing synthetic
 * "add" tile. A long press sets isLongClick, shows the delete badges and puts the activity into
 * editor mode. While that flag is set, a tap opens a delete/share/rename/shortcut menu instead of
 * opening the URL. reset() leaves editing and writes each item's position back.
 */
package person.browser.just.adapters;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGrid;
import ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGridAdapter;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import person.browser.just.R;
import person.browser.just.app.MyApplication;
import person.browser.just.common.CommUtil;
import person.browser.just.data.BookMarkData;
import person.browser.just.data.HomePageData;
import person.browser.just.data.NavFrom;
import person.browser.just.data.NetData.AddApplicationTable;
import person.browser.just.data.NetData.SiteEntranceNewData;
import person.browser.just.data.NetData.WebSites;
import person.browser.just.data.Page;
import person.browser.just.dialog.CustomDialog;
import person.browser.just.ui.MainActivity;
import person.browser.just.ui.MainFragment;

public class HomePagedDragDropGridAdapter implements PagedDragDropGridAdapter {
	/**
	 * Shared image options for remote icons: a placeholder while loading, fallbacks for an empty
	 * URI and for failure, and RGB_565 to keep icon bitmaps at two bytes per pixel.
	 */
	private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.homepage_logo_loading)
			.showImageForEmptyUri(R.drawable.img_load_default)
			.showImageOnFail(R.drawable.homepage_loading_filed)
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	/**
	 * Used by rowCount and columnCount. setCOLUMN_CONUT only stores it and does not refresh the
	 * grid.
	 */
	private int COLUMN_CONUT = 4;

	/**
	 * init adds exactly one Page and nothing here adds another, so every pages.get(0) relies on
	 * that first page.
	 */
	private List<Page> pages = new ArrayList<Page>();
	private MainActivity mMain;
	private PagedDragDropGrid mPageDragView;
	/**
	 * Edit-mode flag. The long-press handler sets it and only reset clears it. It switches
	 * onItemClick from navigation to the edit menu, and its value is mirrored into the grid via
	 * setLongClick.
	 */
	private boolean isLongClick = false;

	/**
	 * Receives the add-tile message from onItemClick. URL navigation goes to MainActivity.INSTANCE
	 * instead.
	 */
	private Handler mHandler;

	public HomePagedDragDropGridAdapter(MainActivity main,
			PagedDragDropGrid sitesGrid, Handler handler) {
		this.mMain = main;
		this.mPageDragView = sitesGrid;
		this.mHandler = handler;
		init();
	}

	/**
	 * Seeds the page with just the add tile, so the grid has one cell before refreshData supplies
	 * real sites.
	 */
	private void init() {// 默认为一页
		Page page = new Page();
		SiteEntranceNewData item = getAddItem();
		page.addItem(item);
		pages.add(page);
	}

	/**
	 * isAdd lets view, onLongClick, reset and onItemClick single out this tile. isVisible false
	 * keeps its delete badge hidden.
	 */
	private SiteEntranceNewData getAddItem() {
		// 添加item，在最后加一个sites_add的图片
		SiteEntranceNewData item = new SiteEntranceNewData();
		item.isFromDrawable = true;
		item.isVisible = false;
		item.Name = mMain.getResources().getString(R.string.add);
		item.isAdd = true;
		return item;
	}

	@Override
	public int pageCount() {
		return pages.size();
	}

	/**
	 * An out-of-range page gives an empty list rather than throwing, so itemCountInPage reports 0
	 * for pages that don't exist.
	 */
	private List<SiteEntranceNewData> itemsInPage(int page) {
		return (pages.size() > page) ? pages.get(page).getItems() : Collections
				.<SiteEntranceNewData> emptyList();
	}

	@Override
	public int itemCountInPage(int page) {
		return itemsInPage(page).size();
	}

	@Override
	public View view(int page, int index) {
		// Inflates a new cell on every call; no view is reused.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(mMain)
				.inflate(R.layout.layout_sites, null);
		ImageView sitesIv = layout.findViewById(R.id.iv_sites);
		ImageView sitesDelIv = layout
				.findViewById(R.id.iv_sites_del);
		TextView sitesTv = layout.findViewById(R.id.tv_sites);
		final SiteEntranceNewData item = getItem(page, index);
		// 加载IMAGE
		if (item.isFromDrawable) {
			if (item.isAdd) {
				sitesIv.setBackgroundDrawable(mMain.getResources().getDrawable(
						R.drawable.sites_add));
			} else if (item.IconDrawable != 0) {
				sitesIv.setBackgroundDrawable(mMain.getResources().getDrawable(
						item.IconDrawable));
			} else if (item.from == NavFrom.CUSTOM.getValue()
					|| item.from == NavFrom.BOOKMARK.getValue()) {
				sitesIv.setBackgroundDrawable(mMain.getResources().getDrawable(
						R.drawable.icon_sites_default));
			}
		} else {
			if (!TextUtils.isEmpty(item.IconUrl)) {
				ImageLoader.getInstance().displayImage(item.IconUrl, sitesIv,
						mOptions);
			} else {
				sitesIv.setBackgroundDrawable(mMain.getResources().getDrawable(
						R.drawable.icon_sites_default));
			}

		}
		sitesTv.setTag(item);
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The on-screen position is handed to onItemClick, which passes it to
				// createMenuDialog as touch coordinates.
				int[] location = new int[2];
				view.getLocationOnScreen(location);
				onItemClick(item, location);
			}
		});
		// 加载NAME
		if (!TextUtils.isEmpty(item.Name)) {
			// Names longer than 10 characters are cut to their first 10, so a 14-character name
			// shows only its first 10 characters.
			sitesTv.setText(item.Name.length() > 10 ? item.Name.substring(0,
					10) : item.Name);
		}
		// The badge follows isVisible, which the first long press sets on every page-0 item and
		// reset clears.
		if (item.isVisible) {
			layout.findViewById(R.id.layout_delete).setVisibility(
					View.VISIBLE);
		} else {
			layout.findViewById(R.id.layout_delete).setVisibility(
					View.GONE);
		}
		sitesDelIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteIcon(item);
			}
		});

		/**
		 * 只在偶数页设置长按事件，进入编辑状态
		 */
		if (page % 2 == 0) {
			layout.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// The index is looked up in page 0 whatever the page argument is. It is taken
					// before the add tile is removed from the grid below; because that tile is
					// last, the positions of other items are unaffected.
					int index = pages.get(0).getItems().indexOf(item);
					// A long press on the add tile is consumed without entering edit mode or
					// starting a drag.
					if (item.isAdd) {
						return true;
					}
					// Only the first long press switches modes. It marks all items visible,
					// redraws, drops the trailing add tile from the grid and tells the activity to
					// enter its editor. Later long presses only start a drag.
					if (!isLongClick) {
						isLongClick = true;
						for (int i = itemCountInPage(0) - 1; i >= 0; i--) {
							pages.get(0).getItems().get(i).isVisible = true;
						}
						mPageDragView.setLongClick(isLongClick);
						mPageDragView.notifyDataSetChanged();
						mPageDragView.removeTargetItem(0,
								itemCountInPage(0) - 1);
						mMain.enterMainEditor();
					}
					mPageDragView.onLongClick(index);
					return true;
				}
			});
		}
		return layout;
	}

	/**
	 * Throws IndexOutOfBoundsException for an index outside the page's list.
	 */
	private SiteEntranceNewData getItem(int page, int index) {// 根据Page及Index获取pageItem
		List<SiteEntranceNewData> items = itemsInPage(page);
		return items.get(index);
	}

	@Override
	public int rowCount() {
		// Ceiling division of the page-0 count by the column count. With 4 columns, 9 items need 2
		// + 1 = 3 rows, and 8 items need exactly 2.
		return (itemCountInPage(0) % COLUMN_CONUT == 0) ? itemCountInPage(0)
				/ COLUMN_CONUT : itemCountInPage(0) / COLUMN_CONUT + 1;
	}

	@Override
	public int columnCount() {
		return COLUMN_CONUT;
	}

	@Override
	public void printLayout() {
	}

	public void setCOLUMN_CONUT(int cOLUMN_CONUT) {
		this.COLUMN_CONUT = cOLUMN_CONUT;
	}

	@Override
	public void swapItems(int pageIndex, int itemIndexA, int itemIndexB) {
		getPage(pageIndex).swapItems(itemIndexA, itemIndexB);
	}

	@Override
	public void moveItemToPreviousPage(int pageIndex, int itemIndex) { // 移动到上一页
		// No-op on the first page. Otherwise the item is removed and appended at the end of the
		// previous page.
		final int leftPageIndex = pageIndex - 1;
		if (leftPageIndex < 0) {
			return;
		}

		final Page startpage = getPage(pageIndex);
		final Page landingPage = getPage(leftPageIndex);

		final SiteEntranceNewData item = startpage.removeItem(itemIndex);
		landingPage.addItem(item);
	}

	@Override
	public void moveItemToNextPage(int pageIndex, int itemIndex) {
		// No-op on the last page, which with a single page covers every call.
		final int rightPageIndex = pageIndex + 1;
		if (rightPageIndex >= pageCount()) {
			return;
		}

		final Page startpage = getPage(pageIndex);
		final Page landingPage = getPage(rightPageIndex);

		final SiteEntranceNewData item = startpage.removeItem(itemIndex);
		landingPage.addItem(item);
	}

	// 处理删除图标事件
	@Override
	public void deleteItem(int pageIndex, int itemIndex) {
		// Removes the entry from the page and hands the removed item to
		// SiteEntranceNewData.remove.
		SiteEntranceNewData.remove(getPage(pageIndex).removeItem(itemIndex));
	}

	/**
	 * Leaves edit mode and persists the current order. Each non-add item records its current
	 * position as index, hides its badge and calls createNavData. The add tile is re-appended if
	 * the page is empty or no longer ends with it, as happens after a long press removed it from
	 * the grid.
	 */
	public void reset() {
		isLongClick = false;
		mPageDragView.setLongClick(isLongClick);
		int size = itemCountInPage(0);
		for (int i = size - 1; i >= 0; i--) {
			SiteEntranceNewData item = getItem(0, i);
			if (!item.isAdd) {
				item.index = i;
				item.isVisible = false;
				item.createNavData();
			}
		}
		if (size <= 0 || !getItem(0, itemCountInPage(0) - 1).isAdd) {
			pages.get(0).addItem(getAddItem());
		}
		mPageDragView.notifyDataSetChanged();
	}

	@Override
	public int deleteDropZoneLocation() {
		return 2;
	}

	@Override
	public boolean showRemoveDropZone() {
		return true;
	}

	@Override
	public int getPageWidth(int page) { // 获取page宽
		return 0;
	}

	@Override
	public Object getItemAt(int page, int index) {
		// Unlike itemsInPage, this throws for a page or index that does not exist.
		return getPage(page).getItems().get(index);
	}

	@Override
	public boolean disableZoomAnimationsOnChangePage() {
		return true;
	}

	public void refreshData(List<SiteEntranceNewData> items) {
		// A null or empty list is ignored and the current items stay, so page 0 can't be emptied
		// this way. Otherwise page 0 is replaced and the add tile is appended again.
		if (items != null && items.size() > 0) {
			pages.get(0).clear();
			pages.get(0).addAll(items);
			pages.get(0).add(getAddItem());
			mPageDragView.notifyDataSetChanged();
		}
	}

	public void addNev(AddApplicationTable item) {

		final SiteEntranceNewData data = new SiteEntranceNewData();
		data.isFromDrawable = false;
		data.isVisible = false;
		data.Name = item.Name;
		data.displayUrl = item.DisplayUrl;
		data.discription = item.Discription;
		data.IconUrl = item.IconUrl;
		data.Href = item.Href;
		data.from = item.from;
		// itemCountInPage(0) - 1 is the add tile's slot. With 4 sites plus the add tile (5
		// entries), the new item goes to index 4 and the add tile shifts to 5. The same number is
		// stored as data.index.
		data.index = itemCountInPage(0) - 1;
		pages.get(0).addItem(itemCountInPage(0) - 1, data);
		mPageDragView.notifyDataSetChanged();
		if (!data.isAdd) {
			data.createNavData();
		}
		// Besides createNavData, this entry is also passed to HomePageData.updateData, which add
		// and addWebSites do not do.
		HomePageData.updateData(data);
	}

	/**
	 * 添加普通站点
	 *
	 * @param webSites
	 * @return 站点不存在并已添加时返回true
	 */
	public boolean addWebSites(final WebSites webSites) {
		boolean addsuccess = false;
		// Skips sites whose name and href already exist in storage. A duplicate leaves the grid
		// untouched and the method returns false.
		boolean exist = SiteEntranceNewData.queryByNameAndUrl(
				webSites.getName(), webSites.getHref());
		if (!exist) {
			final SiteEntranceNewData data = new SiteEntranceNewData();
			data.isFromDrawable = false;
			data.isVisible = false;
			data.Href = webSites.getHref();
			data.from = NavFrom.RIGHTPAGE.getValue();
			data.Name = webSites.getName();
			data.IconUrl = webSites.getIconUrl();
			data.index = itemCountInPage(0) - 1;
			pages.get(0).addItem(itemCountInPage(0) - 1, data);
			mPageDragView.notifyDataSetChanged();
			data.createNavData();
			addsuccess = true;
		}
		return addsuccess;
	}

	public void add(String name, String href, int type) {
		final SiteEntranceNewData data = new SiteEntranceNewData();
		data.isFromDrawable = true;
		data.isVisible = false;
		data.Href = href;
		// Type 0 means a custom entry and any other value a bookmark. Both are drawable-backed, so
		// view shows the default icon for them.
		if (type == 0) {
			data.from = NavFrom.CUSTOM.getValue();
		} else {
			data.from = NavFrom.BOOKMARK.getValue();
		}
		data.Name = name;
		data.index = itemCountInPage(0) - 1;
		pages.get(0).addItem(itemCountInPage(0) - 1, data);
		mPageDragView.notifyDataSetChanged();
		if (!data.isAdd) {
			data.createNavData();
		}
	}

	// 删除书签或定制模块
	public SiteEntranceNewData remove(String name, String href) {
		List<SiteEntranceNewData> itemList = pages.get(0).getItems();
		SiteEntranceNewData tmpItem = null;
		if (itemList != null) {
			for (SiteEntranceNewData item : itemList) {
				// Both name and href must be non-empty and match exactly. Only the first match is
				// removed, and the break also keeps the for-each from continuing over a list it
				// has just modified.
				if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(href)
						&& href.equals(item.Href) && name.equals(item.Name)) {
					pages.get(0).removeItem(pages.get(0).getItems().indexOf(item));
					mPageDragView.notifyDataSetChanged();
					tmpItem = item;
					break;
				}
			}
		}
		if (tmpItem != null) {
			// Storage removal happens only after the grid entry is gone. The removed item, or null
			// when nothing matched, is returned.
			SiteEntranceNewData.remove(tmpItem);
		}
		return tmpItem;
	}

	private Page getPage(int pageIndex) {
		return pages.get(pageIndex);
	}

	/**
	 * 点击item后处理
	 */
	public void onItemClick(SiteEntranceNewData item, int[] location) {
		if (null != item) {
			final String href = item.Href;
			final String name = item.Name;
			final Message msg = Message.obtain();
			// The add tile always asks the caller's handler to open the add screen, even in edit
			// mode. Outside edit mode, other tiles send their href to MainActivity, and a null
			// href does nothing. In edit mode they open the menu dialog.
			if (item != null && item.isAdd) { // 更多操作
				msg.what = MainFragment.HANDLER_KEY_ADD_HOMEPAGE;
				mHandler.sendMessage(msg); // 发送给主线程进行处理
			} else if (!isLongClick) { // 进入导航栏，调用主界面的操作进入
				if (href != null) {
					msg.what = MainActivity.HANDLER_KEY_GOTOURL;
					msg.obj = href;
					MainActivity.INSTANCE.mHandler.sendMessage(msg);
				}
			} else if (item != null) { // 进入编辑页面
				createMenuDialog(item, location[0], location[1]);
			}
		}
	}

	public void onItemClick(int position) {
		if (position >= 0 && position < itemCountInPage(0)) {
			SiteEntranceNewData itemAt = (SiteEntranceNewData) getItemAt(0,
					position);
		}
	}

	public boolean isLongClick() {
		return isLongClick;
	}

	/**
	 * Every menu action dismisses the dialog first. Share sends Href as plain text and leaves
	 * editor mode.
	 */
	private void createMenuDialog(final SiteEntranceNewData item,
			float touchX, float touchY) {
		View view = LayoutInflater.from(mMain).inflate(
				R.layout.main_click_menu, null);
		final CustomDialog dialog = new CustomDialog.Builder(mMain)
				.setContentView(view).create();
		view.findViewById(R.id.main_menu_delete_title).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						deleteIcon(item);
					}
				});
		view.findViewById(R.id.main_menu_share_title).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Intent sendIntent = new Intent();
						sendIntent.setAction(Intent.ACTION_SEND);
						sendIntent.putExtra(Intent.EXTRA_TEXT, item.Href);
						sendIntent.setType("text/plain");
						mMain.startActivity(sendIntent);
						mMain.exitMainEditor();
					}
				});
		view.findViewById(R.id.main_menu_edit_title).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						createEditDialog(item);
					}
				});
		view.findViewById(R.id.main_menu_desktop_title).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// The icon bitmap is fetched on a new thread, and createShortCut then
						// broadcasts from that thread.
						new Thread(new Runnable() {

							@Override
							public void run() {
								Bitmap bitmap = CommUtil
										.getLocalOrNetBitmap(item.IconUrl);
								createShortCut(bitmap, item.Name, item.Href);
							}
						}).start();
					}
				});
		dialog.show();
	}

	private void createEditDialog(final SiteEntranceNewData item) {
		View view = LayoutInflater.from(mMain).inflate(R.layout.edit_name_dialog, null);
		final CustomDialog dialog = new CustomDialog.Builder(mMain).setContentView(view)
				.create();
		final EditText editText = view.findViewById(R.id.edit_name_main);
		final Button btnOk = view.findViewById(R.id.edit_name_ok);
		final Button btnCancel = view.findViewById(R.id.edit_name_cacel);
		editText.setText(item.Name);
		// Focus is requested so the name field is active when the dialog opens.
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				String inputName = editText.getText().toString().trim();
				// The trimmed input is applied only if it differs from the trimmed current name.
				// In that case it is saved, the editor is left and MainFragment is asked to
				// reload. An all-space entry trims to "" and is applied as the name. An unchanged
				// name just closes the dialog and keeps editor mode on.
				if (inputName != null&&!inputName.equals(item.Name.trim())) {
					item.Name = inputName;
					item.createNavData();
					HomePageData.updateData(item);// 更新数据库
					mMain.exitMainEditor();
					Message msg = Message.obtain();
					msg.what = MainFragment.HANDLER_KEY_REFRESH_DATA;
					mMain.sendMainFragmentMsg(msg);
				}
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void createShortCut(Bitmap bitmap, String name, String url) {
		// Installs a launcher shortcut through the launcher's install broadcast. With duplicate
		// set to false, the launcher is asked not to add a second copy.
		Intent shortcutintent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		// 是否可以有多个快捷方式的副本，参数如果是true就可以生成多个快捷方式，如果是false就不会重复添加
		shortcutintent.putExtra("duplicate", false);
		// 快捷方式的标题
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		// 快捷方式的图标
		if (bitmap == null) {
			// With no bitmap, the launcher gets the default icon as a resource reference instead
			// of pixels.
			Parcelable icon = Intent.ShortcutIconResource.fromContext(mMain,
					R.drawable.icon_sites_default);
			shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		} else {
			shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON,
					scaleToAppIconSize(bitmap));
		}

		// The shortcut reopens MainActivity with the site URL as the intent data.
		Intent launchIntent = new Intent(mMain, MainActivity.class);
		launchIntent.setData(Uri.parse(url));
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);

		// 发送广播
		mMain.sendBroadcast(shortcutintent);
	}

	private Bitmap scaleToAppIconSize(Bitmap icon) {
		Bitmap scaledIcon;
		// Draws the whole source into a square of the platform app-icon size, stretching
		// non-square images. If that size is 48 px, a 96×48 icon is halved in width and keeps its
		// height. Filtering and dithering smooth the result.
		int itemSize = (int) mMain.getResources().getDimension(
				android.R.dimen.app_icon_size);
		// create a bitmap for the result
		scaledIcon = Bitmap.createBitmap(itemSize, itemSize,
				Bitmap.Config.ARGB_8888);

		// create a canvas where we can draw on
		Canvas canvas = new Canvas(scaledIcon);

		// create a paint
		Paint iconPaint = new Paint();
		iconPaint.setDither(true);
		iconPaint.setFilterBitmap(true);
		// create a rect to draw the bitmap on
		Rect src = new Rect(0, 0, icon.getWidth(), icon.getHeight());
		Rect dest = new Rect(0, 0, itemSize, itemSize);

		// draw the scaled bitmap onto the canvas
		canvas.drawBitmap(icon, src, dest, iconPaint);

		return scaledIcon;
	}

	private void deleteIcon(final SiteEntranceNewData item) {
		Dao<SiteEntranceNewData, String> siteEntranceNewDataDao = MyApplication.mApplication
				.getDatabaseHelper().getDao(SiteEntranceNewData.class);
		DeleteBuilder<SiteEntranceNewData, String> deleteBuilder = siteEntranceNewDataDao
				.deleteBuilder();
		try {
			// Items without an Href return here: no row is deleted and the tile stays in the grid.
			if (item.Href == null) {
				return;
			}
			// Deletes every row with the same source and href. A SQLException is only logged, and
			// the source-specific handling below still runs.
			deleteBuilder.where().eq(SiteEntranceNewData.FROM, item.from).and()
					.eq(SiteEntranceNewData.HREF, item.Href);
			siteEntranceNewDataDao.delete(deleteBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Each source is handed back to where it came from. Bookmarks get a bookmark record again,
		// ADD items return to AddApplicationTable, and recommended-list items are saved with
		// isDetele set.
		if (item.from == NavFrom.BOOKMARK.getValue()) {
			BookMarkData.createBookMarkData(item.Name, item.Href, false, true);
		} else if (item.from == NavFrom.ADD.getValue()) {
			AddApplicationTable.add(item);
		} else if (item.from == NavFrom.RECOMMENEDLIST.getValue()) {
			item.isDetele = true;// 将该条数据修改为隐藏
			HomePageData.addData(item);
		}

		// 从第一页移除该图标
		try {
			mPageDragView.removeTargetItem(0, pages.get(0).getItems()
					.indexOf(item));
			// If page 0 is left with no entries, the add tile is restored and the grid and
			// activity leave edit mode.
			if (pages.get(0).getItems().size() <= 0) {
				pages.get(0).addItem(getAddItem());
				mPageDragView.setLongClick(false);
				mPageDragView.notifyDataSetChanged();
				mMain.exitMainEditor();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
