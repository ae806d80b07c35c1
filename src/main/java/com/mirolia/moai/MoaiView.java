package com.mirolia.moai;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

// the view the engine draws on; the renderer is not rebuilt, so it only passes touches on
public class MoaiView extends View {

	private boolean mMultiTouch = true;

	public MoaiView(Context context) {
		super(context);
	}

	public void setEnableMultiTouch(boolean enable) {
		mMultiTouch = enable;
	}

	/**
	 * Each pointer's touch goes to the engine; only the first pointer while multi-touch is off.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		// Up or cancel lifts every pointer, so all of them are sent as up.
		boolean allUp = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
		// With multi-touch off, only index 0 is sent, whichever pointer that is.
		int count = mMultiTouch ? event.getPointerCount() : 1;
		for (int i = 0; i < count; i++) {
			// On a pointer-up, only the pointer at the action index is lifted and the rest stay
			// down.
			boolean down = !allUp
					&& !(action == MotionEvent.ACTION_POINTER_UP && i == event.getActionIndex());
			synchronized (Moai.sAkuLock) {
				// Coordinates are truncated to whole pixels.
				AKUEnqueueTouchEvent(event.getPointerId(i), down, (int) event.getX(i), (int) event.getY(i));
			}
		}
		return true;
	}

	protected static native void AKUEnqueueTouchEvent(int touchId, boolean down, int x, int y);
}
