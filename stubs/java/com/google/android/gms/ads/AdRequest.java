// Stand-in for Google Mobile Ads' AdRequest (ad services are not rebuilt): a request and the
// test devices that it names.
package com.google.android.gms.ads;

import java.util.LinkedHashSet;

public class AdRequest {

	public static final String DEVICE_ID_EMULATOR = "emulator";
	public static final int ERROR_CODE_INVALID_REQUEST = 1;

	private final LinkedHashSet<String> mTestDevices;

	private AdRequest(LinkedHashSet<String> testDevices) {
		mTestDevices = testDevices;
	}

	public static class Builder {
		private final LinkedHashSet<String> mTestDevices = new LinkedHashSet<String>();

		public Builder addTestDevice(String deviceId) {
			mTestDevices.add(deviceId);
			return this;
		}

		public AdRequest build() {
			return new AdRequest(new LinkedHashSet<String>(mTestDevices));
		}
	}
}
