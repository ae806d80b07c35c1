/*
 * Tests check what starting the activity builds and how exit requests end it. The content root
 * holds the MoaiView under an overlay, and the overlay's first child is the absolute view layout;
 * the native factory's managers and a valid runtime exist. Teardown clears the view manager and
 * invalidates the runtime. A zero exit delay pauses the engine and finishes at once; a positive
 * delay finishes later without sending the pause.
 */
package com.mirolia.moai;

import static org.junit.Assert.*;

import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

import com.fenlaro.extend.RCMoaiRuntime;
import com.fenlaro.extend.RCNativeFactory;
import com.fenlaro.extend.RCViewManager;

import java.util.Arrays;

import org.junit.Test;

public class MoaiActivityTest extends StartedGame {

	@Test
	public void startShowsTheEngineViewUnderTheOverlays() {
		assertNotNull(Moai.sAkuLock);
		ViewGroup content = RCViewManager.instance().getContentView();
		assertSame(content, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		assertTrue(content.getChildAt(0) instanceof MoaiView);
		FrameLayout overlay = RCViewManager.instance().getOverlayLayout();
		assertSame(overlay, content.getChildAt(1));
		assertSame(RCViewManager.instance().getAbsoluteViewLayout(), overlay.getChildAt(0));
		assertTrue(overlay.getChildAt(0) instanceof AbsoluteLayout);
		assertNotNull(RCNativeFactory.getMediaManager());
		assertNotNull(RCNativeFactory.getSystemMonitor());
		assertTrue(RCMoaiRuntime.isValid());

		// Running the lifecycle through destroy clears the view manager singleton and invalidates
		// the runtime.
		controller.pause().stop().destroy();
		assertNull(RCViewManager.instance());
		assertFalse(RCMoaiRuntime.isValid());
	}

	@Test
	public void requestExitNowPausesTheEngineAndFinishes() {
		// A delay of 0 pauses the engine and finishes immediately.
		RCNativeFactory.requestExit(0);
		assertEquals(Arrays.asList("AKUPause(true)"), engine());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void requestExitLaterFinishesAfterTheDelay() {
		// With 1500 ms, the activity is still running at 1400 ms and finishing by 1600 ms, and
		// this path sends no pause.
		RCNativeFactory.requestExit(1500);
		idleFor(1400);
		assertFalse(activity.isFinishing());
		idleFor(200);
		assertTrue(activity.isFinishing());
		assertFalse(engine().contains("AKUPause(true)"));
	}
}
