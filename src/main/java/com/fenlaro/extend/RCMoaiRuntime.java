/*
 * Holds process-wide state for the Moai host: the activity, its application context, one event
 * manager, and a single runtime instance that owns the store target and a Lua state.
 * setMoaiActivity must run first, because update sends queued events only once the instance and
 * the event manager exist. update sends them while holding Moai.sAkuLock. onDestroy clears the
 * events and drops all of this state except the context.
 */
package com.fenlaro.extend;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.naef.jnlua.LuaState;
import com.fenlaro.extend.events.RCEventManager;
import com.mirolia.moai.Moai;
import com.mirolia.moai.MoaiActivity;

import java.util.HashMap;

// xu ly cac su kien theo thoi gian
public class RCMoaiRuntime {

	public static final String TARGET_STORE_GOOGLE = "google";
    public static final String TARGET_STORE_AMAZON = "amazon";

	private static MoaiActivity sActivity = null;
	private static Context sContext = null;
	private static RCMoaiRuntime mInstance = null;

	private static RCEventManager sEventManager = null;

    private String mTargetAppStore = TARGET_STORE_GOOGLE;

    private LuaState luaState = null;

    private void setTargetAppStore( String targetedAppStore ) {
        mTargetAppStore = targetedAppStore;
    }

    public String getTargetAppStore() {
        return mTargetAppStore;
    }

    /**
     * A non-null activity replaces the instance and the event manager and reads the
     * targetedAppStore meta-data, keeping google when the value is absent or unreadable; a null
     * activity only clears sActivity.
     */
    public static void setMoaiActivity( MoaiActivity activity ) {
        if ( activity != null )
        {
            mInstance = new RCMoaiRuntime();
            sEventManager = new RCEventManager();
            sContext = activity.getApplicationContext();
            try {
                ApplicationInfo ai = activity.getPackageManager().getApplicationInfo( activity.getPackageName(),
                                                                      PackageManager.GET_META_DATA );
                String targetedAppStore = ai.metaData != null ? ai.metaData.getString( "targetedAppStore" ) : null;
                if ( targetedAppStore != null ) {
                    mInstance.setTargetAppStore( targetedAppStore );
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        sActivity = activity;
	}

	public static MoaiActivity getMoaiActivity() {
		return sActivity;
	}

	public static Context getContext() {
		return sContext;
	}

    /**
     * Wraps the native Lua state at the given address; getLuaState returns null until this runs.
     */
    public void newLuaState(long addr) {
        luaState = new LuaState(addr);
    }

    public LuaState getLuaState() {
        return luaState;
    }

	/**
	 * Creates an instance lazily when setMoaiActivity has not, but that instance gets no event
	 * manager, so update still does nothing.
	 */
	public static RCMoaiRuntime getInstance() {
		if (mInstance == null) {
			mInstance = new RCMoaiRuntime();
		}
		return mInstance;
	}

	public static void onDestroy() {
		if (sEventManager != null) {
			sEventManager.removeAllEvents();
		}
		mInstance = null;
		sActivity = null;
		sEventManager = null;
	}

    private interface EventListener {
        public abstract void invoke(HashMap<String,String> hashMap);
    }

	public void dispatchEventListener(String eventName, HashMap results) {
	}

    public void addEventListener(String eventName, EventListener delegate)
    {
        // Pushes the Lua global named eventName onto the stack while holding the same lock as
        // update, so this does not overlap with sending events.
        synchronized (Moai.sAkuLock) {

        if (luaState != null) {
            luaState.getGlobal(eventName);
        }
        }
    }

	public static void update() {
		if ( mInstance != null && sEventManager != null && Moai.sAkuLock != null)
        {
            synchronized (Moai.sAkuLock)
            {
                sEventManager.sendEvents();
            }
		}
	}

	public static RCEventManager getEventManager() {
		return sEventManager;
	}

    /**
     * False before setMoaiActivity or getInstance has run, and again after onDestroy.
     */
    public static boolean isValid() {
        return mInstance != null;
    }
}
