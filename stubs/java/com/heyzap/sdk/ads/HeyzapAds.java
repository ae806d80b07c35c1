// Stand-in for the HeyZap ads SDK (ad services are not rebuilt): start and its state, and the
// listener that InterstitialAd answers through.
package com.heyzap.sdk.ads;

import android.app.Activity;

public class HeyzapAds {

	public interface OnStatusListener {
		void onShow(String tag);
		void onClick(String tag);
		void onHide(String tag);
		void onFailedToShow(String tag);
		void onAvailable(String tag);
		void onFailedToFetch(String tag);
		void onAudioStarted();
		void onAudioFinished();
	}

	private static boolean sStarted = false;

	/**
	 * Arguments ignored; the SDK uses them.
	 */
	public static void start(String publisherId, Activity activity, int flags) {
		sStarted = true;
	}

	public static boolean hasStarted() {
		return sStarted;
	}
}
