/*
 * Tests the alert and activity indicator dialogs that RCNativeFactory shows, and the result the
 * engine receives for each choice.
 */
package com.fenlaro.extend;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.mirolia.moai.StartedGame;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class DialogsTest extends StartedGame {

	@Test
	public void alertSendsTheChosenButtonOrCancel() {
		RCNativeFactory.showAlert("Save", "Keep the game?", new String[] { "Yes", "Later", "No" });
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals("Keep the game?", shadowOf(alert).getMessage());
		// With three buttons the negative one is the third, and it is reported as index 2.
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(Arrays.asList("RCNativeAlertResult(2)"), engine());

		// Five choices are shown as a list whose title joins title and message with ": "; clicking
		// item 3 reports the zero-based index 3.
		RCNativeFactory.showAlert("Pick", "a level", new String[] { "1", "2", "3", "4", "5" });
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Pick: a level", shadowOf(list).getTitle());
		shadowOf(list).clickOnItem(3);
		assertEquals(Arrays.asList("RCNativeAlertResult(3)"), engine());

		RCNativeFactory.showAlert("Quit", "Sure?", new String[] { "Yes", "No" });
		// Cancelling without a choice reports -1, as cancelAlert does in the next test.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		assertEquals(Arrays.asList("RCNativeAlertResult(-1)"), engine());
	}

	@Test
	public void cancelAlertClosesTheAlert() {
		RCNativeFactory.showAlert("Quit", "Sure?", new String[] { "Yes", "No" });
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		RCNativeFactory.cancelAlert();
		idle();
		assertFalse(alert.isShowing());
		assertTrue(engine().contains("RCNativeAlertResult(-1)"));
	}

	@Test
	public void activityIndicatorShowsUpdatesAndHides() {
		// The last argument decides whether the dialog can be cancelled.
		RCNativeFactory.setActivityIndicator(true, "Loading", false);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ProgressDialog);
		assertTrue(dialog.isShowing());
		assertFalse(shadowOf(dialog).isCancelable());

		// Called again while showing, it changes the same dialog instead of making a new one.
		RCNativeFactory.setActivityIndicator(true, "Saving", true);
		assertSame(dialog, ShadowDialog.getLatestDialog());
		assertTrue(shadowOf(dialog).isCancelable());

		// Hiding passes null as text.
		RCNativeFactory.setActivityIndicator(false, null, false);
		assertFalse(dialog.isShowing());
	}
}
