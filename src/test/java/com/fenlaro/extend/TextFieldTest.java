/*
 * Tests the engine's text fields. It covers how RCEditText reports edits, focus and submits, and
 * how the by-tag setters of RCNativeFactory change one field and leave the other alone. It also
 * checks that fields made before queued UI work runs keep their own tags, and that the keyboard
 * follows the focus the engine asks for.
 */
package com.fenlaro.extend;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;

import com.mirolia.moai.StartedGame;

import java.util.Arrays;

import org.junit.Test;

public class TextFieldTest extends StartedGame {

	/**
	 * Looks up the field registered under an engine tag, which is null once the field is removed.
	 */
	private RCEditText field(int tag) {
		return (RCEditText) RCViewManager.instance().getDisplayObjectByTag(tag);
	}

	/**
	 * Field 8 is made with false and is multi-line, as the input type test shows. Reading the
	 * engine afterwards lets later checks see only their own calls.
	 */
	private void makeFields() {
		RCNativeFactory.newEditText(7, 10, 20, 200, 40, true);
		RCNativeFactory.newEditText(8, 10, 80, 200, 40, false);
		engine();
	}

	@Test
	public void fieldsTellTheEngineOfEditsFocusAndSubmit() {
		makeFields();
		RCEditText seven = field(7);
		RCEditText eight = field(8);

		seven.getText().insert(0, "a");
		seven.getText().insert(1, "b");
		seven.getText().delete(1, 2);
		// Each edit gives the old text, new text, start, inserted text and deleted count; deleting
		// "b" from "ab" gives "ab", "a", 1, "" and 1.
		assertEquals(Arrays.asList(
				"RCNotifyTextChangeComplete(7, \"\", \"a\", 0, \"a\", 0)",
				"RCNotifyTextChangeComplete(7, \"a\", \"ab\", 1, \"b\", 0)",
				"RCNotifyTextChangeComplete(7, \"ab\", \"a\", 1, \"\", 1)"), engine());

		// No field has focus at first, and after focus moves from 7 to 8 the tag comes back as the
		// string "8".
		assertNull(RCNativeFactory.getViewTagFocus());
		seven.requestFocus();
		eight.requestFocus();
		assertEquals("8", RCNativeFactory.getViewTagFocus());
		eight.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// Field 7 is told it lost focus before 8 gains it, and Done, arriving without a key event,
		// sends one submit.
		assertEquals(Arrays.asList("RCNotifyTextOnFocus(7, true)", "RCNotifyTextOnFocus(7, false)",
				"RCNotifyTextOnFocus(8, true)", "RCNotifyTextOnSubmit(8)"), engine());
	}

	@Test
	public void settersByTagChangeTheFieldTheyName() {
		makeFields();
		RCNativeFactory.setTextViewText(7, "hello");
		RCNativeFactory.setViewVisible(7, false);
		RCNativeFactory.setViewPosition(7, 30, 40);
		RCNativeFactory.setTextViewAlign(7, "right");
		RCNativeFactory.setTextViewTextSizeByTag(7, 30f);
		RCNativeFactory.setTextViewColorByTag(7, 255, 0, 0, 255);
		RCNativeFactory.setViewBackgroundColorByTag(7, 0, 0, 255, 255);
		RCNativeFactory.setSecureTextViewByTag(7, true);
		RCNativeFactory.setTextViewReturnKeyByTag(7, "go");
		RCNativeFactory.setInputTypeEditTextByTag(7, "email");
		// Idles so that any work queued by the setters has run before the field is read.
		idle();

		RCEditText seven = field(7);
		assertEquals("hello", RCNativeFactory.getTextViewText(7));
		assertEquals("", RCNativeFactory.getTextViewText(8));
		assertEquals(View.INVISIBLE, seven.getVisibility());
		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) seven.getLayoutParams();
		assertEquals(30, params.x);
		assertEquals(40, params.y);
		assertEquals("right", RCViewManager.instance().getTextViewAlign(7));
		assertEquals(30f, seven.getTextSize(), 0.01f);
		// Color components run from 0 to 255, so 255, 0, 0, 255 is opaque red.
		assertEquals(Color.RED, seven.getCurrentTextColor());
		assertTrue(seven.getTransformationMethod() instanceof PasswordTransformationMethod);
		assertEquals(EditorInfo.IME_ACTION_GO, seven.getImeOptions());
		// The email type replaces the class but keeps the password transformation that was set
		// before it.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, seven.getInputType());
		assertEquals(View.VISIBLE, field(8).getVisibility());

		RCNativeFactory.removeView(7);
		idle();
		assertNull(field(7));
		// Only field 8 remains in the absolute layout.
		assertEquals(1, RCViewManager.instance().getAbsoluteViewLayout().getChildCount());
	}

	@Test
	public void fieldsMadeBeforeTheUiThreadRunsKeepTheirOwnTags() {
		// Both fields are made before idling, and each still gets its own tag and view.
		String first = RCViewManager.instance().newEditText(10, 20, 200, 40);
		String second = RCViewManager.instance().newEditText(10, 80, 200, 40);
		idle();
		assertNotNull(RCViewManager.instance().getDisplayObjectByTag(RCEditText.class, first));
		assertNotSame(RCViewManager.instance().getDisplayObjectByTag(RCEditText.class, first),
				RCViewManager.instance().getDisplayObjectByTag(RCEditText.class, second));
	}

	@Test
	public void inputTypeAndAlignKeepWhatTheyDoNotName() {
		makeFields();
		RCEditText eight = field(8);
		eight.setEditTextPassword(true);
		eight.setEditTextInputType("unknown");
		// An unknown name falls back to text, keeping field 8's multi-line flag and its hidden
		// characters.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, eight.getInputType());
		assertTrue(eight.getTransformationMethod() instanceof PasswordTransformationMethod);
		eight.setEditTextPassword(false);
		assertFalse(eight.getTransformationMethod() instanceof PasswordTransformationMethod);

		eight.setEditTextInputType("decimal");
		// A number class drops the multi-line flag.
		assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, eight.getInputType());

		eight.setEditTextAlign("center");
		// Centering keeps the vertical gravity, TOP here, and the unknown "middle" leaves the
		// alignment as it was.
		assertEquals(Gravity.TOP, eight.getGravity() & Gravity.VERTICAL_GRAVITY_MASK);
		assertEquals("center", eight.getEditTextAlign());
		eight.setEditTextAlign("middle");
		assertEquals("center", eight.getEditTextAlign());
	}

	@Test
	public void keyboardFollowsTheFocusTheEngineAsksFor() {
		makeFields();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Tag 8 takes focus and shows the keyboard; tag 0 clears the focus and hides the keyboard.
		RCNativeFactory.setKeyboardFocus(8);
		idle();
		assertTrue(field(8).hasFocus());
		assertTrue(shadowOf(imm).isSoftInputVisible());
		assertEquals(imm.isActive(), RCNativeFactory.inputMethodActive());

		RCNativeFactory.setKeyboardFocus(0);
		idle();
		assertFalse(field(8).hasFocus());
		assertFalse(shadowOf(imm).isSoftInputVisible());

		RCNativeFactory.setKeyboardFocus(8);
		idle();
		// hideKeyboard closes the keyboard that a focus request opened.
		RCNativeFactory.hideKeyboard(field(8));
		idle();
		assertFalse(shadowOf(imm).isSoftInputVisible());
	}
}
