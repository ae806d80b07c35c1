// Stand-in for the engine's native side, Java half: what the engine stand-in
// (stubs/native/moai.c, built into libmoai.so) received, for a run or a test to read.
package com.mirolia.moai.engine;

public class EngineCalls {

	static {
		System.loadLibrary("moai");
	}

	// every call received since the last take, oldest first, e.g. "RCNotifyTextOnSubmit(8)";
	// the record is empty afterwards
	public static native String[] take();
}
