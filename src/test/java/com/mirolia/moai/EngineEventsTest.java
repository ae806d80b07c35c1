/*
 * Tests check when queued events reach the engine. An added event waits for the event manager's
 * periodic run on the main looper, arrives in the order it was added, and is sent once. Nothing is
 * delivered after the runtime is destroyed, or after the native factory is destroyed, until update
 * is called directly. The tests also check the default store and the Lua state wrapping.
 */
package com.mirolia.moai;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.fenlaro.extend.RCMoaiRuntime;
import com.fenlaro.extend.RCNativeFactory;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class EngineEventsTest extends StartedGame {

	@Test
	public void queuedEventsReachTheEngineOnceOnTheTick() {
		RCMoaiRuntime.getEventManager().addEvent(new MoaiHeyzapEvent(1, "level1"));
		RCMoaiRuntime.getEventManager().addEvent(new MoaiAdmobAdsEvent(7));
		// engine() only runs tasks already due without moving the clock, so a freshly added event
		// is still queued.
		assertEquals(Collections.emptyList(), engine());
		idleFor(200);
		assertEquals(Arrays.asList("AKUNotifyHeyzapEvent(1, \"level1\")", "RCNotifyAdmobAdsOnListener(7)"), engine());
		idleFor(200);
		// Events delivered on one tick are not sent again on the next.
		assertEquals(Collections.emptyList(), engine());
	}

	@Test
	public void nothingIsSentAfterTheRuntimeOrTheTickEnds() {
		RCMoaiRuntime.getEventManager().addEvent(new MoaiAdmobAdsEvent(0));
		// Destroying the runtime drops the queued event.
		RCMoaiRuntime.onDestroy();
		idleFor(200);
		assertEquals(Collections.emptyList(), engine());

		RCMoaiRuntime.setMoaiActivity(activity);
		// With the factory destroyed, the periodic delivery stops, so even 1000 ms of idling sends
		// nothing; calling update directly still flushes the queue.
		RCNativeFactory.destroy();
		RCMoaiRuntime.getEventManager().addEvent(new MoaiAdmobAdsEvent(0));
		idleFor(1000);
		assertEquals(Collections.emptyList(), engine());
		RCMoaiRuntime.update();
		assertEquals(Arrays.asList("RCNotifyAdmobAdsOnListener(0)"), engine());
	}

	@Test
	public void runtimeReadsTheStoreAndWrapsTheLuaState() {
		assertEquals(RCMoaiRuntime.TARGET_STORE_GOOGLE, RCMoaiRuntime.getInstance().getTargetAppStore());
		// With the package's metadata removed, the store still falls back to Google.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = null;
		RCMoaiRuntime.setMoaiActivity(activity);
		assertEquals(RCMoaiRuntime.TARGET_STORE_GOOGLE, RCMoaiRuntime.getInstance().getTargetAppStore());
		// The state is wrapped by its address 4096, and adding a listener reads the global of that
		// name from it.
		RCMoaiRuntime.getInstance().newLuaState(4096);
		RCMoaiRuntime.getInstance().addEventListener("onAdsEvent", null);
		assertEquals(Arrays.asList("lua_getglobal(4096, \"onAdsEvent\")"), engine());
	}
}
