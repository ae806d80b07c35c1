/*
 * Makes alert dialog builders for a context, themed with the device's default alert dialog style.
 */
package com.fenlaro.extend;

import android.app.AlertDialog;
import android.content.Context;

public class AndroidGingerbread {

	public static AlertDialog.Builder createAlertDialogBuilder(Context context) {
		return new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Dialog_Alert);
	}
}
