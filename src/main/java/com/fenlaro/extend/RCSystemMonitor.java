package com.fenlaro.extend;

import android.os.Handler;

import com.mirolia.moai.MoaiActivity;

// the steady tick on the activity's main thread that sends queued events to the engine
public class RCSystemMonitor implements Runnable {

	private static final int TICK_MS = 50;

	private final Handler mHandler;
	private boolean mRunning = false;

	public RCSystemMonitor(MoaiActivity activity) {
		mHandler = new Handler(activity.getMainLooper());
	}

	public void start() {
		// A second start while running would post a second chain of ticks.
		if (!mRunning) {
			mRunning = true;
			mHandler.postDelayed(this, TICK_MS);
		}
	}

	public void stop() {
		mRunning = false;
		mHandler.removeCallbacks(this);
	}

	public void run() {
		// Checked so that a stopped monitor never posts itself again.
		if (mRunning) {
			RCMoaiRuntime.update();
			mHandler.postDelayed(this, TICK_MS);
		}
	}
}
