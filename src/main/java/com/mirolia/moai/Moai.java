package com.mirolia.moai;

// the engine's Java entry: its lock and the calls that go to it
public class Moai {

	/**
	 * Null until MoaiActivity starts the engine; then every call into native code holds it.
	 */
	public static Object sAkuLock = null;

	/**
	 * The engine receives the ordinal, so the order is part of its interface.
	 */
	public enum ConnectionType {
		CONNECTION_NONE,
		CONNECTION_WIFI,
		CONNECTION_WWAN
	}

	static {
		// Loaded once with the class, before any native method here can run.
		System.loadLibrary("moai");
	}

	public static void pause(boolean paused) {
		// sAkuLock stays null until MoaiActivity.onCreate, and synchronizing on null throws
		// NullPointerException.
		synchronized (sAkuLock) {
			AKUPause(paused);
		}
	}

	protected static native void AKUPause(boolean paused);
}
