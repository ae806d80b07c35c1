package com.fenlaro.extend;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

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
	 * Keys are matched as in MailSetting.from: without regard to case or surrounding spaces. "to"
	 * takes the same forms as the mail lists, "body" a String.
	 */
	public static SmsSetting from(HashMap<String, Object> dictionary) {
		SmsSetting setting = new SmsSetting();

		if (dictionary == null) {
			return setting;
		}

		for (Map.Entry<String, Object> each : dictionary.entrySet()) {
			String key = each.getKey();
			Object value = each.getValue();
			if (key == null || key.length() <= 0 || value == null) {
				continue;
			}

			String temp = key.toLowerCase().trim();
			if ("to".equals(temp)) {
				MailSetting.addStringObjectToCollection(setting.mToList, value);
			} else if ("body".equals(temp)) {
				if (value instanceof String) {
					setting.mBody = (String) value;
				}
			}
		}
		return setting;
	}

	// tao ra mot Intent tu doi tuong SmsSetting
	public Intent toIntent() {
		Uri uri = Uri.parse("smsto:" + TextUtils.join(";", mToList));
		Intent tempIntent = new Intent(Intent.ACTION_SENDTO, uri);
		if (mBody.length() > 0) {
			tempIntent.putExtra("sms_body", mBody);
		}
		return tempIntent;
	}
}
