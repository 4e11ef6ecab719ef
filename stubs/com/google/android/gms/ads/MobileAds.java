// Stand-in for the ads SDK (not the real library): it contacts no ad service.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

	public static void initialize(Context context, String appId) {
	}
}
