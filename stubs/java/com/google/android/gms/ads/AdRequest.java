// Stand-in for Google Mobile Ads' AdRequest (ad services are not rebuilt): a request built with
// the test devices that the caller names; no ad network reads them here.
package com.google.android.gms.ads;

public class AdRequest {

	public static final String DEVICE_ID_EMULATOR = "emulator";
	public static final int ERROR_CODE_INVALID_REQUEST = 1;

	private AdRequest() {
	}

	public static class Builder {
		/**
		 * Ignores the id, which the SDK records.
		 */
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
