/*
 * A queued event that hands its code to MoaiAdmobAds.RCNotifyAdmobAdsOnListener when sent.
 */
package com.mirolia.moai;

import com.fenlaro.extend.events.RCEvent;

public class MoaiAdmobAdsEvent implements RCEvent {

	private final int mCode;

	public MoaiAdmobAdsEvent(int code) {
		mCode = code;
	}

	public void send() {
		MoaiAdmobAds.RCNotifyAdmobAdsOnListener(mCode);
	}
}
