/*
 * Tests how RCNativeFactory opens the SMS and mail composers inside a started game under
 * Robolectric. Each test fills a parameter map the way the engine would, calls showPopup, and
 * reads the Intent that the activity started. canShowPopup answers from the apps the shadow
 * package manager knows, and installApp adds those apps.
 */
package com.fenlaro.extend;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.net.Uri;

import com.mirolia.moai.StartedGame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

public class ComposerTest extends StartedGame {

	/**
	 * Builds a Lua-style array whose keys are Doubles from 1 upward, so luaArray("x", "y") maps
	 * 1.0 to "x" and 2.0 to "y".
	 */
	private static HashMap<Object, Object> luaArray(Object... values) {
		HashMap<Object, Object> array = new HashMap<Object, Object>();
		for (int i = 0; i < values.length; i++) {
			array.put(Double.valueOf(i + 1), values[i]);
		}
		return array;
	}

	// an installed app whose activity takes the filter's intents
	private void installApp(String name, IntentFilter filter) {
		// Implicit activity starts only match filters that carry the default category.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		ComponentName app = new ComponentName("com.example." + name, "com.example." + name + ".Compose");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app, filter);
	}

	/**
	 * Idles the main looper first so that any posted work has run, then takes the next activity
	 * started for a result.
	 */
	private Intent started() {
		idle();
		return shadowOf(activity).getNextStartedActivityForResult().intent;
	}

	@Test
	public void smsComposerOpensOnlyWithAnSmsAppAndHoldsRecipientsAndBody() {
		assertFalse(RCNativeFactory.canShowPopup("sms"));
		IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
		filter.addDataScheme("smsto");
		installApp("sms", filter);
		assertTrue(RCNativeFactory.canShowPopup("SMS"));

		HashMap<String, Object> params = new HashMap<String, Object>();
		// The key " To " still counts as "to", and canShowPopup ignores the case of "SMS"; the two
		// numbers are joined with ';' into the smsto URI.
		params.put(" To ", luaArray("5550101", "5550102"));
		params.put("body", "Beat my score");
		RCNativeFactory.showPopup("sms", params);
		Intent intent = started();
		assertEquals(Intent.ACTION_SENDTO, intent.getAction());
		assertEquals(Uri.parse("smsto:5550101;5550102"), intent.getData());
		assertEquals("Beat my score", intent.getStringExtra("sms_body"));
	}

	@Test
	public void mailComposerCanShowOnlyWithAMailApp() throws Exception {
		assertFalse(RCNativeFactory.canShowPopup("mail"));
		// A mail app is one that takes ACTION_SEND of text/plain; "fax" is no popup kind and stays
		// false.
		installApp("mail", new IntentFilter(Intent.ACTION_SEND, "text/plain"));
		assertTrue(RCNativeFactory.canShowPopup("Mail"));
		assertFalse(RCNativeFactory.canShowPopup("fax"));
	}

	@Test
	public void mailComposerHoldsEveryRecipientSubjectBodyAndAttachment() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("to", new String[] { "a@example.com", "b@example.com" });
		params.put("cc", "c@example.com");
		params.put("BCC", luaArray("d@example.com"));
		params.put("subject", "Score");
		params.put("body", "I got 100");
		params.put("attachment", luaArray("/sdcard/shot.png", "content://shots/2"));
		RCNativeFactory.showPopup("mail", params);
		Intent intent = started();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, intent.getAction());
		assertEquals(Arrays.asList("a@example.com", "b@example.com"),
				Arrays.asList(intent.getStringArrayExtra(Intent.EXTRA_EMAIL)));
		assertEquals("c@example.com", intent.getStringArrayExtra(Intent.EXTRA_CC)[0]);
		assertEquals("d@example.com", intent.getStringArrayExtra(Intent.EXTRA_BCC)[0]);
		assertEquals("Score", intent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("I got 100", intent.getStringExtra(Intent.EXTRA_TEXT));
		ArrayList<Uri> streams = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(Arrays.asList(Uri.parse("file:///sdcard/shot.png"), Uri.parse("content://shots/2")), streams);
	}

	@Test
	public void mailWithOneAttachmentSendsItAloneAndHtmlBodyAsHtml() {
		// A single attachment, given here as a List of Uri, goes as one EXTRA_STREAM with
		// ACTION_SEND, and isBodyHtml sets the type text/html.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("to", luaArray("a@example.com"));
		params.put("body", "<b>100</b>");
		params.put("isBodyHtml", Boolean.TRUE);
		params.put("attachment", Arrays.asList(Uri.parse("content://shots/1")));
		RCNativeFactory.showPopup("mail", params);
		Intent intent = started();
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertEquals("text/html", intent.getType());
		assertEquals("a@example.com", intent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// The HTML body arrives as styled text, so its plain string drops the tags: "<b>100</b>"
		// reads as "100".
		assertEquals("100", intent.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
		assertEquals(Uri.parse("content://shots/1"), intent.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
