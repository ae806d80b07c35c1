/*
 * Wires the activity lifecycle to the engine side. onCreate makes the lock first, because Moai's
 * calls synchronize on it. It then registers the activity, sets up RCNativeFactory, puts a
 * MoaiView into the view manager and shows the manager's content view, and only after that starts
 * the ad services. The later callbacks forward to HeyZap and to media, and pausing and teardown
 * run before the super calls.
 */
package com.mirolia.moai;

import android.app.Activity;
import android.os.Bundle;

import com.fenlaro.extend.RCMoaiRuntime;
import com.fenlaro.extend.RCNativeFactory;
import com.fenlaro.extend.RCViewManager;

// the start: builds the engine's side, shows its view and hands the lifecycle on
public class MoaiActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Moai.sAkuLock = new Object();

		RCMoaiRuntime.setMoaiActivity(this);
		RCNativeFactory.onCreate(this);
		RCViewManager.instance().setMoaiView(new MoaiView(this));
		setContentView(RCViewManager.instance().getContentView());

		MoaiHeyZap.onCreate(this);
		MoaiAdmobAds.onCreate(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		MoaiHeyZap.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MoaiHeyZap.onResume();
		RCNativeFactory.resumeMedia();
	}

	@Override
	protected void onPause() {
		RCNativeFactory.pauseMedia();
		super.onPause();
	}

	@Override
	protected void onStop() {
		MoaiHeyZap.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		MoaiHeyZap.onDestroy();
		RCNativeFactory.destroy();
		RCMoaiRuntime.onDestroy();
		super.onDestroy();
	}
}
