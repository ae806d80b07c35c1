/*
 * An EditText that is its own text, focus and editor-action listener, and forwards each of these
 * to RCNativeFactory under its view id. For one edit the three TextWatcher callbacks run in order.
 * beforeTextChanged keeps the whole old text, and onTextChanged keeps where the edit starts, what
 * was inserted and how many characters went. afterTextChanged then sends all of them together with
 * the new text. The setters map the engine's names for input type and alignment onto Android flags
 * and gravity, and keep the settings they do not name.
 */
package com.fenlaro.extend;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

// the engine's text field: it reports each edit, focus change and submit under its id
public class RCEditText extends EditText implements TextWatcher, View.OnFocusChangeListener,
		TextView.OnEditorActionListener {

	/**
	 * Remembered so that a later change of input type can apply the hidden-character
	 * transformation again.
	 */
	private boolean mPassword = false;
	/**
	 * Filled by the callbacks of one edit and read by afterTextChanged; e.g. typing "b" after "a"
	 * leaves "a", 1, "b" and 0.
	 */
	private String mOldText = "";
	private int mStart = 0;
	private String mAdded = "";
	private int mDeleted = 0;

	public RCEditText(Context context, int id) {
		super(context);
		setId(id);
		addTextChangedListener(this);
		setOnFocusChangeListener(this);
		setOnEditorActionListener(this);
	}

	public void setEditTextColor(int color) {
		setTextColor(color);
	}

	public void setEditTextSize(float size) {
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	/**
	 * "text", "number", "decimal", "phone", "email" or "url"; any other name is text. A text
	 * field keeps its line mode and the characters stay hidden while it is a password.
	 */
	public void setEditTextInputType(String name) {
		int type = InputType.TYPE_CLASS_TEXT;
		if ("number".equals(name))
			type = InputType.TYPE_CLASS_NUMBER;
		else if ("decimal".equals(name))
			type = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
		else if ("phone".equals(name))
			type = InputType.TYPE_CLASS_PHONE;
		else if ("email".equals(name))
			type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
		else if ("url".equals(name))
			type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
		// Only a text class keeps the current multi-line flag, while number and phone classes drop
		// it; e.g. "unknown" on a multi-line field gives TYPE_CLASS_TEXT |
		// TYPE_TEXT_FLAG_MULTI_LINE.
		if ((type & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT)
			type |= getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		setInputType(type);
		// setInputType may replace the transformation method, so the password state is applied
		// again after it.
		setEditTextPassword(mPassword);
	}

	public void setEditTextPassword(boolean password) {
		mPassword = password;
		if (password)
			setTransformationMethod(PasswordTransformationMethod.getInstance());
		else
			setTransformationMethod(isSingleLine() ? SingleLineTransformationMethod.getInstance() : null);
	}

	public void setEditTextAlign(String align) {
		int horizontal;
		if ("left".equals(align))
			horizontal = Gravity.LEFT;
		else if ("center".equals(align))
			horizontal = Gravity.CENTER_HORIZONTAL;
		else if ("right".equals(align))
			horizontal = Gravity.RIGHT;
		else
			return;
		// Keeps the vertical gravity bits and replaces only the horizontal ones; an unknown name
		// has already returned, leaving gravity unchanged.
		setGravity((getGravity() & Gravity.VERTICAL_GRAVITY_MASK) | horizontal);
	}

	public String getEditTextAlign() {
		int horizontal = getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
		if (horizontal == Gravity.CENTER_HORIZONTAL)
			return "center";
		if (horizontal == Gravity.RIGHT)
			return "right";
		// Any horizontal value other than center or right reads as left.
		return "left";
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		mOldText = s.toString();
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		mStart = start;
		mAdded = s.subSequence(start, start + count).toString();
		mDeleted = before;
	}

	public void afterTextChanged(Editable s) {
		RCNativeFactory.NotifyTextChangeComplete(getId(), mOldText, s.toString(), mStart, mAdded, mDeleted);
	}

	public void onFocusChange(View v, boolean hasFocus) {
		RCNativeFactory.NotifyTextOnFocus(getId(), hasFocus);
	}

	/**
	 * The keyboard's action key arrives without a key event, Enter with its key-down: each
	 * submit is told once.
	 */
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
			RCNativeFactory.NotifyTextOnSubmit(getId());
		}
		// Returning false leaves the action to the default handling as well.
		return false;
	}
}
