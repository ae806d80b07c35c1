/*
 * Checks the device queries that RCNativeFactory answers, the touch path from the content view to
 * the engine, and how RCFileServices maps bundle paths into the assets' lua folder. Everything
 * runs in a started game whose Robolectric shadows set the storage state, the network and the
 * installed packages.
 */
package com.fenlaro.extend;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;

import com.mirolia.moai.StartedGame;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

public class DeviceTest extends StartedGame {

	@Test
	public void deviceQueriesAnswerFromTheDevice() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(RCNativeFactory.checkSDCard());
		// Read-only storage counts as no SD card; only MEDIA_MOUNTED gives true.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		assertFalse(RCNativeFactory.checkSDCard());
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), RCNativeFactory.getSDCardDirectory());

		RCNativeFactory.callVibrate(200);
		assertEquals(200, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		// The codes match the ordinals of Moai.ConnectionType: mobile gives 2 (WWAN), Wi-Fi gives
		// 1, and no active network gives 0 (NONE).
		assertEquals(2, RCNativeFactory.getNetworkConnectionType());
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(1, RCNativeFactory.getNetworkConnectionType());
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertEquals(0, RCNativeFactory.getNetworkConnectionType());

		// The test assets' lua folder is expected to hold one font, named Title without its
		// extension.
		assertEquals(Arrays.asList("Title"), Arrays.asList(RCNativeFactory.getFontNames()));
		assertEquals("google", RCNativeFactory.getTargetAppStore());

		assertFalse(RCNativeFactory.isPackageInstalled("com.example.other"));
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		shadowOf(activity.getPackageManager()).installPackage(other);
		assertTrue(RCNativeFactory.isPackageInstalled("com.example.other"));
	}

	/**
	 * Sends one ACTION_MOVE with pointer ids 0 and 1, at (10, 20) and (20, 40), to the content
	 * view's first child, and returns what reached the engine.
	 */
	private List<String> touchWithTwoPointers() {
		MotionEvent.PointerProperties[] pointers = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			pointers[i] = new MotionEvent.PointerProperties();
			pointers[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = 10 * (i + 1);
			coords[i].y = 20 * (i + 1);
		}
		long now = SystemClock.uptimeMillis();
		MotionEvent move = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 2, pointers, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
		RCViewManager.instance().getContentView().getChildAt(0).dispatchTouchEvent(move);
		return engine();
	}

	@Test
	public void multiTouchDecidesHowManyPointersReachTheEngine() {
		// A move is neither an up nor a pointer-up, so both pointers are down; once multi-touch is
		// off, only the first pointer is sent.
		assertEquals(Arrays.asList("AKUEnqueueTouchEvent(0, true, 10, 20)", "AKUEnqueueTouchEvent(1, true, 20, 40)"),
				touchWithTwoPointers());
		RCNativeFactory.setEnableMultiTouch(false);
		assertEquals(Arrays.asList("AKUEnqueueTouchEvent(0, true, 10, 20)"), touchWithTwoPointers());
	}

	@Test
	public void bundlePathsMapIntoTheAssetsLuaFolder() {
		// Only paths under /bundle/assets/lua/ are asset files. normalnizeAssetsPath turns these,
		// and bare names such as "main.lua", into paths under "lua/".
		assertTrue(RCFileServices.isAssetsFile("/bundle/assets/lua/main.lua"));
		assertFalse(RCFileServices.isAssetsFile("/bundle/assets/img.png"));
		assertEquals("lua/piano/1_60.ogg", RCFileServices.normalnizeAssetsPath("/bundle/assets/lua/piano/1_60.ogg"));
		assertEquals("lua/main.lua", RCFileServices.normalnizeAssetsPath("main.lua"));
		assertTrue(RCFileServices.doesAssetFileExist(activity, "/bundle/assets/lua/main.lua"));
		// A relative name such as "piano/1_65.ogg" is looked up under the lua folder.
		assertTrue(RCFileServices.doesAssetFileExist(activity, "piano/1_65.ogg"));
		assertFalse(RCFileServices.doesAssetFileExist(activity, "/bundle/assets/lua/none.lua"));
		// The test clip is 16 bytes long, and a missing asset gives null.
		assertEquals(16, RCFileServices.openAssetFileDescriptorFor(activity, "lua/piano/1_60.ogg").getLength());
		assertNull(RCFileServices.openAssetFileDescriptorFor(activity, "lua/none.ogg"));
	}
}
