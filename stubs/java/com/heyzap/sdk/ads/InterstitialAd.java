// Stand-in for the HeyZap ads SDK's interstitials: no ad network, so a fetch after start makes
// its tag available and a display uses it up; each outcome answers through the listener.
package com.heyzap.sdk.ads;

import android.app.Activity;

import java.util.HashSet;

public class InterstitialAd {

	private static final String DEFAULT_TAG = "default";

	private static HeyzapAds.OnStatusListener sListener = null;
	private static final HashSet<String> sAvailable = new HashSet<String>();
	private static String sShown = null;

	public static void setOnStatusListener(HeyzapAds.OnStatusListener listener) {
		sListener = listener;
	}

	public static void fetch() {
		fetch(DEFAULT_TAG);
	}

	/**
	 * Available at once; the SDK fetches over the network first.
	 */
	public static void fetch(String tag) {
		if (HeyzapAds.hasStarted()) {
			sAvailable.add(tag);
			if (sListener != null)
				sListener.onAvailable(tag);
		} else if (sListener != null) {
			sListener.onFailedToFetch(tag);
		}
	}

	public static boolean isAvailable() {
		return isAvailable(DEFAULT_TAG);
	}

	public static boolean isAvailable(String tag) {
		return sAvailable.contains(tag);
	}

	public static void display(Activity activity) {
		display(activity, DEFAULT_TAG);
	}

	public static void display(Activity activity, String tag) {
		if (sAvailable.remove(tag)) {
			sShown = tag;
			if (sListener != null)
				sListener.onShow(tag);
		} else if (sListener != null) {
			sListener.onFailedToShow(tag);
		}
	}

	public static void dismiss() {
		String tag = sShown;
		sShown = null;
		if (tag != null && sListener != null)
			sListener.onHide(tag);
	}
}
