/*
 * Bridges a native engine and the Android activity through static methods backed by one lazily
 * built instance. onCreate must run first: it prepares RCViewManager, caches the input method
 * service and builds the instance that holds the activity, the media manager and a started system
 * monitor. View calls go to RCViewManager by integer tag, and sound and media calls go to the
 * media manager. Notifications back to native code hold Moai.sAkuLock. The getters return null
 * until onCreate has run. Several media methods dereference getMediaManager() unchecked, so
 * calling them earlier throws NullPointerException.
 */
package com.fenlaro.extend;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Vibrator;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.mirolia.moai.Moai;
import com.mirolia.moai.MoaiActivity;
import com.mirolia.moai.MoaiLog;

import java.util.HashMap;
import java.util.List;

public class RCNativeFactory {

	/**
	 * Owned by the single instance and reached only through the static getters below.
	 */
	private RCMediaManager mMediaManager;
	private Activity mActivity;
	private RCSystemMonitor mSystemMonitor;

	/**
	 * Set in onCreate; hideKeyboard and inputMethodActive use it without a null check, so they
	 * throw if called before onCreate.
	 */
	private static InputMethodManager sInputMethodManager;
	/**
	 * Null until onCreate, which each getter checks before reading an instance field.
	 */
	private static RCNativeFactory sNativeFactory = null;

	/**
	 * The cast below means the activity must be a MoaiActivity, or construction throws
	 * ClassCastException before the monitor starts.
	 */
	private RCNativeFactory(Activity activity){
		mActivity = activity;
		
		mMediaManager = new RCMediaManager();
		mMediaManager.initSounds(activity);
		mSystemMonitor = new RCSystemMonitor((MoaiActivity)activity);
		mSystemMonitor.start();
	}

	/**
	 * RCViewManager is set up before the instance is built, because everything else here reaches
	 * views through RCViewManager.instance(). A second call builds a new instance and replaces the
	 * stored one.
	 */
	public static void onCreate(Activity activity) {
		MoaiLog.i("RCNativeFactory onCreate: Initializing RCNativeFactory");
		RCViewManager.onCreate(activity);
		sInputMethodManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		sNativeFactory = new RCNativeFactory(activity);
	}
	
	//Edit Text
	public static int newEditText(final int tag, final int x, final int y, final int width, final int height, final boolean singleLine) {
		return RCViewManager.instance().newEditText(tag, x, y, width, height, singleLine);
	}
	
	//Common
	public static void removeView(final int tag) {
		RCViewManager.instance().removeViewByTag(tag);
	}
	
	public static String getTextViewText(final int tag) {
		return RCViewManager.instance().getTextViewTextByTag(tag);
	}
	
	public static void setTextViewText(final int tag, final String text) {
		RCViewManager.instance().setTextViewTextByTag(tag, text);
	}	
	
	public static void setViewVisible(final int tag, final boolean visible){
		RCViewManager.instance().setViewVisibleByTag(tag, visible);
	}
	
	public static void setTextViewAlign(final int tag, final String align) {
		RCViewManager.instance().setTextViewAlign(tag, align);
	}

	public static void setViewPosition(final int tag, final int x, final int y) {
		RCViewManager.instance().setViewPositionByTag(tag, x, y);
	}
	
	public static String getViewTagFocus() {
		return RCViewManager.instance().getViewTagFocus();
	}
	
	/**
	 * Private; reached through setKeyboardFocus with a non-zero tag.
	 */
	private static void setTextViewFocusByTag(final int tag, final boolean hasFocus){
		RCViewManager.instance().setTextViewFocusByTag(tag, hasFocus);
	}
	
	public static void setTextViewTextSizeByTag(final int tag, final float size){
		RCViewManager.instance().setTextViewTextSizeByTag(tag, size);
	}
	
	public static void setTextViewColorByTag(final int tag, final int red, final int green, final int blue, final int alpha) {
		RCViewManager.instance().setTextViewColorByTag(tag, red, green, blue, alpha);
	}
	
	public static void setViewBackgroundColorByTag(final int tag, final int red, final int green, final int blue, final int alpha) {
		RCViewManager.instance().setViewBackgroundColorByTag(tag, red, green, blue, alpha);
	}
	public static void setSecureTextViewByTag(final int tag, final boolean isSecure){
		RCViewManager.instance().setSecureTextViewByTag(tag, isSecure);
	}
	public static void setTextViewReturnKeyByTag (final int tag, final String returnKeyType) {
		RCViewManager.instance().setTextViewReturnKey(tag, returnKeyType);
	}
	public static void setInputTypeEditTextByTag(final int tag, final String inputTypeText){
		RCViewManager.instance().setInputTypeEditTextByTag(tag, inputTypeText);
	}
	// Java -> C
	// Edit Text
	public static void NotifyTextChangeComplete(final int tag, final String oldText, final String newText, final int startPos, final String addedCharacters, final int numDeleted) {
		// Each Java-to-native notification holds Moai.sAkuLock for the whole native call, so it
		// runs one at a time with any other code that locks the same object.
		synchronized (Moai.sAkuLock) {
			RCNotifyTextChangeComplete(tag, oldText, newText, startPos, addedCharacters, numDeleted);
		}
	}

	public static void NotifyTextOnFocus(final int tag, final boolean hasFocus) {
		synchronized (Moai.sAkuLock) {
			RCNotifyTextOnFocus(tag, hasFocus);
		}
	}

	public static void NotifyTextOnSubmit(final int tag) {
		synchronized (Moai.sAkuLock) {
			RCNotifyTextOnSubmit(tag);
		}
	}
	//Admob
	public static void NotifyAdmobViewLoadResult(final boolean result) {
		synchronized (Moai.sAkuLock) {
			RCNotifyAdmobViewLoadResult(result);
		}
	}	
	public static void NotifyAdmobInterstitialLoadResult(final boolean result) {
		synchronized (Moai.sAkuLock) {
			RCNotifyAdmobInterstitialLoadResult(result);
		}
	}
	public static void NotifyAdmobOnListener(final int adID) {
		synchronized (Moai.sAkuLock) {
			RCNotifyAdmobOnListener(adID);
		}
	}
	// Utilities
	public static String getSDCardDirectory(){
	    // Returns the path whatever the mount state is; checkSDCard tells whether it can be
	    // written.
	    return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
	public static boolean checkSDCard() {
		String state = Environment.getExternalStorageState();
		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;
		// Mounted gives true, true; mounted read-only gives true, false; any other state gives
		// false, false. Only the first case makes the result true.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
		    
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
		    
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {
			mExternalStorageAvailable = mExternalStorageWriteable = false;
		}
		// Non-short-circuit & on two booleans gives the same value as &&.
		return mExternalStorageAvailable & mExternalStorageWriteable;
	}
	public static void hideKeyboard(final View view) {
		// The hide request is posted through RCViewManager so it runs on the UI thread after this
		// method returns.
		RCViewManager.instance().postOnUIThread(new Runnable() {
			@Override
			public void run() {
				sInputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);

			}
		});
	}

	private static void hideKeyboard() {
		RCViewManager.instance().postOnUIThread(new Runnable() {
			@Override
			public void run() {
				// The content view takes focus first, so no edit text keeps it, and its window
				// token is then used to hide the keyboard.
				RCViewManager.instance().getContentView().requestFocus();
				sInputMethodManager.hideSoftInputFromWindow(RCViewManager.instance().getContentView().getApplicationWindowToken(), 0);
			}

		});
	}

	/**
	 * Tag 0 is reserved to mean hide the keyboard; any other tag focuses that text view. Nothing
	 * happens without a live, non-finishing activity.
	 */
	public static void setKeyboardFocus(final int tag) {

		Activity activity = RCNativeFactory.getActivity();
		if (activity != null && !activity.isFinishing()) {
			if(tag == 0){
				RCNativeFactory.hideKeyboard();
			} else {
				RCNativeFactory.setTextViewFocusByTag(tag, true);
			}
		}
	}

	public static boolean inputMethodActive() {
		return sInputMethodManager.isActive();
	}
	
	public static void setActivityIndicator(final boolean show, final String message, final boolean canceled) {
		RCViewManager.instance().setActivityIndicator(show, message, canceled);
	}
	
	/**
	 * Passes the index of the alert button that was chosen to native code under the engine lock.
	 */
	public static void nativeAlertResult(final int index) {
		synchronized (Moai.sAkuLock) {
			RCNativeAlertResult(index);
		}
	}
	public static void showAlert(final String title, final String message, final String[] buttonNames) {
		RCViewManager.instance().showAlert(title, message, buttonNames);
	}

	public static void cancelAlert() {
		RCViewManager.instance().cancelAlert();
	}
	
	/**
	 * A non-zero delay starts a CountDownTimer on the UI thread with a 1000 ms tick whose onTick
	 * does nothing. For example, 3000 finishes the activity after about three seconds. Only the
	 * zero branch calls Moai.pause(true) before finishing.
	 */
	public static void requestExit(final int msSeconds) {
		if (msSeconds != 0) {
			RCViewManager.instance().runOnUIThread(new Runnable() {
				@Override
				public void run() {
					CountDownTimer countDownTimer = new CountDownTimer(msSeconds, 1000) {

						public void onTick(long millisUntilFinished) {
						}

						public void onFinish() {
							Activity activity = RCNativeFactory.getActivity();
							activity.finish();
						}
					};
					countDownTimer.start();
				}
			});
		} else {
			RCViewManager.instance().runOnUIThread(new Runnable() {
				@Override
				public void run() {
					Moai.pause(true);
					Activity activity = RCNativeFactory.getActivity();
					activity.finish();
				}
			});
		}
	}
	
	public static boolean canShowActivityFor(final Intent intent) {
		boolean result = false;
		Activity a = RCNativeFactory.getActivity();
		if(a != null) {
			// MATCH_DEFAULT_ONLY keeps only activities that accept the default category. Any match
			// gives true, and no activity gives false.
			List<ResolveInfo> intentList = a.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			if (intentList.size() > 0) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Only "sms" and "mail" build an intent, from default settings; any other type leaves it null,
	 * so the result is false.
	 */
	public static boolean canShowPopup(final String type) {
		Intent intent = null;
		boolean result = false;
		Activity a = RCNativeFactory.getActivity();
		if(a != null) {
			// "sms" and "mail" build their composer's intent, compared without regard to case.
			if ("sms".equalsIgnoreCase(type)) {
				intent = (new SmsSetting()).toIntent();
			} else if ("mail".equalsIgnoreCase(type)) {
				intent = (new MailSetting()).toIntent();
			}
			result = intent != null && canShowActivityFor(intent);
		}
		return result;
	}
	
	/**
	 * Types other than "sms" and "mail" are ignored with no callback.
	 */
	public static void showPopup(final String type, final HashMap params) {
		if ("sms".equalsIgnoreCase(type)) {
			showSendSmsPopup(params);
		} else if ("mail".equalsIgnoreCase(type)) {
			showSendMailPopup(params);
		}
	}

	public static void showSendSmsPopup(final HashMap paramsHash) {
		final Activity activity = RCNativeFactory.getActivity();
		if(activity != null) {
			
			// The parameters are turned into a setting on the calling thread; only the activity
			// launch is moved to the UI thread.
			final SmsSetting params = SmsSetting.from(paramsHash);
			
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The mail popup uses the same request code 2, so a result handler cannot tell
					// the two apart by code alone.
					activity.startActivityForResult(params.toIntent(), 2);
				}
			});
		}
	}

	public static void showSendMailPopup(final HashMap paramsHash) {
		final Activity activity = RCNativeFactory.getActivity();
		if(activity != null) {
			
			// Unlike SmsSetting, the mail setting is built with the activity as well as the map.
			final MailSetting params = MailSetting.from(activity, paramsHash);
						
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.startActivityForResult(params.toIntent(), 2);
				}
			});
		}
	}

	//Media
	public static void initMediaManager() {
	}
	
	/**
	 * Null before onCreate; callers that skip the check fail at that point.
	 */
	public static RCMediaManager getMediaManager() {
		return sNativeFactory != null ? sNativeFactory.mMediaManager : null;
	}
	
	public static Activity getActivity() {
		return sNativeFactory != null ? sNativeFactory.mActivity : null;
	}
	
	public static RCSystemMonitor getSystemMonitor() {
		return  sNativeFactory != null ? sNativeFactory.mSystemMonitor :  null;
	}
	//Sound
	public static void loadSoundFromDir(final String dir) {
		// A non-null activity means the instance exists, so the getMediaManager() call inside the
		// runnable has a manager. The directory is prefixed with "lua/", so "sfx" loads from
		// "lua/sfx".
		Activity activity = RCNativeFactory.getActivity();
		if(activity != null){
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getMediaManager().loadSoundFromAsset("lua/" + dir);
				}
			});
		}
	}
	public static void addSound(final String soundFolder, final int index) {
		Activity activity = RCNativeFactory.getActivity();
		if(activity != null){
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getMediaManager().addSound(soundFolder, index);
				}
			});
		}
	}
	/**
	 * Runs on the caller's thread, unlike the two loaders above, and assumes onCreate has run.
	 */
	public static int playSound(final int instrument, final int note, final float volume) {
		return getMediaManager().playSound(instrument, note, volume);
	}
	public static void stopSound(final int streamID, final float fadeOut) {
		getMediaManager().stopSound(streamID, fadeOut);
	}
	public static void cleanupSound() {
		getMediaManager().cleanup();
	}
	public static void loadEventSound(final int identify, final String path) {
		getMediaManager().loadEventSound(identify, path);
	}
	// Media
	public static void loadSoundMedia(final int identify, final String path) {
		getMediaManager().loadSound(identify, path);
	}
	/**
	 * Plays at the normal rate of 1.0.
	 */
	public static int playMedia(final int identify, final boolean isLooping) {
		return playMedia(identify, isLooping, 1.0f);
	}
	public static int playMedia(final int identify, final boolean isLooping, final float rate) {
		return getMediaManager().playMedia(identify, isLooping, rate);
	}
	public static void pauseMedia(final int identify) {
		getMediaManager().pauseMedia(identify);
	}
	public static void stopMedia(final int identify) {
		getMediaManager().stopMedia(identify);
	}
	public static void stopSound(final int identify) {
		getMediaManager().stopSound(identify);
	}
	public static void setMediaVolume(final int identify, final float volume) {
		getMediaManager().setVolume(identify, volume);
	}
	public static void releaseMedia(final int identify) {
		getMediaManager().release(identify);
	}
	/**
	 * Checks for null, so lifecycle code may call it before onCreate, and it then does nothing.
	 */
	public static void resumeMedia() {
		RCMediaManager mediaManager = RCNativeFactory.getMediaManager();
		if(mediaManager != null){
			mediaManager.resumeAll();
		}
	}
	/**
	 * Same null check as resumeMedia, so an early call does nothing.
	 */
	public static void pauseMedia() {
		RCMediaManager mediaManager = RCNativeFactory.getMediaManager();
		if(mediaManager != null){
			mediaManager.pauseAll();
		}
	}
	
	/**
	 * hasVibrator exists only from Honeycomb on; older versions call vibrate without that check,
	 * and the annotation silences the lint warning for the newer call.
	 */
	@SuppressLint("NewApi")
	public static void callVibrate(final int miliSecond) {
		Activity activity = RCNativeFactory.getActivity();
		
		// Returns early while the activity is missing or finishing, so no vibration starts as the
		// screen closes.
		if (activity == null || activity.isFinishing())
			return;
		Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		if ( v != null ) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				if(v.hasVibrator()){
					v.vibrate(miliSecond);
				}
			} else {
				v.vibrate(miliSecond);
			}
		}
	}
	
	/**
	 * Tears down the views and stops the monitor if one exists. The instance is kept, so the
	 * getters still return the old activity and managers afterwards.
	 */
	public static void destroy(){
		RCViewManager.instance().destroy();
		if(RCNativeFactory.getSystemMonitor()!= null ){
			RCNativeFactory.getSystemMonitor().stop();
		}
	}
	
	/**
	 * Wi-Fi maps to CONNECTION_WIFI and mobile to CONNECTION_WWAN. Any other active type, no
	 * active network or no activity stays CONNECTION_NONE.
	 */
	public static int getNetworkConnectionType(){
		Moai.ConnectionType result = Moai.ConnectionType.CONNECTION_NONE;
		Activity activity = RCNativeFactory.getActivity();
		if(activity!= null ){
			ConnectivityManager connManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeInfo = connManager.getActiveNetworkInfo();
			if (activeInfo != null) {
				switch (activeInfo.getType()) {
				case ConnectivityManager.TYPE_WIFI:
					result = Moai.ConnectionType.CONNECTION_WIFI;
					break;
				case ConnectivityManager.TYPE_MOBILE:
					result = Moai.ConnectionType.CONNECTION_WWAN;
					break;
				}
			}
		}
		// Native code receives the enum ordinal, so its values depend on the declaration order of
		// Moai.ConnectionType.
		return result.ordinal();
	}
	
	public static String[] getFontNames(){
		return RCTypefacesMgr.getFontNames();
	}
	
	public static void setEnableMultiTouch(final boolean enable){
		RCViewManager.instance().setEnableMultiTouch(enable);
	}
	
	/**
	 * Reads the "targetedAppStore" meta-data entry and falls back to "google" when the entry is
	 * absent. It also falls back when there is no activity, and when metaData is null, where the
	 * NullPointerException is caught and logged.
	 */
	public static String getTargetAppStore() {
		final String defaultStore = "google";
		String result = defaultStore;
		Activity activity = RCNativeFactory.getActivity();
		if(activity!= null ){
			try {
				ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
				String targetedAppStore = ai.metaData.getString("targetedAppStore");
				result = (targetedAppStore != null) ? targetedAppStore : defaultStore;
			} catch (PackageManager.NameNotFoundException e) {
				MoaiLog.i("Failed to load meta-data, NameNotFound: " + e.getMessage());
			} catch (NullPointerException e) {
				MoaiLog.i("Failed to load meta-data, NullPointer: " + e.getMessage());
			}
		}
		return result;
	}
	
	public static int getStreamVolume(final int streamType) {
		return getMediaManager().getStreamVolume(streamType);
	}
	
	public static int getStreamMaxVolume(final int streamType) {
		return getMediaManager().getStreamMaxVolume(streamType);
	}
	
	public static boolean isPackageInstalled(final String packagename){
		boolean appInstalled = false;
		try {
			Activity activity = RCNativeFactory.getActivity();
			if (activity != null) {
				PackageManager pm = activity.getPackageManager();
				// Only whether the lookup throws matters; the returned info and its signatures are
				// not used.
				pm.getPackageInfo(packagename, PackageManager.GET_SIGNATURES);
				appInstalled = true;
			}
		}
		catch (PackageManager.NameNotFoundException e) {}
		// False when no activity exists or the package lookup throws NameNotFoundException.
		return appInstalled;
	}
	
	//Native
	protected static native void RCNotifyTextChangeComplete(final int tag, final String oldText, final String newText, final int startPos, final String addedCharacters, final int numDeleted);
	/**
	 * Within this class, each of these protected natives is called only from its synchronized
	 * wrapper above.
	 */
	protected static native void RCNotifyTextOnFocus(final int tag, final boolean hasFocus);
	protected static native void RCNotifyTextOnSubmit(final int tag);
	protected static native void RCNativeAlertResult(final int index);
	protected static native void RCNotifyAdmobOnListener(final int adID);
	protected static native void RCNotifyAdmobViewLoadResult(final boolean result);
	protected static native void RCNotifyAdmobInterstitialLoadResult(final boolean result);
	/**
	 * Public and with no wrapper here; it is not called within this class.
	 */
	public static native void RCNotifyMediaSoundEndListener(final int identify);
}
