package com.fenlaro.extend;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;

// class for email configuration
public class MailSetting {

	// result code for open popup mail client 
	public static final int REQUEST_MAIL_POPUP_RESULT = 13456;

	private boolean mIsHtml;
	private LinkedHashSet<String> mToList;
	private LinkedHashSet<String> mCcList;
	private LinkedHashSet<String> mBccList;

	private String mSubject;
	private String mBody;

	private LinkedHashSet<Uri> mFileAttachments;

	// Ham khong tham so -->
	public MailSetting() {
		super();

		mIsHtml = false;
		// Sets keep insertion order and drop duplicate addresses, so each recipient appears once
		// in the intent, in the order it was added.
		mToList = new LinkedHashSet<String>();
		mCcList = new LinkedHashSet<String>();
		mBccList = new LinkedHashSet<String>();
		mSubject = "";
		mBody = "";

		mFileAttachments = new LinkedHashSet<Uri>();
	}

	// collects a path (as a file Uri; a string with a scheme is parsed as a Uri), a Uri, and
	// arrays and collections of these
	public static void addFileAttachmentObjectToCollection(Context context,
			LinkedHashSet<Uri> collection, final Object attachments) {
		if (attachments instanceof Uri) {
			collection.add((Uri) attachments);
		} else if (attachments instanceof String) {
			Uri uri = Uri.parse((String) attachments);
			collection.add(uri.getScheme() != null ? uri : Uri.fromFile(new File((String) attachments)));
		} else if (attachments instanceof Object[]) {
			for (Object each : (Object[]) attachments) {
				addFileAttachmentObjectToCollection(context, collection, each);
			}
		} else if (attachments instanceof Collection) {
			for (Object each : (Collection) attachments) {
				addFileAttachmentObjectToCollection(context, collection, each);
			}
		}
	}

	// tao tap hop String  <--  Nhan vao mot tap hop String va mot Object
	public static void addStringObjectToCollection(
			LinkedHashSet<String> collection, Object object) {

		// Input that does not fit is dropped without error: a null collection or object returns at
		// once, and any exception is swallowed. Types other than those below add nothing.
		try {
			if (collection == null || object == null) {
				return;
			}

			if (object instanceof String) {
				collection.add((String) object);
			} else if (object instanceof String[]) {
				String[] data = (String[]) object;
				for (String item : data) {
					collection.add(item);
				}
			} else if (object instanceof HashMap) {
				// lay iteractor cho gia tri: a Lua array arrives as index -> address >
				HashMap<Object, Object> items = (HashMap<Object, Object>) object;
				Iterator it = items.values().iterator();

				while (it.hasNext()) {
					Object each = it.next();
					if (each instanceof String) {
						collection.add((String) each);
					}
				}
			} else if (object instanceof Collection) {
				Collection c = (Collection) object;
				// Elements are added as they are, without a type check; duplicates are dropped by
				// the set.
				collection.addAll(c);
			}
		} catch (Exception e) {
		}

	}

	// tao ra mot Intent tu doi tuong MailSetting
	public Intent toIntent() {

		// Android expects ACTION_SEND_MULTIPLE only for several streams, so a single attachment or
		// none uses ACTION_SEND.
		String action = mFileAttachments.size() > 1 ? Intent.ACTION_SEND_MULTIPLE
				: Intent.ACTION_SEND;
		Intent tempIntent = new Intent(action);

		// The MIME type follows only the HTML flag.
		String mimeType = mIsHtml ? "text/html" : "text/plain";
		tempIntent.setType(mimeType);

		// To list email address
		if (mToList.size() > 0) {
			String[] data = mToList.toArray(new String[0]);
			tempIntent.putExtra(android.content.Intent.EXTRA_EMAIL, data);
		}

		// CC list email address
		if (mCcList.size() > 0) {
			String[] data = mCcList.toArray(new String[0]);
			tempIntent.putExtra(android.content.Intent.EXTRA_CC, data);
		}

		// BCC list email address
		if (mBccList.size() > 0) {
			String[] data = mBccList.toArray(new String[0]);
			tempIntent.putExtra(android.content.Intent.EXTRA_BCC, data);
		}

		// Subject of the mail
		if (mSubject.length() > 0) {
			tempIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mSubject);
		}

		// Body of the mail
		if (mBody.length() > 0) {
			tempIntent.putExtra(android.content.Intent.EXTRA_TEXT,
					mIsHtml ? Html.fromHtml(mBody) : mBody);
		}

		// One attachment goes as a Uri, several as a list
		if (mFileAttachments.size() == 1) {
			tempIntent.putExtra(android.content.Intent.EXTRA_STREAM, mFileAttachments.iterator().next());
		} else if (mFileAttachments.size() > 1) {
			tempIntent.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM,
					new ArrayList<Uri>(mFileAttachments));
		}

		return tempIntent;

	}

	// -------------------------------------------------------------
	// from() : ham tinh
	// <-- [context , dictionary]
	// context : app context
	// --- add all sent mail configure information ---
	// -------------------------------------------------------------
	public static MailSetting from(Context context,
			HashMap<String, Object> dictionary) {
		// A null dictionary yields a setting with empty lists, an empty subject and an empty body,
		// and the HTML flag off.
		MailSetting setting = new MailSetting();

		if (dictionary == null) {
			return setting;
		}

		// Duyet k-v cua dictionary->
		// 1. parse information from dictionary 2. put it on setting object
		for (Map.Entry<String, Object> each : dictionary.entrySet()) {
			String key = each.getKey();
			Object value = each.getValue();
			// Entries with a null or empty key, or a null value, are skipped and do not abort
			// parsing.
			if (key == null || key.length() <= 0 || value == null) {
				continue;
			}

			// Keys are matched without regard to case or surrounding spaces, so " To " and "TO"
			// both fill the To list. Unknown keys are ignored.
			String normalizedKey = key.toLowerCase().trim();
			if ("to".equals(normalizedKey)) {
				addStringObjectToCollection(setting.getToList(), value);
			} else if ("cc".equals(normalizedKey)) {
				addStringObjectToCollection(setting.getCcList(), value);
			} else if ("bcc".equals(normalizedKey)) {
				addStringObjectToCollection(setting.getBccList(), value);
			} else if ("subject".equals(normalizedKey)) {
				// A subject that is not a String is ignored and the current value stays.
				if (value instanceof String) {
					setting.setSubject((String) value);
				}
			} else if ("body".equals(normalizedKey)) {
				if (value instanceof String) {
					setting.setBody((String) value);
				}
			} else if ("isbodyhtml".equals(normalizedKey)) {
				// Only a real Boolean changes the flag. For example, the string "true" is ignored.
				if (value instanceof Boolean) {
					setting.setHtmlFlag((Boolean) value);
				}
			} else if ("attachment".equals(normalizedKey)) {
				if (value instanceof java.util.HashMap) {
					HashMap<String, Object> data = (HashMap<String, Object>) value;
					for (Map.Entry<String, Object> entry : data.entrySet()) {
						Object item = entry.getValue();
						addFileAttachmentObjectToCollection(context,
								setting.getFileAttachments(), item);
					}
				} else {
					addFileAttachmentObjectToCollection(context,
							setting.getFileAttachments(), value);
				}
			}
		}
		// ----- end for-in ----------------------------------------//

		return setting;
	}

	// Dat chuoi subject
	public void setSubject(String subject) {
		// Null becomes "", which keeps the subject non-null for toIntent.
		if (subject != null) {
			this.mSubject = subject;
		} else {
			this.mSubject = "";
		}
	}

	// Dat chuoi body
	public void setBody(String body) {
		if (body != null) {
			this.mBody = body;
		} else {
			this.mBody = "";
		}
	}

	// Dat co body la HTML
	public void setHtmlFlag(boolean htmlFlag) {
		mIsHtml = htmlFlag;
	}

	// Check body la HTML
	public boolean isHtml() {
		return mIsHtml;
	}

	// getter
	public LinkedHashSet<String> getToList() {
		return mToList;
	}

	// getter
	public String getSubject() {
		return mSubject;
	}

	// getter
	public String getBody() {
		return mBody;
	}

	// getter
	public LinkedHashSet<Uri> getFileAttachments() {
		return mFileAttachments;
	}

	// getter
	public LinkedHashSet<String> getCcList() {
		return mCcList;
	}

	// getter
	public LinkedHashSet<String> getBccList() {
		return mBccList;
	}

}
