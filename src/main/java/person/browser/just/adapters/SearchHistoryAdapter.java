/*
 * Shows search suggestions, each with a title and an optional URL, and acts on a tap. An entry
 * without a URL is drawn as a search term, with the URL line hidden and a new-search icon. An
 * entry with a URL shows it beside an earth icon. The tap handler passes the URL or the title to
 * MainActivity.INSTANCE.mTop_search.
 */
package person.browser.just.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import person.browser.just.R;
import person.browser.just.data.SuggestionItem;
import person.browser.just.ui.MainActivity;
import person.browser.just.widget.RevealLayout;

public class SearchHistoryAdapter extends BaseAdapter  {
	private Context sContext = null;
	private List<SuggestionItem> mSuggestions;

	public SearchHistoryAdapter(Context context, List<SuggestionItem> suggestions) {
		super();
		this.sContext = context;
		// The list is kept as passed, not copied, so changes the caller makes to it show on the
		// next redraw.
		this.mSuggestions = suggestions;
	}

	@Override
	public int getCount() {
		return mSuggestions.size();
	}

	@Override
	public Object getItem(int position) {
		return mSuggestions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) sContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated against parent without attaching, so the row keeps the layout parameters
			// from its XML.
			convertView = vi.inflate(R.layout.homeview_search_item, parent,
					false);
		}

		final SuggestionItem item = mSuggestions.get(position);
		TextView mTitle = convertView
				.findViewById(R.id.search_history_title);
		TextView mUrl = convertView
				.findViewById(R.id.search_history_url);
		ImageView mImg = convertView
				.findViewById(R.id.search_earth);
		ImageView mLine = convertView
				.findViewById(R.id.search_history_line);
		RevealLayout mLayout = convertView
				.findViewById(R.id.search_reveal);

		mTitle.setText(item.getmTitle());
		mUrl.setText(item.getmUrl());
		
		String url = item.getmUrl();
		// Visibility and icon are set on both branches because a recycled row may still carry the
		// other state.
		if (TextUtils.isEmpty(url)) {
			mUrl.setVisibility(View.GONE);
			mImg.setImageResource(R.drawable.history_search_new);
		} else {
			mUrl.setVisibility(View.VISIBLE);
			mUrl.setText(item.getmUrl());
			mImg.setImageResource(R.drawable.search_history_earth);
		}
		mLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty URL with a title runs a search for that title, while a URL is entered
				// directly; for example, a title "cats" with no URL searches for cats, and any URL
				// opens that address. An empty URL with an empty title passes the title to
				// EnterActionEvent.
				String historyUrl = item.getmUrl();
				if (TextUtils.isEmpty(historyUrl) || historyUrl.length() == 0) {
					if (!TextUtils.isEmpty(item.getmTitle())) {
						MainActivity.INSTANCE.mTop_search
								.SearchActionEvent(item.getmTitle());
					} else {
						MainActivity.INSTANCE.mTop_search.EnterActionEvent(item
								.getmTitle());
					}
				} else {
					MainActivity.INSTANCE.mTop_search.EnterActionEvent(historyUrl);
				}
			}
		});
		return convertView;
	}
}
