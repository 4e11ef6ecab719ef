/*
 * Fills each row of a folder list from a FilePathData item. Rows are inflated from the layout
 * resource given to the constructor, and the base ArrayAdapter holds the items. getView sets only
 * the icon and the name, so a row handed back for reuse is simply overwritten.
 */
package person.browser.just.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import person.browser.just.R;
import person.browser.just.data.FilePathData;

/**
 * Folder rows: the icon from drawableId and the folder name.
 */
public class ChangeDownloadPathAdapter extends android.widget.ArrayAdapter<FilePathData> {
	private int mResource;

	public ChangeDownloadPathAdapter(Context context, int resource,
			List<FilePathData> objects) {
		super(context, resource, objects);
		mResource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Only a null row needs inflating, because a recycled row already has this layout.
			// Passing false for attachToRoot leaves it to the list to add the row.
			convertView = LayoutInflater.from(getContext()).inflate(mResource,
					parent, false);
		}
		FilePathData data = getItem(position);
		((ImageView) convertView.findViewById(R.id.file_list_icon))
				.setImageResource(data.drawableId);
		((TextView) convertView.findViewById(R.id.file_list_name))
				.setText(data.fileName);
		return convertView;
	}
}
