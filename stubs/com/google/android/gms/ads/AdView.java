// Stand-in for the ads SDK (not the real library): an empty view that serves no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Every load fails with "no fill" (error code 3). The failure reaches the listener as soon as both
 * a load was asked for and a listener is set, in either order (the app calls loadAd first).
 */
public class AdView extends View {
	private AdListener mListener;
	private boolean mLoadFailed;

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		mLoadFailed = true;
		deliver();
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
		deliver();
	}

	private void deliver() {
		if (mLoadFailed && mListener != null) {
			mLoadFailed = false;
			mListener.onAdFailedToLoad(3);
		}
	}
}
