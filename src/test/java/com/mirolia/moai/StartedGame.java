package com.mirolia.moai;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mirolia.moai.engine.EngineCalls;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

// starts MoaiActivity as Android does and reads what reached the engine stand-in
@RunWith(RobolectricTestRunner.class)
public abstract class StartedGame {

	protected ActivityController<MoaiActivity> controller;
	protected MoaiActivity activity;

	@Before
	public void startGame() {
		// setup drives create, start, resume and makes the activity visible.
		controller = Robolectric.buildActivity(MoaiActivity.class).setup();
		activity = controller.get();
		// Drains startup calls so each test sees only its own.
		engine();
	}

	// runs what the main thread has due, then takes the engine's calls
	protected static List<String> engine() {
		// Runs only tasks due now; delayed posts need idleFor.
		idle();
		return Arrays.asList(EngineCalls.take());
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void idleFor(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
