package com.fenlaro.extend.events;

// something queued for the engine, sent while Moai.sAkuLock is held
public interface RCEvent {
	/**
	 * Called once per event, in queue order, from RCEventManager.sendEvents.
	 */
	public void send();
}
