/*
 * Runnable that records a title and url as a suggestion, with the path chosen by style. For styles
 * other than 0 and 1 it also rewrites a suggestion, adds a timestamped history row, and passes the
 * url's top domain and the title to HistoryCountData.
 */
package person.browser.just.runnables;

import android.content.ContentValues;
import android.content.Context;

import java.text.SimpleDateFormat;

import person.browser.just.common.CommUtil;
import person.browser.just.controller.Controller;
import person.browser.just.data.HistoryCountData;
import person.browser.just.providers.HistoryProviderWrapper;
import person.browser.just.providers.SuggestionProviderWrapper;

public class SuggestionUpdater implements Runnable {

	private Context mContext;
	private String mTitle;
	private String mUrl;
	private int mStyle;

	public SuggestionUpdater(Context ctx, String title, String url, int style) {
		mContext = ctx;
		mTitle = title;
		mUrl = url;
		mStyle = style;
		if (mUrl.startsWith("http://www.google.com/gwt/x?u=")) {
			mUrl = mUrl.substring("http://www.google.com/gwt/x?u=".length());
		}
	}

	@Override
	public void run() {
		// Nothing is stored unless this preference is true, which is also its value when unset.
		if ( Controller.getInstance(mContext).getPreferences().getBoolean(
				"REFERENCES_GENERAL_NOTRACE", true)) {
			try {

				ContentValues values = new ContentValues();
				values.put("title", mTitle);
				values.put("url", mUrl);
				values.put("style", mStyle);
				// Style 0 takes the title path, 1 the url path, and any other value goes to
				// updateByStyle plus history.
				if (mStyle == 0) { 
					SuggestionProviderWrapper.insertTitleSuggestion(
							mContext.getContentResolver(), values);
				} else if (mStyle == 1) {
					SuggestionProviderWrapper.insertUrlSuggestion(
							mContext.getContentResolver(), values);
				} else { 
					SuggestionProviderWrapper.updateByStyle(
							mContext.getContentResolver(), values);

					ContentValues history = new ContentValues();
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					final long currentTime = System.currentTimeMillis();
					// Formats the current time as local year-month-day hours:minutes:seconds text
					// for the history row's date.
					String dateTime = sdf.format(currentTime);

					history.put("title", mTitle);
					history.put("url", mUrl);
					history.put("date", dateTime);

					HistoryProviderWrapper.insertHistory(
							mContext.getContentResolver(), history);
					HistoryCountData.createHistoryCountData(CommUtil
							.getTopDomainWithoutSubdomain(mUrl), mTitle);
				}
			} catch (Exception e) {
				// Any failure is printed and dropped, so run never throws.
				e.printStackTrace();
			}
		}
	}
}
