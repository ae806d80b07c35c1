package com.fenlaro.extend.events;

import java.util.ArrayList;

// events are added on the UI thread and sent from RCMoaiRuntime.update
public class RCEventManager {

	private final ArrayList<RCEvent> mEvents = new ArrayList<RCEvent>();

	public void addEvent(RCEvent event) {
		synchronized (mEvents) {
			mEvents.add(event);
		}
	}

	/**
	 * Sends the queued events in order; the queue is empty afterwards.
	 */
	public void sendEvents() {
		ArrayList<RCEvent> events;
		synchronized (mEvents) {
			// Copied and cleared under the lock so each send runs without it. Events added
			// meanwhile wait for the next call.
			events = new ArrayList<RCEvent>(mEvents);
			mEvents.clear();
		}
		for (RCEvent event : events) {
			event.send();
		}
	}

	public void removeAllEvents() {
		synchronized (mEvents) {
			mEvents.clear();
		}
	}
}
