// Stand-in for Google Mobile Ads' InterstitialAd (ad services are not rebuilt): it loads when it
// has a unit id, shows once loaded, and answers through its listener.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	private String mAdUnitId = null;
	private AdListener mAdListener = null;
	private boolean mLoaded = false;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	/**
	 * Answers at once; the SDK loads asynchronously.
	 */
	public void loadAd(AdRequest request) {
		mLoaded = mAdUnitId != null;
		if (mAdListener == null)
			return;
		if (mLoaded)
			mAdListener.onAdLoaded();
		else
			mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
	}

	public boolean isLoaded() {
		return mLoaded;
	}

	public void show() {
		if (mLoaded) {
			mLoaded = false;
			if (mAdListener != null)
				mAdListener.onAdOpened();
		}
	}
}
