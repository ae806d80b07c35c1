/*
 * A ProgressDialog subclass that adds nothing but its own type.
 */
package com.fenlaro.extend;

import android.app.ProgressDialog;
import android.content.Context;

public class ActivityIndicatorDialog extends ProgressDialog {

	public ActivityIndicatorDialog(Context context) {
		super(context);
	}
}
