// Stand-in for Google Mobile Ads' AdListener (ad services are not rebuilt): the callbacks that
// AdView and InterstitialAd answer through.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdOpened() {
	}

	public void onAdClosed() {
	}

	public void onAdLeftApplication() {
	}
}
