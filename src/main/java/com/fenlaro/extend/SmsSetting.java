package com.fenlaro.extend;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedHashSet;

// class for sms configuration
public class SmsSetting {

	private LinkedHashSet<String> mToList;
	private String mBody;

	public SmsSetting() {
		super();
		mToList = new LinkedHashSet<String>();
		mBody = "";
	}

	/**
	 * "to" and "body" are read as MailSetting.from reads them: keys without regard to case or
	 * surrounding spaces, "to" in the same forms as the mail lists, "body" a String.
	 */
	public static SmsSetting from(HashMap<String, Object> dictionary) {
		// Parsed as mail with a null first argument. Only the recipients and body are used.
		MailSetting mail = MailSetting.from(null, dictionary);
		SmsSetting setting = new SmsSetting();
		setting.mToList = mail.getToList();
		setting.mBody = mail.getBody();
		return setting;
	}

	// tao ra mot Intent tu doi tuong SmsSetting
	public Intent toIntent() {
		// Recipients are joined with ";" in insertion order, e.g. "smsto:5550101;5550102". The set
		// drops duplicates.
		Uri uri = Uri.parse("smsto:" + TextUtils.join(";", mToList));
		Intent tempIntent = new Intent(Intent.ACTION_SENDTO, uri);
		// An empty body adds no sms_body extra.
		if (mBody.length() > 0) {
			tempIntent.putExtra("sms_body", mBody);
		}
		return tempIntent;
	}
}
