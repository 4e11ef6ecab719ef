// Small working replacement for the paged drag-and-drop grid library (not the real library).
package ca.laplanete.mobile.pageddragdropgrid;

import android.view.View;

/**
 * What a PagedDragDropGrid asks of its data: items by page and index, the grid size, and the
 * changes a drag makes.
 */
public interface PagedDragDropGridAdapter {

	int pageCount();

	int itemCountInPage(int page);

	View view(int page, int index);

	int rowCount();

	int columnCount();

	void printLayout();

	void swapItems(int pageIndex, int itemIndexA, int itemIndexB);

	void moveItemToPreviousPage(int pageIndex, int itemIndex);

	void moveItemToNextPage(int pageIndex, int itemIndex);

	void deleteItem(int pageIndex, int itemIndex);

	/** 1 shows the remove zone above the items, any other value below them. */
	int deleteDropZoneLocation();

	boolean showRemoveDropZone();

	int getPageWidth(int page);

	Object getItemAt(int page, int index);

	boolean disableZoomAnimationsOnChangePage();
}
