/*
 * Keeps one shared manager that places native Android edit fields and dialogs over a MoaiView.
 * setMoaiView builds the view tree: a focusable FrameLayout holding the MoaiView, then an overlay
 * FrameLayout holding an AbsoluteLayout where edit fields sit at pixel coordinates. Most setters
 * post a Runnable through the MoaiView's handler, so they take effect later on the UI thread and
 * are dropped until setMoaiView has run and the view has a handler, while getters read on the
 * calling thread. Each created field is kept in listDisplayObjects, locked on that list and found
 * by id or tag. Alert choices and cancels are reported through RCNativeFactory.
 */
package com.fenlaro.extend;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mirolia.moai.MoaiActivity;
import com.mirolia.moai.MoaiLog;
import com.mirolia.moai.MoaiView;

import java.util.ArrayList;
import java.util.Iterator;

public class RCViewManager {
	/**
	 * Cast from the Activity given to the constructor; destroy sets it to null.
	 */
	private MoaiActivity mActivity;
	private MoaiView mMoaiView;
	private FrameLayout mOverlayLayout;
	private ViewGroup mContentView;
	private AbsoluteLayout mAbsoluteViewLayout;
	private ProgressDialog mActivityIndicator;
	private AlertDialog mAlertDialog;
	private ActivityIndicatorDialog mActivityIndicatorDialog;
	/**
	 * Prefix for the string tags built by the four-argument newEditText, e.g. the third field
	 * created gives "EDIT_TEXT_3".
	 */
	private static final String PREFIX_EDITTEXT = "EDIT_TEXT_";
	/**
	 * Set by init, returned by instance and cleared by destroy.
	 */
	private static RCViewManager sViewManager;
	private static MoaiActivity sActivity;
	/**
	 * Shared counter raised by both newEditText overloads on the caller's thread.
	 */
	private int currentCount = 0;
	/**
	 * Every field created by newEditText, in creation order; all lookups scan this list while
	 * holding its lock.
	 */
	private ArrayList<View> listDisplayObjects;
	/**
	 * Sent to the native side for a cancelled alert, so it cannot be mistaken for a button index
	 * of 0 or more.
	 */
	private static final int ALERT_CANCEL_RESULT = -1;

	/**
	 * Throws ClassCastException unless the activity is a MoaiActivity; the layout fields stay null
	 * until setMoaiView is called.
	 */
	public RCViewManager(Activity activity) {
		mActivity = (MoaiActivity) activity;
		listDisplayObjects = new ArrayList<View>();
		mContentView = null;
		mAbsoluteViewLayout = null;
		mActivityIndicator = null;
		mMoaiView = null;
		mOverlayLayout = null;
	}

	public ViewGroup getAbsoluteViewLayout() {
		return mAbsoluteViewLayout;
	}

	public ViewGroup getContentView() {
		return mContentView;
	}

	public FrameLayout getOverlayLayout() {
		return mOverlayLayout;
	}

	/**
	 * Returns null before onCreate or init has run and after destroy.
	 */
	public static RCViewManager instance() {
		return sViewManager;
	}

	/**
	 * Must run before any field method, because those add to mAbsoluteViewLayout and
	 * postOnUIThread needs mMoaiView; the MoaiView is added first so the overlay, added later,
	 * draws above it.
	 */
	public void setMoaiView(MoaiView view) {
		mContentView = new FrameLayout(mActivity);
		// Lets the content view take focus, which setTextViewFocusByTag uses to pull focus off a
		// field and hide the keyboard.
		mContentView.setFocusable(true);
		mContentView.setFocusableInTouchMode(true);
		mContentView.addView(view);
		mMoaiView = view;

		mOverlayLayout = new FrameLayout(mActivity);
		mContentView.addView(mOverlayLayout);

		mAbsoluteViewLayout = new AbsoluteLayout(mActivity);
		mOverlayLayout.addView(mAbsoluteViewLayout);
	}

	public static void onCreate(Activity activity) {
		MoaiLog.i("RCViewManager onCreate: Initializing RCViewManager");

		// Stored statically because init builds the instance from it.
		sActivity = (MoaiActivity) activity;
		init();
	}

	/**
	 * Replaces any existing instance with one that has no MoaiView, so setMoaiView must be called
	 * again on it.
	 */
	public static void init() {
		sViewManager = new RCViewManager(sActivity);
	}

	public boolean postOnUIThread(Runnable action) {
		return postOnUIThread(action, 0);
	}

	/**
	 * Returns false when the action is null, there is no MoaiView, or the view has no handler yet;
	 * otherwise returns Handler.postDelayed's result, with time as the delay in milliseconds.
	 */
	public boolean postOnUIThread(Runnable action, int time) {
		boolean result = false;
		if (action != null && mMoaiView != null) {
			Handler handler = mMoaiView.getHandler();
			if (handler != null)
				result = handler.postDelayed(action, time);
		}
		return result;
	}

	/**
	 * Returns true whenever the action is handed to the activity; Activity.runOnUiThread runs it
	 * at once when already on the UI thread.
	 */
	public boolean runOnUIThread(Runnable action) {
		boolean result = false;
		if (action != null && mActivity != null) {
			result = true;
			mActivity.runOnUiThread(action);
		}
		return result;
	}

	// TextView
	public String newEditText(final int left, final int top, final int width,
			final int height) {
		// The counter is raised on the calling thread so the tag is known at once; count keeps
		// this call's value for the Runnable.
		this.currentCount++;
		final int count = this.currentCount;

		final String tag = PREFIX_EDITTEXT + this.currentCount;

		postOnUIThread(new Runnable() {

			@Override
			public void run() {

				RCEditText ed = new RCEditText(mActivity, count);

				AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
						width, height, left, top);
				ed.setLayoutParams(params);
				mAbsoluteViewLayout.addView(ed);
				ed.setEditTextColor(Color.BLACK);
				// Only the string tag is set here, so the getDisplayObjectByTag(Class, String)
				// overload is the one that matches it.
				ed.setTag(tag);
				synchronized (listDisplayObjects) {
					listDisplayObjects.add(ed);
				}

			}
		});

		// Returned before the Runnable runs, so the field may not exist yet when the caller gets
		// the tag.
		return tag;
	}

	/**
	 * The caller's number becomes both the view id and the string tag and is returned unchanged;
	 * RCEditText gets currentCount as read when the Runnable runs.
	 */
	public int newEditText(final int tag, final int left, final int top,
			final int width, final int height, final boolean singleLine) {
		this.currentCount++;

		postOnUIThread(new Runnable() {

			@Override
			public void run() {

				RCEditText ed = new RCEditText(mActivity, currentCount);

				AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
						width, height, left, top);

				mAbsoluteViewLayout.addView(ed, params);

				ed.setPadding(0, 0, 0, 0);

				ed.setEditTextColor(Color.BLACK);
				ed.setId(tag);
				ed.setTag(String.valueOf(tag));
				ed.setSingleLine(singleLine);

				// Keeps the horizontal gravity bits and replaces the vertical ones: single-line
				// fields centre vertically, multi-line fields start at the top.
				int oldGravity = ed.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
				int newGravity = (singleLine) ? Gravity.CENTER_VERTICAL
						: Gravity.TOP;
				ed.setGravity(oldGravity | newGravity);

				// All four next-focus ids point at the field itself, so directional focus moves
				// stay on it.
				ed.setNextFocusDownId(tag);
				ed.setNextFocusUpId(tag);
				ed.setNextFocusLeftId(tag);
				ed.setNextFocusRightId(tag);
				synchronized (listDisplayObjects) {
					listDisplayObjects.add(ed);
				}

			}
		});

		return tag;
	}

	/**
	 * Removes the field from the layout and the list on the UI thread; an unknown tag does
	 * nothing, and the inner lock on the same list succeeds because Java monitors are reentrant.
	 */
	public void removeViewByTag(final int tag) {
		postOnUIThread(new Runnable() {

			@Override
			public void run() {
				synchronized (listDisplayObjects) {
					View view = getDisplayObjectByTag(tag);
					if (view != null) {
						mAbsoluteViewLayout.removeView(view);
						synchronized (listDisplayObjects) {
							listDisplayObjects.remove(view);
						}
					}
				}
			}
		});
	}

	public void setTextViewTextSizeByTag(final int tag, final float size) {

		postOnUIThread(new Runnable() {

			@Override
			public void run() {
				synchronized (listDisplayObjects) {
					View view = getDisplayObjectByTag(tag);
					if (view != null && view instanceof RCEditText) {
						((RCEditText) view).setEditTextSize(size);
					}
				}
			}
		});

	}

	/**
	 * Reads on the calling thread; returns an empty string when no view has that id or it is not a
	 * TextView.
	 */
	public String getTextViewTextByTag(final int tag) {
		String text = "";
		synchronized (listDisplayObjects) {
			View view = getDisplayObjectByTag(tag);
			if (view != null && view instanceof TextView) {
				text = ((TextView) view).getText().toString();
			}
		}
		return text;
	}

	/**
	 * Keeps the cursor within the new text: with a selection of 8 to 8 and new text "abc" of
	 * length 3, both ends clamp to 3.
	 */
	public void setTextViewTextByTag(final int tag, final String newText) {
		postOnUIThread(new Runnable() {

			@Override
			public void run() {
				synchronized (listDisplayObjects) {
					View view = getDisplayObjectByTag(tag);
					if (view != null && view instanceof RCEditText) {
						RCEditText editText = (RCEditText) view;
						int sel1 = editText.getSelectionStart();
						int sel2 = editText.getSelectionEnd();
						editText.setText(newText);
						int len = editText.getText().length();
						if (sel1 > len)
							sel1 = len;
						if (sel2 > len)
							sel2 = len;
						editText.setSelection(sel1, sel2);
					}
				}
			}
		});

	}

	/**
	 * With focus true and a matching field, it takes focus and the keyboard is forced up; in every
	 * other case, including an unknown tag, the content view takes focus and the keyboard is
	 * hidden.
	 */
	public void setTextViewFocusByTag(final int tag, final boolean focus) {

		postOnUIThread(new Runnable() {

			@Override
			public void run() {
				synchronized (listDisplayObjects) {
					View view = getDisplayObjectByTag(tag);
					if (view != null && view instanceof RCEditText && focus) {
						RCEditText editText = (RCEditText) view;
						editText.requestFocus();
						InputMethodManager imm = ((InputMethodManager) mActivity
								.getSystemService(Context.INPUT_METHOD_SERVICE));
						imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
					} else {
						mContentView.requestFocus();
						InputMethodManager imm = ((InputMethodManager) mActivity
								.getSystemService(Context.INPUT_METHOD_SERVICE));
						imm.hideSoftInputFromWindow(
								mContentView.getApplicationWindowToken(), 0);
					}
				}
			}
		});
	}

	// Set position x,y for view
	public void setViewPositionByTag(final int tag, final float left,
			final float top) {

		postOnUIThread(new Runnable() {

			@Override
			public void run() {
				synchronized (listDisplayObjects) {
					View view = getDisplayObjectByTag(tag);
					if (view != null) {
						AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) view
								.getLayoutParams();
						// The int cast drops the fraction, e.g. 12.7 becomes 12; the cast to
						// AbsoluteLayout params holds for fields added by newEditText.
						params.x = (int) left;
						params.y = (int) top;
						view.setLayoutParams(params);

					}

				}

			}
		});

	}

	// Get position x,y for view
	public int[] getViewPositionByTag(final int tag) {

		// Returns {x, y} from the layout params on the calling thread, or null when no view has
		// that id.
		synchronized (listDisplayObjects) {
			View view = getDisplayObjectByTag(tag);
			int[] position = null;
			if (view != null) {
				AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) view.getLayoutParams();

				position = new int[] { params.x, params.y };
			}
			return position;
		}
	}

	public void setViewVisibleByTag(final int tag, final boolean visible) {

		postOnUIThread(new Runnable() {

			@Override
			public void run() {
				synchronized (listDisplayObjects) {
					View view = getDisplayObjectByTag(tag);
					if (view != null) {
						// INVISIBLE keeps the view's space in the layout, unlike GONE.
						if (visible)
							view.setVisibility(View.VISIBLE);
						else
							view.setVisibility(View.INVISIBLE);
						view.requestLayout();
					}

				}

			}
		});

	}

	/**
	 * Searches only the field layout for the focused view and returns its tag as a string, e.g.
	 * "7" for a field made with the numeric tag 7; null when nothing there has focus.
	 */
	public String getViewTagFocus() {
		View view = this.mAbsoluteViewLayout.findFocus();
		String tag = null;
		if (view != null) {
			tag = view.getTag().toString();
		}
		return tag;
	}

	public void setTextViewReturnKey(final int tag, final String returnKey) {

		postOnUIThread(new Runnable() {

			@Override
			public void run() {
				// No list lock is taken here; the lookup takes it itself.
				View view = getDisplayObjectByTag(tag);
				if (view != null && view instanceof EditText) {
					EditText editText = (EditText) view;
					// Any unmatched string, null included, leaves the DONE action.
					int type = EditorInfo.IME_ACTION_DONE;
					if ("go".equals(returnKey))
						type = EditorInfo.IME_ACTION_GO;
					else if ("none".equals(returnKey))
						type = EditorInfo.IME_ACTION_NONE;
					else if ("next".equals(returnKey))
						type = EditorInfo.IME_ACTION_NEXT;
					else if ("search".equals(returnKey))
						type = EditorInfo.IME_ACTION_SEARCH;
					else if ("send".equals(returnKey))
						type = EditorInfo.IME_ACTION_SEND;
					editText.setImeOptions(type);
				}
			}
		});
	}

	public void setInputTypeEditTextByTag(final int tag, final String inputType) {
		postOnUIThread(new Runnable() {

			@Override
			public void run() {
				View view = getDisplayObjectByTag(tag);
				if (view != null && view instanceof RCEditText) {
					RCEditText ed = (RCEditText) view;
					ed.setEditTextInputType(inputType);
				}
			}
		});
	}

	public void setSecureTextViewByTag(final int tag, final boolean isSecure) {

		postOnUIThread(new Runnable() {

			@Override
			public void run() {
				View view = getDisplayObjectByTag(tag);
				if (view != null && view instanceof RCEditText) {
					((RCEditText) view).setEditTextPassword(isSecure);
				}

			}
		});

	}

	/**
	 * Reads on the calling thread and returns an empty string when no RCEditText has that id.
	 */
	public String getTextViewAlign(final int tag) {
		String align = "";
		RCEditText editText = getDisplayObjectByTag(RCEditText.class, tag);
		if (editText != null)
			align = editText.getEditTextAlign();
		return align;
	}

	public void setTextViewAlign(final int tag, final String align) {
		postOnUIThread(new Runnable() {

			@Override
			public void run() {
				RCEditText editText = getDisplayObjectByTag(RCEditText.class,
						tag);
				if (editText != null)
					editText.setEditTextAlign(align);

			}

		});

	}

	public void setTextViewColorByTag(final int tag, final int r,
			final int g, final int b, final int a) {
		postOnUIThread(new Runnable() {

			@Override
			public void run() {
				// Locks the manager, not the list; the lookup still locks the list inside.
				synchronized (RCViewManager.this) {
					View view = getDisplayObjectByTag(tag);
					// Color.argb takes alpha first, so r=255, g=0, b=0, a=128 gives
					// half-transparent red, 0x80FF0000.
					if (view != null && view instanceof TextView) {
						((TextView) view).setTextColor(Color
								.argb(a, r, g, b));
					}
				}
			}
		});

	}

	public void setViewBackgroundColorByTag(final int tag, final int r,
			final int g, final int b, final int a) {
		postOnUIThread(new Runnable() {

			@Override
			public void run() {
				synchronized (RCViewManager.this) {
					View view = getDisplayObjectByTag(tag);
					if (view != null) {
						view.setBackgroundColor(Color.argb(a, r, g, b));
					}
				}
			}
		});

	}

	/**
	 * Linear scan returning the first non-null entry whose view id equals tag, or null if none
	 * does.
	 */
	public View getDisplayObjectByTag(int tag) {
		View view = null;
		synchronized (listDisplayObjects) {
			View innerView;
			for (Iterator<View> iterator = listDisplayObjects.iterator(); iterator
					.hasNext();) {

				innerView = iterator.next();
				if (innerView != null) {
					if (innerView.getId() == tag) {
						view = innerView;
						break;
					}
				}
			}
		}
		return view;
	}

	/**
	 * Matches both class and string tag by equals, so numeric-tag fields match String.valueOf of
	 * their number and the others match "EDIT_TEXT_n".
	 */
	public <T extends View> T getDisplayObjectByTag(Class<T> pClass,
			String tag) {
		@SuppressWarnings("unchecked")
		T view = null;
		synchronized (listDisplayObjects) {
			View innerView;
			for (Iterator<View> iterator = listDisplayObjects.iterator(); iterator
					.hasNext();) {

				innerView = iterator.next();
				if (pClass.isInstance(innerView)) {
					if (innerView.getTag().equals(tag)) {
						view = (T) innerView;
						break;
					}

				}

			}
		}
		return view;
	}

	/**
	 * Same id scan as getDisplayObjectByTag(int), but only entries of the given class can match.
	 */
	public <T extends View> T getDisplayObjectByTag(Class<T> pClass, int tag) {
		@SuppressWarnings("unchecked")
		T view = null;
		synchronized (listDisplayObjects) {
			View innerView;
			for (Iterator<View> iterator = listDisplayObjects.iterator(); iterator
					.hasNext();) {

				innerView = iterator.next();
				if (pClass.isInstance(innerView)) {
					if (innerView.getId() == tag) {
						view = (T) innerView;
						break;
					}

				}

			}
		}
		return view;
	}

	/**
	 * Goes through the activity, not the MoaiView handler, so it works before setMoaiView; it
	 * returns at once after destroy has cleared mActivity.
	 */
	public void setActivityIndicator(final boolean show, final String message,
			final boolean cancelable) {
		if (mActivity == null)
			return;

		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				synchronized (RCViewManager.this) {
					if (mActivity == null || mActivity.isFinishing())
						return;

					if (show) {
						// One ProgressDialog is reused while shown; hiding dismisses it and drops
						// the reference, so the next show builds a new one.
						if (mActivityIndicator == null) {
							mActivityIndicator = new ProgressDialog(mActivity);
							mActivityIndicator.setOwnerActivity(mActivity);
						}

						mActivityIndicator.setCancelable(cancelable);
						if (cancelable)
							mActivityIndicator
									.setOnCancelListener(new DialogInterface.OnCancelListener() {
										// The empty listener means a user cancel only closes the
										// dialog; the field stays set, and the next show call
										// shows it again because isShowing is then false.
										public void onCancel(
												DialogInterface dialog) {
										}
									});

						if (!mActivityIndicator.isShowing())
							mActivityIndicator.show();

						// A null or empty message sets an empty one, clearing any text left from
						// an earlier show.
						if (message != null && message.length() > 0) {
							mActivityIndicator.setMessage(message);
						} else
							mActivityIndicator.setMessage("");

					} else {
						if (mActivityIndicator != null) {
							mActivityIndicator.dismiss();
							mActivityIndicator = null;
						}
					}
				}
			}
		});
	}

	/**
	 * From HONEYCOMB on, the builder comes from AndroidGingerbread; older versions use a plain
	 * AlertDialog.Builder.
	 */
	private AlertDialog.Builder createAlertDialogBuilder(Context context) {
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? AndroidGingerbread
				.createAlertDialogBuilder(context) : new AlertDialog.Builder(context);
	}

	/**
	 * One to three buttons become positive, neutral and negative buttons; more become a list of
	 * items; a null or empty array shows nothing.
	 */
	public void showAlert(final String title, final String message,
			final String[] buttons) {

		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mActivity == null || mActivity.isFinishing())
					return;

				AlertDialog.Builder alertBuilder = createAlertDialogBuilder(mActivity);

				DialogInterface.OnClickListener listenerClick = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// Maps the dialog constants to button positions, positive 0, neutral 1,
						// negative 2; list taps already give the item position, so tapping the
						// fourth of five items sends 3.
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							which = 0;
							break;
						case DialogInterface.BUTTON_NEUTRAL:
							which = 1;
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							which = 2;
							break;
						default: // for multiple choices button
							break;
						}
						synchronized (RCViewManager.this) {
							RCNativeFactory.nativeAlertResult(which);
						}
					}
				};

				DialogInterface.OnCancelListener listenerCancel = new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						synchronized (RCViewManager.this) {
							RCNativeFactory.nativeAlertResult(ALERT_CANCEL_RESULT);
						}
					}
				};

				if (buttons != null) {
					int nButtons = buttons.length;
					if (nButtons > 0) {
						if (nButtons <= 3) {
							alertBuilder.setTitle(title);
							alertBuilder.setMessage(message);
							// In this form a back press reports ALERT_CANCEL_RESULT through
							// listenerCancel.
							alertBuilder.setOnCancelListener(listenerCancel);

							alertBuilder.setPositiveButton(buttons[0],
									listenerClick);
							if (nButtons > 1)
								alertBuilder.setNeutralButton(buttons[1],
										listenerClick);
							if (nButtons > 2)
								alertBuilder.setNegativeButton(buttons[2],
										listenerClick);

						} else {
							// Title and message share the title line, e.g. "Pick" and "Size" give
							// "Pick: Size".
							alertBuilder.setTitle(title + ": " + message);
							alertBuilder.setItems(buttons, listenerClick);
						}

						synchronized (RCViewManager.this) {
							mAlertDialog = alertBuilder.create();
							// Taps outside the dialog do not close it, so a result only comes from
							// a button, an item or a cancel.
							mAlertDialog.setCanceledOnTouchOutside(false);
							mAlertDialog.show();
						}
					}
				}
			}
		});

	}

	public void cancelAlert() {
		// The field is cleared on the calling thread before posting, so a second call finds it
		// null and does nothing.
		if (mAlertDialog != null) {
			AlertDialog alert = mAlertDialog;
			mAlertDialog = null;

			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Code here will run in UI thread
					if (alert != null && alert.isShowing()) {

						// the explicit result below is the only one sent
						alert.setOnCancelListener(null);
						alert.cancel();
						RCNativeFactory
								.RCNativeAlertResult(ALERT_CANCEL_RESULT);
					}
				}
			});
		}
	}

	/**
	 * Dismisses any dialogs on the calling thread, then clears the shared instance and the
	 * activity, so instance() returns null and runOnUIThread returns false afterwards.
	 */
	public void destroy() {
		if (mAlertDialog != null)
			mAlertDialog.dismiss();
		if (mActivityIndicator != null)
			mActivityIndicator.dismiss();

		sViewManager = null;
		sActivity = null;
		mActivity = null;
	}

	/**
	 * Forwarded to the MoaiView; ignored before setMoaiView.
	 */
	public void setEnableMultiTouch(boolean enable) {
		if (mMoaiView != null) {
			mMoaiView.setEnableMultiTouch(enable);
		}
	}

}
