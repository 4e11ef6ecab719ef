// Stand-in for the analytics SDK (not the real library): it sends nothing, it only keeps the event ids.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {
	/** Event ids given to onEvent, in order. */
	public static final List<String> events = new ArrayList<String>();

	public static void onEvent(Context context, String eventId) {
		events.add(eventId);
	}

	public static void onPause(Context context) {
	}

	public static void onResume(Context context) {
	}
}
