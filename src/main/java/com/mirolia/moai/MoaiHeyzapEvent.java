/*
 * A queued event carrying a code and a tag, both given to MoaiHeyZap.AKUNotifyHeyzapEvent when
 * sent.
 */
package com.mirolia.moai;

import com.fenlaro.extend.events.RCEvent;

public class MoaiHeyzapEvent implements RCEvent {

	private final int mCode;
	private final String mTag;

	public MoaiHeyzapEvent(int code, String tag) {
		mCode = code;
		mTag = tag;
	}

	public void send() {
		MoaiHeyZap.AKUNotifyHeyzapEvent(mCode, mTag);
	}
}
