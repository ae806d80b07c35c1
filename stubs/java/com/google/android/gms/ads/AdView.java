// Stand-in for Google Mobile Ads' AdView (ad services are not rebuilt): a plain View that loads
// when it has a unit id and a size, and answers through its listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	private String mAdUnitId = null;
	private AdSize mAdSize = null;
	private AdListener mAdListener = null;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		mAdSize = adSize;
	}

	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	/**
	 * Answers at once; the SDK loads asynchronously.
	 */
	public void loadAd(AdRequest request) {
		if (mAdListener == null)
			return;
		if (mAdUnitId != null && mAdSize != null)
			mAdListener.onAdLoaded();
		else
			mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
	}

	public void destroy() {
		mAdListener = null;
	}
}
