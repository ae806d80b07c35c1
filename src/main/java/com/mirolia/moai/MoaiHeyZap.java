/*
 * Bridges an interstitial ad SDK into the Moai runtime through static methods that share one
 * activity, an init flag and a lock object. onCreate must be called first, since it creates the
 * lock that every other method synchronizes on. init starts the SDK once on the UI thread and
 * registers a listener that turns each ad callback into an event queued on the runtime's event
 * manager. loadAds, showAds, hideAds and isAvailable act only after init has set the flag, and
 * onDestroy clears the activity and flag so init can run again.
 */
package com.mirolia.moai;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.heyzap.sdk.ads.HeyzapAds;
import com.heyzap.sdk.ads.InterstitialAd;
import com.fenlaro.extend.RCMoaiRuntime;
import com.fenlaro.extend.events.RCEventManager;

public class MoaiHeyZap {

	/**
	 * Activity handed to the SDK for start, display and the metadata lookup; set by onCreate and
	 * cleared by onDestroy.
	 */
	private static Activity sActivity = null;	
	/**
	 * Set as soon as init claims startup, before the UI-thread start runs, so the other calls may
	 * reach the SDK before start has completed.
	 */
	private static boolean isInit = false;
	/**
	 * Guards sActivity and isInit; it is null until onCreate, and synchronizing on it earlier
	 * throws NullPointerException.
	 */
	private static Object sLockHeyzap = null;
    /**
     * When true, every public ad call returns without touching the SDK; onCreate resets it to
     * false.
     */
    private static boolean isDisabled;

	public static void onCreate(Activity activity) {
        MoaiLog.d("MOAIHeyzap onCreate: Initializing HeyZap");
        MoaiHeyZap.sActivity = activity;
        MoaiHeyZap.isInit = false;
			
        MoaiHeyZap.sLockHeyzap = new Object();
        MoaiHeyZap.isDisabled = false;
	}

    public static boolean isDisabled() {
        return isDisabled;
    }

    public static void init(final String publisherID) {
        if (!MoaiHeyZap.isDisabled()) {
            synchronized (MoaiHeyZap.sLockHeyzap) {
                // Checking and setting the flag under the lock makes init run once: a second call,
                // even from another thread, returns here until onDestroy clears the flag.
                if (MoaiHeyZap.isInit) {
                    return;
                }
                MoaiHeyZap.isInit = true;
            }

            // SDK start and listener registration are posted to the UI thread, so init returns
            // before the SDK has started.
            MoaiHeyZap.sActivity.runOnUiThread(new Runnable() {
                public void run() {
                    // Each callback maps to one HeyZapEvent and queues it with the ad tag; if the
                    // runtime has no event manager yet, the callback only logs and the event is
                    // lost.
                    final HeyzapAds.OnStatusListener onStatusListener = new HeyzapAds.OnStatusListener() {
                        public void onShow(String tag) {
                            MoaiLog.d("MOAIHeyzap : onShow with tag " + tag + " , " + HeyzapAds.hasStarted());
                            RCEventManager eventManager = RCMoaiRuntime.getEventManager();
                            if (eventManager != null) {
                                // The enum ordinal is the event ID handed on, so ADS_SHOW_SUCCESS
                                // sends 3.
                                eventManager.addEvent(new MoaiHeyzapEvent(HeyZapEvent.ADS_SHOW_SUCCESS.ordinal(), tag));
                            }
                        }

                        public void onClick(String tag) {
                            MoaiLog.d("MOAIHeyzap : onClick with tag " + tag);
                            RCEventManager eventManager = RCMoaiRuntime.getEventManager();
                            if (eventManager != null) {
                                eventManager.addEvent(new MoaiHeyzapEvent(HeyZapEvent.ADS_CLICKED.ordinal(), tag));
                            }
                        }

                        public void onHide(String tag) {
                            MoaiLog.d("MOAIHeyzap : onHide with tag " + tag);
                            RCEventManager eventManager = RCMoaiRuntime.getEventManager();
                            if (eventManager != null) {
                                eventManager.addEvent(new MoaiHeyzapEvent(HeyZapEvent.ADS_DISMISSED.ordinal(), tag));
                            }
                        }

                        public void onFailedToShow(String tag) {
                            MoaiLog.d("MOAIHeyzap : onFailedToShow with tag " + tag);
                            RCEventManager eventManager = RCMoaiRuntime.getEventManager();
                            if (eventManager != null) {
                                eventManager.addEvent(new MoaiHeyzapEvent(HeyZapEvent.ADS_SHOW_FAILED.ordinal(), tag));
                            }
                        }

                        public void onAvailable(String tag) {
                            MoaiLog.d("MOAIHeyzap : onAvailable with tag " + tag + " , " + HeyzapAds.hasStarted());
                            RCEventManager eventManager = RCMoaiRuntime.getEventManager();
                            if (eventManager != null) {
                                eventManager.addEvent(new MoaiHeyzapEvent(HeyZapEvent.ADS_LOAD_SUCCESS.ordinal(), tag));
                            }
                        }

                        public void onFailedToFetch(String tag) {
                            MoaiLog.d("MOAIHeyzap : onFailedToFetch with tag " + tag);
                            RCEventManager eventManager = RCMoaiRuntime.getEventManager();
                            if (eventManager != null) {
                                eventManager.addEvent(new MoaiHeyzapEvent(HeyZapEvent.ADS_LOAD_FAILED.ordinal(), tag));
                            }
                        }

                        public void onAudioStarted() {

                        }

                        public void onAudioFinished() {

                        }
                    };

                    // HeyzapAds start flags
                    int setting = 9;
                    // Taken again on the UI thread so onDestroy cannot clear sActivity between the
                    // null check and start.
                    synchronized (MoaiHeyZap.sLockHeyzap) {
                        try {
                            // Load metadata to retrieve targetedAppStore string
                            ApplicationInfo ai = sActivity.getPackageManager().getApplicationInfo(sActivity.getPackageName(), PackageManager.GET_META_DATA);
                            // A missing metadata bundle or key makes this line or the equals below
                            // throw NullPointerException, which is caught so start still runs with
                            // the base flags.
                            String targetedAppStore = ai.metaData.getString("targetedAppStore");

                            // Add the amazon flag if built for the amazon appstore
                            if(targetedAppStore.equals("amazon")){
                                // With the store value "amazon" the flags become 9 | 4 = 13; any
                                // other value leaves 9.
                                setting |= 4;
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            MoaiLog.d("Failed to load meta-data, NameNotFound: " + e.getMessage());
                        } catch (NullPointerException e) {
                            MoaiLog.d("Failed to load meta-data, NullPointer: " + e.getMessage());
                        }
                        // Start is skipped if onDestroy ran before this task reached the UI
                        // thread.
                        if (MoaiHeyZap.sActivity != null) {
                            HeyzapAds.start(publisherID, MoaiHeyZap.sActivity, setting);
                            InterstitialAd.setOnStatusListener(onStatusListener);
                        }
                    }
                }
            });
        }
    }

    /**
     * Shows an interstitial for the given location, or the default one when location is null or
     * empty; before init it does nothing, and it does not check whether an ad has been fetched.
     */
    public static void showAds(String location) {
        if (!MoaiHeyZap.isDisabled()) {
            synchronized (MoaiHeyZap.sLockHeyzap) {
                if (MoaiHeyZap.isInit) {
                    if(location != null && (location.length() > 0)) {
                        InterstitialAd.display(MoaiHeyZap.sActivity, location);
                    } else {
                        InterstitialAd.display(MoaiHeyZap.sActivity);
                    }
                }
            }
        }
    }

    /**
     * The activity is checked before posting and again inside the task, since it may finish or be
     * cleared in between.
     */
    public static void loadAds(final String location) {
        if (!MoaiHeyZap.isDisabled()) {
            synchronized (MoaiHeyZap.sLockHeyzap) {
                if (MoaiHeyZap.isInit && MoaiHeyZap.sActivity != null && !MoaiHeyZap.sActivity.isFinishing()) {
                    MoaiHeyZap.sActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (MoaiHeyZap.sActivity != null && !MoaiHeyZap.sActivity.isFinishing()) {
                                if(location != null && (location.length() > 0)) {
                                    InterstitialAd.fetch(location);
                                } else {
                                    InterstitialAd.fetch();
                                }
                            }
                        };
                    });
                }
            }
        }
    }

    public static void hideAds() {
        if (!MoaiHeyZap.isDisabled()) {
            synchronized (MoaiHeyZap.sLockHeyzap) {
                if (MoaiHeyZap.isInit) {
                    InterstitialAd.dismiss();
                }
            }
        }
    }

    /**
     * Returns false when disabled or not yet initialized; otherwise asks the SDK about the given
     * or default location, using the same null-or-empty rule as showAds.
     */
    public static boolean isAvailable(String location) {
        boolean result = false;
        if (!MoaiHeyZap.isDisabled()) {
            synchronized (MoaiHeyZap.sLockHeyzap) {
                if (MoaiHeyZap.isInit) {
                    if(location != null && (location.length() > 0)) {
                        result = InterstitialAd.isAvailable(location);
                    } else {
                        result = InterstitialAd.isAvailable();
                    }
                }
            }
        }
        return result;
    }

	public static void onStart() {
		MoaiLog.d("MOAIHeyzap onStart: Start Heyzap");
	}

	public static void onStop() {
		MoaiLog.d("MOAIHeyzap onStop: Stop Heyzap");
	}

	/**
	 * Unlike onStart, onStop and onResume, which only log, this dismisses any showing ad and
	 * clears the flag so a later init starts the SDK again.
	 */
	public static void onDestroy() {
        MoaiLog.d("MOAIHeyzap onDestroy: Destroy Heyzap");
        if (!MoaiHeyZap.isDisabled()) {
            synchronized (MoaiHeyZap.sLockHeyzap) {
                if (MoaiHeyZap.isInit) {
                    InterstitialAd.dismiss();
                }
                // A pending init task then finds no activity and skips start.
                MoaiHeyZap.sActivity = null;
                MoaiHeyZap.isInit = false;
            }
        }
	}
	
	public static void onResume() {
		MoaiLog.d("MOAIHeyzap onResume: Resume Heyzap");
	}

	protected static native void AKUNotifyHeyzapEvent(int eventID, String adsType);

    /**
     * Constant order fixes the numeric event IDs sent via ordinal, from ADS_LOAD_FAILED as 0 to
     * ADS_DISMISSED as 5, so reordering or inserting constants changes the IDs that event
     * consumers receive.
     */
    private static enum HeyZapEvent {
		ADS_LOAD_FAILED,
		ADS_LOAD_SUCCESS,
		ADS_SHOW_FAILED,
		ADS_SHOW_SUCCESS,
		ADS_CLICKED,
		ADS_DISMISSED
	}
}
