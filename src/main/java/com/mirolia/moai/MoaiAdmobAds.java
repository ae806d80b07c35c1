/*
 * Bridges a Moai runtime to Google Mobile Ads through static state, showing one banner at a time
 * plus an optional interstitial. onCreate records the activity and disables everything below
 * Gingerbread. init then builds two shared listeners that turn ad callbacks into MoaiAdmobAdsEvent
 * codes queued on RCEventManager, and adds two containers to the overlay. newAdsView replaces the
 * current banner, putting it in the gravity-placed container (fixed) or the full-screen absolute
 * one (dynamic), with a hidden close button. Integer arguments are enum ordinals, and every view
 * change is posted to the UI thread.
 */
package com.mirolia.moai;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.fenlaro.extend.RCMoaiRuntime;
import com.fenlaro.extend.RCViewManager;
import com.fenlaro.extend.events.RCEventManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MoaiAdmobAds {

	/**
	 * Sizes a caller passes as ints; newAdsView and the size getters compare against ordinal(), so
	 * reordering constants changes which AdSize an int selects.
	 */
	private enum AdmobAdSize {
		ADSIZE_BANNER,
		ADSIZE_LARGE_BANNER,
		ADSIZE_FULL_BANNER,
		ADSIZE_LEADERBOARD,
		ADSIZE_MEDIUM_RECTANGLE,
		ADSIZE_WIDE_SKYSCRAPER,
		ADSIZE_SMART_BANNER;

        /**
         * Clamps out-of-range input to the first constant instead of throwing: valueOf(7) or
         * valueOf(-1) yields ADSIZE_BANNER, while valueOf(3) yields ADSIZE_LEADERBOARD.
         */
        public static AdmobAdSize valueOf(int value) {
        	AdmobAdSize[] values = AdmobAdSize.values();
            return values[(value >= 0 && value < values.length) ? value : 0];
        }
    };
    
    /**
     * Position codes for moveAdsView; only LEFT_POS, RIGHT_POS and TOP_POS are tested there, so
     * any other value falls to horizontal centring or to the bottom.
     */
    private enum AdmobPos {
		BOTTOM_POS,
		TOP_POS,
		LEFT_POS,
		RIGHT_POS,
		CENTER_POS;
        
        /**
         * Same clamping as AdmobAdSize.valueOf: 5 or more, or any negative, maps to BOTTOM_POS.
         */
        public static AdmobPos valueOf(int value) {
        	AdmobPos[] values = values();
            return values[(value >= 0 && value < values.length) ? value : 0];
        }
    };
    
    /**
     * Event codes queued through MoaiAdmobAdsEvent; the ordinal is the value passed, so inserting
     * a constant shifts every later code.
     */
    private enum AdmobEvent {
    	ADMOB_VIEW_LOADED,
    	ADMOB_INTERSTITIAL_LOADED,
    	ADMOB_VIEW_FAILED_TO_LOAD,
    	ADMOB_INTERSTITIAL_FAILED_TO_LOAD,
    	ADMOB_VIEW_OPENED,
    	ADMOB_INTERSTITIAL_OPENED,
    	ADMOB_VIEW_CLOSED,
    	ADMOB_INTERSTITIAL_CLOSED,
    	ADMOB_VIEW_LEFT_APPLICATION,
    	ADMOB_INTERSTITIAL_LEFT_APPLICATION,
    	ADMOB_VIEW_BTNCLOSED_CLICKED,
    	;
    	
    	/**
    	 * Clamps like the other enums: values outside 0 to 10 become ADMOB_VIEW_LOADED.
    	 */
    	public static AdmobEvent valueOf(int value) {
    		AdmobEvent[] values = values();
			return values[(value >= 0 && value < values.length) ? value : 0];
    	}
    };
    
    protected static native void RCNotifyAdmobAdsOnListener ( int status );
	
	/**
	 * Activity from onCreate; newAdsView uses it as the context for the fixed-mode wrappers and
	 * for the package name in the close-button drawable lookup, while other code fetches
	 * RCMoaiRuntime.getMoaiActivity() afresh.
	 */
	private static Activity 				sActivity = null;
    /**
     * Fixed-mode container created by init; moveAdsView changes its gravity and newAdsView nests
     * the banner's wrapper in it.
     */
    private static LinearLayout 			mAdMobViewLayout = null;
    /**
     * Dynamic-mode container filling the overlay; the x/y, rotation and close-button methods act
     * only on its children.
     */
    private static AbsoluteLayout 			mAdMobViewAbsLayout = null;
    /**
     * Makes init run once per onCreate; onCreate clears it.
     */
    private static boolean					isInit = false;
    /**
     * The one live banner, or null; set at the end of newAdsView and cleared by destroyAds.
     */
    private static AdView 					mAdmobView = null;
    private static MoaiAdmobAds 			sInstance = null;
    /**
     * Fallback ad unit id used by newAdsView and loadInterstitial when they get a null or empty
     * id.
     */
    private static String 					sAdmobID = null;
    /**
     * Hashed device id filled by init, added as a test device whenever a request is built with
     * test true.
     */
    private static String 					sMyAndroidID = null;
    /**
     * Most recent interstitial; loadInterstitial replaces it and showInterstitial shows it once
     * loaded. onCreate does not reset it.
     */
    private static InterstitialAd 			mInterstitialAd = null;
    /**
     * Starts true so every public call is a no-op until onCreate has checked the API level.
     */
    private static boolean					isDisabled = true;
	/**
	 * Created once in init and attached to every banner, so its callbacks report for whichever
	 * banner is current.
	 */
	private static AdListener 				mAdsViewListener = null;
	/**
	 * Created once in init and attached to each new interstitial.
	 */
	private static AdListener 				mIntertitialListener = null;
    
    /**
     * Resets shared state for a new activity so init can run again; mInterstitialAd and
     * sMyAndroidID keep their old values. It must be called before init, since isDisabled starts
     * true.
     */
    public static void onCreate(Activity activity){
    	sActivity = activity;
    	isInit = false;
    	mAdMobViewLayout = null;
    	mAdMobViewAbsLayout = null;
    	sInstance = null;
    	sAdmobID = null;
    	mAdmobView = null;
    	mAdsViewListener = null;
    	mIntertitialListener = null;
    	// Below Gingerbread the whole class stays disabled, and each public method returns at its
    	// isDisabled check.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
    		isDisabled = false;
    	else
    		isDisabled = true;
    		
    }
    
    public static boolean isDisabled() {
		return isDisabled;
	}
    
    public static void init(String admobID) {
    	// A second call is ignored, including its admobID, until onCreate clears isInit.
    	if (isDisabled || isInit)
    		return;
    	isInit = true;
    	mAdmobView = null;

    	// Each callback queues an event whose code is the AdmobEvent ordinal; if the runtime has
    	// no event manager yet, the callback is dropped rather than kept for later. The errorCode
    	// of a failed load is not forwarded.
    	mAdsViewListener = new AdListener() {
    		@Override
    		public void onAdLoaded() {
    			RCEventManager eventManager = RCMoaiRuntime.getEventManager();
    	        if ( eventManager != null ) {
    	        	eventManager.addEvent ( new MoaiAdmobAdsEvent ( AdmobEvent.ADMOB_VIEW_LOADED.ordinal() ));
    	        }
    		}

    		@Override
    		public void onAdOpened() {
    			RCEventManager eventManager = RCMoaiRuntime.getEventManager();
    	        if ( eventManager != null ) {
    	        	eventManager.addEvent ( new MoaiAdmobAdsEvent ( AdmobEvent.ADMOB_VIEW_OPENED.ordinal() ));
    	        }
    		}

    		@Override
    		public void onAdClosed() {
    			RCEventManager eventManager = RCMoaiRuntime.getEventManager();
    	        if ( eventManager != null ) {
    	        	eventManager.addEvent ( new MoaiAdmobAdsEvent ( AdmobEvent.ADMOB_VIEW_CLOSED.ordinal() ));
    	        }
    		}

    		@Override
    		public void onAdFailedToLoad(int errorCode) {
    			RCEventManager eventManager = RCMoaiRuntime.getEventManager();
    	        if ( eventManager != null ) {
    	        	eventManager.addEvent ( new MoaiAdmobAdsEvent ( AdmobEvent.ADMOB_VIEW_FAILED_TO_LOAD.ordinal() ));
    	        }
    		}

    		@Override
    		public void onAdLeftApplication() {
    			RCEventManager eventManager = RCMoaiRuntime.getEventManager();
    	        if ( eventManager != null ) {
    	        	eventManager.addEvent ( new MoaiAdmobAdsEvent ( AdmobEvent.ADMOB_VIEW_LEFT_APPLICATION.ordinal() ));
    	        }
    		}
    	};
    	
    	// Mirrors the banner listener with the interstitial event codes, so the receiver can tell
    	// the two ad kinds apart.
    	mIntertitialListener = new AdListener() {
    		@Override
    		public void onAdLoaded() {
    			RCEventManager eventManager = RCMoaiRuntime.getEventManager();
    	        if ( eventManager != null ) {
    	        	eventManager.addEvent ( new MoaiAdmobAdsEvent ( AdmobEvent.ADMOB_INTERSTITIAL_LOADED.ordinal() ));
    	        }
    		}

    		@Override
    		public void onAdOpened() {
    			RCEventManager eventManager = RCMoaiRuntime.getEventManager();
    	        if ( eventManager != null ) {
    	        	eventManager.addEvent ( new MoaiAdmobAdsEvent ( AdmobEvent.ADMOB_INTERSTITIAL_OPENED.ordinal() ));
    	        }
    		}

    		@Override
    		public void onAdClosed() {
    			RCEventManager eventManager = RCMoaiRuntime.getEventManager();
    	        if ( eventManager != null ) {
    	        	eventManager.addEvent ( new MoaiAdmobAdsEvent ( AdmobEvent.ADMOB_INTERSTITIAL_CLOSED.ordinal() ));
    	        }
    		}

    		@Override
    		public void onAdFailedToLoad(int errorCode) {
    			RCEventManager eventManager = RCMoaiRuntime.getEventManager();
    	        if ( eventManager != null ) {
    	        	eventManager.addEvent ( new MoaiAdmobAdsEvent ( AdmobEvent.ADMOB_INTERSTITIAL_FAILED_TO_LOAD.ordinal() ));
    	        }
    		}

    		@Override
    		public void onAdLeftApplication() {
    			RCEventManager eventManager = RCMoaiRuntime.getEventManager();
    	        if ( eventManager != null ) {
    	        	eventManager.addEvent ( new MoaiAdmobAdsEvent ( AdmobEvent.ADMOB_INTERSTITIAL_LEFT_APPLICATION.ordinal() ));
    	        }
    		}
    	};
        
    	// The containers are built on the UI thread; later calls from the same thread that post
    	// their work the same way run after this, so newAdsView finds them in place. If no overlay
    	// layout exists, both stay null.
    	Activity activity = RCMoaiRuntime.getMoaiActivity();
        if(activity != null){
            activity.runOnUiThread( new Runnable(){
                public void run(){
            		 if ( RCViewManager.instance() != null ) {
            			 Activity activity = RCMoaiRuntime.getMoaiActivity();
            			 ViewGroup overlayLayout = RCViewManager.instance().getOverlayLayout ();
            	            
            			 if ( overlayLayout != null ) {
            				// Wraps content and starts at the bottom centre of the overlay;
            				// moveAdsView later rewrites this gravity.
            				mAdMobViewLayout = new LinearLayout(activity);
             	            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams
             	 					(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER);
             	            mAdMobViewLayout.setLayoutParams(layoutParams);
             	            overlayLayout.addView(mAdMobViewLayout);
             	            
             	            // Fills the overlay so absolute x and y coordinates are pixels from
             	            // its top-left; added second, so the FrameLayout draws it above the
             	            // fixed container.
             	            mAdMobViewAbsLayout = new AbsoluteLayout(activity);
             	            FrameLayout.LayoutParams layoutParamsAbsolute = new FrameLayout.LayoutParams (
          						   ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
             	            mAdMobViewAbsLayout.setLayoutParams(layoutParamsAbsolute);
             	            overlayLayout.addView(mAdMobViewAbsLayout);
            			 }
            		 }
                }
            });
        }
        
        // A null or empty id leaves sAdmobID null, so later calls must pass their own id.
        if ( admobID != null && admobID.length () > 0 )
        	sAdmobID = admobID;
         
        // Computed once here and reused by every test request.
        sMyAndroidID = getAndroidId();
    }
    
    /**
     * Must run on the UI thread, as both callers ensure. Removes the banner from whichever
     * container holds it, destroys it, then empties both containers, which also discards the close
     * button and, in fixed mode, the RelativeLayout wrapper.
     */
    private static void destroyAds() {
			if (isDisabled)
    			return;
    		//destroy old ad if present
    		if(mAdmobView != null){
    			ViewGroup parentGroup = (ViewGroup) mAdmobView.getParent();
    			if (parentGroup != null)
    				parentGroup.removeView(mAdmobView);
    			mAdmobView.destroy();
    		}
    		
    		// destroy layout here
    		mAdmobView = null;
      		if (mAdMobViewLayout != null)
            	mAdMobViewLayout.removeAllViews();	
        	if (mAdMobViewAbsLayout != null)
        		mAdMobViewAbsLayout.removeAllViews();	
    }
    
  	// upper-case MD5 hex of the device's android_id, used as the test device id
  	private static String getAndroidId() {
  		// Stays empty if MD5 is unavailable, and an empty id is then what test requests add.
  		String result = "";
  		String android_id = Settings.Secure.getString(RCMoaiRuntime.getContext().getContentResolver(), "android_id");
  		try {
  			byte[] thedigest = MessageDigest.getInstance("MD5").digest(android_id.getBytes());
  			StringBuffer sbbuf = new StringBuffer();
  			for(int ibyte=0; ibyte < thedigest.length; ibyte++){
  				// Masking stops sign extension: byte -1 would give "ffffffff" without the mask and
  				// gives "ff" with it.
  				String texthex = Integer.toHexString(0xff & thedigest[ibyte]);
  				// Pads single digits, so a byte of 10 yields "0a" rather than "a" and the 16-byte
  				// digest always gives 32 characters.
  				if(texthex.length() < 2)
  					texthex = '0' + texthex;
  				sbbuf.append(texthex);
  			}
  			result = sbbuf.toString();
  			// Upper-casing after the loop turns "0a" into "0A".
  			result = result.toUpperCase();
  		} catch (NoSuchAlgorithmException e) {
  			e.printStackTrace();
  		}
  		return result;
  	}

      /**
       * Builds and loads a new banner, replacing any current one. adSize is an AdmobAdSize
       * ordinal, test adds this device as a test device, and dynamic picks the absolute container
       * over the gravity-placed one.
       */
      public static void newAdsView(final int adSize, final String admobId, final boolean test, final boolean dynamic){
      	
      	if (isDisabled)
    			return;
      	
		final String adUnitId;
      	// An explicit non-empty id wins; otherwise the init id is used; with neither, the call
      	// returns before touching the current banner. For admobId "" and sAdmobID null nothing
      	// happens.
      	if ((admobId == null || admobId.length() == 0) && sAdmobID != null)
			adUnitId = sAdmobID;
      	else if (admobId == null || admobId.length() == 0)
      		return;
		else 
			adUnitId = admobId;
      	
          Activity activity = RCMoaiRuntime.getMoaiActivity();
          if(activity != null){
              activity.runOnUiThread( new Runnable(){
                  public void run(){

                	  Activity activity = RCMoaiRuntime.getMoaiActivity();
                	  if(activity != null){

                		  // Clears the previous banner and close button first, so at most one
                		  // banner lives in the containers.
                		  destroyAds();
                		  
                		  //create layout button to close
              			Button btnClose = new Button(activity);
              			Resources res =  activity.getResources();
              			// Needs a drawable named close_btn in the app's package; its id is looked
              			// up by name at run time.
              			btnClose.setBackgroundDrawable( activity.getResources ().getDrawable( res.getIdentifier("close_btn", "drawable", sActivity.getPackageName()) ) );
              			btnClose.setOnClickListener(new View.OnClickListener() {
  							@Override
  							public void onClick(View view) {
  								RCEventManager eventManager = RCMoaiRuntime.getEventManager();
  					  	        if ( eventManager != null ) {
  					  	        	eventManager.addEvent ( new MoaiAdmobAdsEvent ( AdmobEvent.ADMOB_VIEW_BTNCLOSED_CLICKED.ordinal() ));
  					  	        }							
  							}
  						});
              			
              			AdView adView = new AdView(RCMoaiRuntime.getContext());
              			adView.setAdUnitId(adUnitId);
              			// Unknown size codes fall back to BANNER, matching getAdsViewWidth and
              			// getAdsViewHeight.
              			if (adSize == AdmobAdSize.ADSIZE_BANNER.ordinal())
              				adView.setAdSize(AdSize.BANNER);
              			else if (adSize == AdmobAdSize.ADSIZE_LARGE_BANNER.ordinal())
              				adView.setAdSize(AdSize.LARGE_BANNER);
              			else if (adSize == AdmobAdSize.ADSIZE_FULL_BANNER.ordinal())
              				adView.setAdSize(AdSize.FULL_BANNER);
              			else if (adSize == AdmobAdSize.ADSIZE_LEADERBOARD.ordinal())
              				adView.setAdSize(AdSize.LEADERBOARD);
              			else if (adSize == AdmobAdSize.ADSIZE_MEDIUM_RECTANGLE.ordinal())
              				adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
              			else if (adSize == AdmobAdSize.ADSIZE_WIDE_SKYSCRAPER.ordinal())
              				adView.setAdSize(AdSize.WIDE_SKYSCRAPER);
              			else if (adSize == AdmobAdSize.ADSIZE_SMART_BANNER.ordinal())
              				adView.setAdSize(AdSize.SMART_BANNER);
              			else 
              				adView.setAdSize(AdSize.BANNER);
              			
              			//fixed layout: ad in the gravity-positioned layout, close button anchored to its top-left corner
              			if ( !dynamic ) {
              				// Fixed mode nests a RelativeLayout in the gravity-placed container so
              				// the button can be positioned relative to the ad's container.
              				RelativeLayout layoutAds = new RelativeLayout(sActivity);
              				layoutAds.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
              				mAdMobViewLayout.addView(layoutAds);
              						
              				LinearLayout containerAds = new LinearLayout(sActivity);
              				containerAds.setOrientation(LinearLayout.HORIZONTAL);
              				RelativeLayout.LayoutParams containerAdsLayout = new RelativeLayout.LayoutParams(
              						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
              				containerAdsLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
              				containerAds.setLayoutParams(containerAdsLayout);
              				layoutAds.addView(containerAds);
              				
              			    // The id lets the button's alignment rules below reference the
              			    // container; the two must share it.
              			    int id = 138643541; 
              				containerAds.setId(id);
              				containerAds.addView(adView);
              				
              				final float scale = res.getDisplayMetrics().density;
              				// Converts 35 dp to pixels with rounding: at density 2.0, 35*2+0.5 =
              				// 70.5, cast to 70.
              				int pixel = (int) (35 * scale + 0.5f);
              				RelativeLayout.LayoutParams layoutParamsBtnClose = new RelativeLayout.LayoutParams(pixel, pixel);
              				// The cast truncates toward zero, so at density 2.0, -5*2+0.5 = -9.5
              				// becomes -9, moving the button 9 pixels up and left of the ad's
              				// top-left corner.
              				layoutParamsBtnClose.topMargin = (int) (-5 * scale + 0.5f);
              				layoutParamsBtnClose.leftMargin = (int) (-5 * scale + 0.5f);
              			    layoutParamsBtnClose.addRule(RelativeLayout.ALIGN_LEFT, id);
              			    layoutParamsBtnClose.addRule(RelativeLayout.ALIGN_TOP, id);
              			    btnClose.setLayoutParams(layoutParamsBtnClose);
              			    layoutAds.addView(btnClose);
              			}
              			else {
              				// Dynamic mode places the ad at (0,0) in the full-overlay layout;
              				// setAdsViewX, setAdsViewY and setAdsViewPos move it later.
              				AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams
          						(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0);
              				adView.setLayoutParams(layoutParams);
              				mAdMobViewAbsLayout.addView(adView);
              				
              				final float scale = res.getDisplayMetrics().density;
              				int pixel = (int) (35 * scale + 0.5f);
              				// The button also starts at (0,0) and is added after the ad, so it
              				// draws over the ad's corner; setAdsViewCloseX and setAdsViewCloseY
              				// move it on its own.
              				AbsoluteLayout.LayoutParams absoluteLayoutParams = new AbsoluteLayout.LayoutParams(pixel, pixel, 0, 0);
              				btnClose.setLayoutParams(absoluteLayoutParams);
              				mAdMobViewAbsLayout.addView(btnClose);
              			}
              			
      					// Starts hidden in both modes; setAdsViewCloseVisible can reveal only the
      					// dynamic one, since getCloseButton searches the absolute layout.
      					btnClose.setVisibility(View.GONE);
      					
                  		AdRequest.Builder builder = new AdRequest.Builder();
                  		// Emulator requests are always test requests; the real device is added
                  		// only when test is true.
                  		builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
                  		
                  		if ( test )
                  			builder.addTestDevice( sMyAndroidID );
                  		
                  		AdRequest adRequest = builder.build();
                  		// The shared listener reports on this banner; from here on mAdmobView
                  		// points at the new view, which reloadAdsView, setAdsViewPos and the pivot
                  		// setters rely on.
                  		adView.setAdListener ( mAdsViewListener );
                  		adView.loadAd(adRequest);
                  		mAdmobView = adView;
              		}
                }
            });
        }

    }
    
    /**
     * Requests a fresh ad into the existing banner, keeping its size, unit id and placement; with
     * no banner it does nothing.
     */
    public static void reloadAdsView(final boolean test) {
    	
    	if (isDisabled)
			return;
    	
    	Activity activity = RCMoaiRuntime.getMoaiActivity();
        if(activity != null){
            activity.runOnUiThread( new Runnable(){
                public void run(){		
                  		if(mAdmobView != null){
                  			AdRequest.Builder builder = new AdRequest.Builder();
                      		builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
                      		if ( test )
                      			builder.addTestDevice( sMyAndroidID );
                      		
                      		AdRequest adRequest = builder.build();
                			mAdmobView.loadAd(adRequest);
                		}
                }
            });
        }
    }
    
    /**
     * Removes the banner and close button but leaves both containers and any interstitial in
     * place, so newAdsView can be called again.
     */
    public static void destroyAdsView() {
    	
    	if (isDisabled)
			return;
        	
    	Activity activity = RCMoaiRuntime.getMoaiActivity();
        if(activity != null){
            activity.runOnUiThread( new Runnable(){
                public void run(){
                  		destroyAds();
                }
            });
        }
    }
    
    /**
     * Toggles the containers, not the ad, so a hidden state carries over when newAdsView replaces
     * the banner; GONE also hides the close button along with its container.
     */
    public static void setAdsViewVisible(final boolean visible) {
    	
    	if (isDisabled)
			return;
    	
    	Activity activity = RCMoaiRuntime.getMoaiActivity();
        if(activity != null){
            activity.runOnUiThread( new Runnable(){
                public void run(){
                	int visib = visible ? View.VISIBLE : View.GONE;
                	if (mAdMobViewLayout != null)
                		mAdMobViewLayout.setVisibility(visib);
                	if (mAdMobViewAbsLayout != null)
                		mAdMobViewAbsLayout.setVisibility(visib);
                }
            });
        }
    }
    
    /**
     * Needs no banner and runs on the caller's thread; AdSize converts the size from dp to pixels
     * for the current context. For ADSIZE_BANNER, a 320 dp width at density 2.0 gives 640.
     */
    public static int getAdsViewWidth(int adSize){
    	
    	if (isDisabled)
			return 0;
    	
    	AdSize size;
    	if (adSize == AdmobAdSize.ADSIZE_BANNER.ordinal())
			size = AdSize.BANNER;
		else if (adSize == AdmobAdSize.ADSIZE_LARGE_BANNER.ordinal())
			size = AdSize.LARGE_BANNER;
		else if (adSize == AdmobAdSize.ADSIZE_FULL_BANNER.ordinal())
			size = AdSize.FULL_BANNER;
		else if (adSize == AdmobAdSize.ADSIZE_LEADERBOARD.ordinal())
			size = AdSize.LEADERBOARD;
		else if (adSize == AdmobAdSize.ADSIZE_MEDIUM_RECTANGLE.ordinal())
			size = AdSize.MEDIUM_RECTANGLE;
		else if (adSize == AdmobAdSize.ADSIZE_WIDE_SKYSCRAPER.ordinal())
			size = AdSize.WIDE_SKYSCRAPER;
		else if (adSize == AdmobAdSize.ADSIZE_SMART_BANNER.ordinal())
			size = AdSize.SMART_BANNER;
		else
			size = AdSize.BANNER;
    	
    	return size.getWidthInPixels(RCMoaiRuntime.getContext());
    }
    
    /**
     * Same mapping as getAdsViewWidth; ADSIZE_BANNER's 50 dp height gives 100 pixels at density
     * 2.0 and 75 at 1.5.
     */
    public static int getAdsViewHeight(int adSize){
    	
    	if (isDisabled)
			return 0;
    	
    	AdSize size;
    	if (adSize == AdmobAdSize.ADSIZE_BANNER.ordinal())
			size = AdSize.BANNER;
		else if (adSize == AdmobAdSize.ADSIZE_LARGE_BANNER.ordinal())
			size = AdSize.LARGE_BANNER;
		else if (adSize == AdmobAdSize.ADSIZE_FULL_BANNER.ordinal())
			size = AdSize.FULL_BANNER;
		else if (adSize == AdmobAdSize.ADSIZE_LEADERBOARD.ordinal())
			size = AdSize.LEADERBOARD;
		else if (adSize == AdmobAdSize.ADSIZE_MEDIUM_RECTANGLE.ordinal())
			size = AdSize.MEDIUM_RECTANGLE;
		else if (adSize == AdmobAdSize.ADSIZE_WIDE_SKYSCRAPER.ordinal())
			size = AdSize.WIDE_SKYSCRAPER;
		else if (adSize == AdmobAdSize.ADSIZE_SMART_BANNER.ordinal())
			size = AdSize.SMART_BANNER;
		else
			size = AdSize.BANNER;
    	
    	return size.getHeightInPixels(RCMoaiRuntime.getContext());
    }
    
    /**
     * Starts loading an interstitial for showInterstitial; it resolves the unit id the same way as
     * newAdsView and returns without loading when none is available.
     */
    public static void loadInterstitial(final String admobId, final boolean test) {
    	
    	if (isDisabled)
			return;
    	
    	final String adUnitId;
      	if ((admobId == null || admobId.length() == 0) && sAdmobID != null)
			adUnitId = sAdmobID;
      	else if (admobId == null || admobId.length() == 0)
      		return;
		else 
			adUnitId = admobId;
      	
    	Activity activity = RCMoaiRuntime.getMoaiActivity();
        if(activity != null){
            activity.runOnUiThread( new Runnable(){
                public void run(){		
                    Activity activity = RCMoaiRuntime.getMoaiActivity();
                    if(activity != null){
                    	// The previous interstitial is dropped, so only the newest one can be
                    	// shown.
                    	if (mInterstitialAd != null)
                    		mInterstitialAd = null;
                    	mInterstitialAd = new InterstitialAd(RCMoaiRuntime.getContext());  
						mInterstitialAd.setAdUnitId(adUnitId);  
						mInterstitialAd.setAdListener( mIntertitialListener );
						AdRequest.Builder builder = new AdRequest.Builder();
						builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
                  		if ( test )
                  			builder.addTestDevice( sMyAndroidID );
                  		
                  		AdRequest adRequest = builder.build();
  		        		// Results arrive through mIntertitialListener as ADMOB_INTERSTITIAL_LOADED
  		        		// or ADMOB_INTERSTITIAL_FAILED_TO_LOAD events.
  		        		mInterstitialAd.loadAd(adRequest); 
                    }
                }
            });
        }
    }
    
    /**
     * Does nothing until the loaded check passes, so callers should wait for the
     * ADMOB_INTERSTITIAL_LOADED event; an early call is not remembered.
     */
    public static void showInterstitial() {
    	
    	if (isDisabled)
			return;
    	
    	Activity activity = RCMoaiRuntime.getMoaiActivity();
        if(activity != null){
            activity.runOnUiThread( new Runnable(){
                public void run(){		
                    if (mInterstitialAd != null && mInterstitialAd.isLoaded()) 
                    	mInterstitialAd.show();
                }
            });
        }
    }
    
    /**
     * Places only the fixed-mode container by changing its FrameLayout gravity; dynamic banners
     * are positioned with setAdsViewX and setAdsViewY.
     */
    public static void moveAdsView(final int posVer, final int posHor) {
    	
    	if (isDisabled)
			return;
    	
    	Activity activity = RCMoaiRuntime.getMoaiActivity();
        if(activity != null){
            activity.runOnUiThread( new Runnable(){
                public void run(){
                	FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)mAdMobViewLayout.getLayoutParams();
					int gravity = 0;
					// Any posHor other than LEFT_POS or RIGHT_POS centres horizontally.
					if ( posHor == AdmobPos.LEFT_POS.ordinal() )
						gravity |= Gravity.LEFT;
					else if ( posHor == AdmobPos.RIGHT_POS.ordinal() )
						gravity |= Gravity.RIGHT;
					else
						gravity |= Gravity.CENTER_HORIZONTAL;
					
					// Any posVer other than TOP_POS goes to the bottom, so posVer 1 with posHor 2
					// gives TOP|LEFT, and 4 with 4 gives BOTTOM|CENTER_HORIZONTAL.
					if ( posVer == AdmobPos.TOP_POS.ordinal() )
						gravity |= Gravity.TOP;
					else
						gravity |= Gravity.BOTTOM;
					
		            layoutParams.gravity = gravity;
		            // Setting the params back requests a new layout, which applies the changed
		            // gravity.
		            mAdMobViewLayout.setLayoutParams(layoutParams);
                }
            });
        }
    }
	
    /**
     * Rotates only AdView children of the absolute layout, so it affects a dynamic banner and not
     * its close button or a fixed banner; angle is in degrees around the pivot.
     */
    public static void setAdsViewRotation(final float angle) {
    	
    	if (isDisabled)
			return;
    	
    	// View.setRotation and its relatives need Honeycomb, so older devices skip the call.
    	if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			return;
    	
		Activity activity = RCMoaiRuntime.getMoaiActivity();
        if(activity != null){
            activity.runOnUiThread( new Runnable(){
            	
            	@SuppressLint("NewApi")
            	public void run(){
            		int cnt = mAdMobViewAbsLayout.getChildCount();
            		for (int i = 0; i < cnt; i++) {
						View v = mAdMobViewAbsLayout
								.getChildAt(i);
						if (v instanceof AdView)
							v.setRotation(angle);
					}
            	}
            });
        }
	}
	
    /**
     * Same as setAdsViewRotation but around the horizontal axis through the pivot.
     */
    public static void setAdsViewRotationX(final float angle) {
    	
    	if (isDisabled)
			return;
    	
    	if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			return;
    	
		Activity activity = RCMoaiRuntime.getMoaiActivity();
        if(activity != null){
            activity.runOnUiThread( new Runnable(){
            	@SuppressLint("NewApi")
            	public void run(){
            		int cnt = mAdMobViewAbsLayout.getChildCount();
            		for (int i = 0; i < cnt; i++) {
						View v = mAdMobViewAbsLayout.getChildAt(i);
						if (v instanceof AdView)
							v.setRotationX(angle);
					}
            	}
            });
        }
	}
	
    /**
     * Same as setAdsViewRotation but around the vertical axis through the pivot.
     */
    public static void setAdsViewRotationY(final float angle) {
    	
    	if (isDisabled)
			return;
    	
    	if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			return;
    	Activity activity = RCMoaiRuntime.getMoaiActivity();
        if(activity != null){
            activity.runOnUiThread( new Runnable(){
            	@SuppressLint("NewApi")
            	public void run(){
            		int cnt = mAdMobViewAbsLayout.getChildCount();
            		for (int i = 0; i < cnt; i++) {
						View v = mAdMobViewAbsLayout.getChildAt(i);
						if (v instanceof AdView)
							v.setRotationY(angle);
					}
            	}
            });
        }
	}

    /**
     * Sets the left edge, in pixels from the overlay's left, of each AdView in the absolute
     * layout; the close button keeps its own x.
     */
    public static void setAdsViewX(final int x) {
    	
    	if (isDisabled)
			return;
    	
	  	Activity activity = RCMoaiRuntime.getMoaiActivity();
	    if(activity != null){
	        activity.runOnUiThread( new Runnable(){
	        	public void run(){
	        		int cnt = mAdMobViewAbsLayout.getChildCount();
	        		for (int i = 0; i < cnt; i++) {
						View v = mAdMobViewAbsLayout
								.getChildAt(i);
						if (v instanceof AdView) {
							AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) v
									.getLayoutParams();
							layoutParams.x = x;
							v.setLayoutParams(layoutParams);
						}
					}
	        	}
	        });
	    }
	}

    /**
     * Sets the top edge, in pixels from the overlay's top, of each AdView in the absolute layout,
     * leaving the close button where it is.
     */
    public static void setAdsViewY(final int y) {
    	
    	if (isDisabled)
			return;
    	
	  	Activity activity = RCMoaiRuntime.getMoaiActivity();
	    if(activity != null){
	        activity.runOnUiThread( new Runnable(){
	        	public void run(){
	        		int cnt = mAdMobViewAbsLayout.getChildCount();
	        		for (int i = 0; i < cnt; i++) {
						View v = mAdMobViewAbsLayout
								.getChildAt(i);
						if (v instanceof AdView) {
							AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) v
									.getLayoutParams();
							layoutParams.y = y;
							v.setLayoutParams(layoutParams);
						}
					}
	        	}
	        });
	    }
	}
	
    // the close button of a dynamic banner, the only Button in the absolute layout, or null
    private static View getCloseButton() {
    	// Must run on the UI thread; the AdView is not a Button, so in dynamic mode the loop finds
    	// the close button, and with no banner it returns null.
    	for (int i = 0; i < mAdMobViewAbsLayout.getChildCount(); i++) {
    		View v = mAdMobViewAbsLayout.getChildAt(i);
    		if (v instanceof Button)
    			return v;
    	}
    	return null;
    }

    /**
     * Moves the dynamic-mode close button horizontally, independently of the ad; without such a
     * button nothing happens.
     */
    public static void setAdsViewCloseX(final int x) {
    	
    	if (isDisabled)
			return;
    	
	  	Activity activity = RCMoaiRuntime.getMoaiActivity();
	    if(activity != null){
	        activity.runOnUiThread( new Runnable(){
	        	public void run(){
	        		// Acts on the close button, which the absolute layout holds only in dynamic mode.
	        		View btnClose = getCloseButton();
	        		if (btnClose != null){
	        			AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams)btnClose.getLayoutParams();
	        			layoutParams.x = x;
	        			btnClose.setLayoutParams(layoutParams);
	        		}
	        	}
	        });
	    }
	}

    /**
     * Vertical counterpart of setAdsViewCloseX.
     */
    public static void setAdsViewCloseY(final int y) {
    	
    	if (isDisabled)
			return;
    	
	  	Activity activity = RCMoaiRuntime.getMoaiActivity();
	    if(activity != null){
	        activity.runOnUiThread( new Runnable(){
	        	public void run(){
	        		View btnClose = getCloseButton();
	        		if (btnClose != null){
	        			AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams)btnClose.getLayoutParams();
	        			layoutParams.y = y;
	        			btnClose.setLayoutParams(layoutParams);
	        		}
	        	}
	        });
	    }
	}
	
    /**
     * Shows or hides only the dynamic-mode close button; the fixed-mode one stays GONE.
     */
    public static void setAdsViewCloseVisible(final boolean visible) {
    	
    	if (isDisabled)
			return;
    	
        Activity activity = RCMoaiRuntime.getMoaiActivity();
        if(activity != null){
            activity.runOnUiThread( new Runnable(){
                public void run(){
                	View btnClose = getCloseButton();
					// Hiding uses INVISIBLE, so the close button still takes its space.
					if (btnClose != null) {
						btnClose.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
					}
				}
            });
        } 
    }

    /**
     * Sets both coordinates in one layout pass for the current banner; like setAdsViewX and
     * setAdsViewY, it leaves a fixed-mode banner where it is.
     */
    public static void setAdsViewPos(final int x, final int y) {
    	
    	if (isDisabled)
			return;
    	
	  	Activity activity = RCMoaiRuntime.getMoaiActivity();
	    if(activity != null){
	        activity.runOnUiThread( new Runnable(){
	        	public void run(){
	        		// The parent check limits this to a dynamic-mode banner, whose params are
	        		// AbsoluteLayout params; a fixed-mode banner or no banner is left alone.
	        		if (mAdmobView != null && mAdmobView.getParent() == mAdMobViewAbsLayout){
	        			AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams)mAdmobView.getLayoutParams();
	        			layoutParams.x = x;
	        			layoutParams.y = y;
	        			mAdmobView.setLayoutParams(layoutParams);
	        		}
	        	}
	        });
	    }
	}

    /**
     * Sets the pivot, in pixels from the banner's left edge, that later rotations use; unlike the
     * rotation setters it acts on mAdmobView in either mode.
     */
    public static void setAdsViewPivotX(final float pivot) {
    	
    	if (isDisabled)
			return;
    	
    	if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			return;
    	Activity activity = RCMoaiRuntime.getMoaiActivity();
        if(activity != null){
            activity.runOnUiThread( new Runnable(){
            	@SuppressLint("NewApi")
            	public void run(){
            		if (mAdmobView != null){
            			mAdmobView.setPivotX(pivot);
            		}
            	}
            });
        }
	}

    /**
     * Vertical counterpart of setAdsViewPivotX, measured in pixels from the banner's top edge.
     */
    public static void setAdsViewPivotY(final float pivot) {
    	
    	if (isDisabled)
			return;
    	
    	if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			return;
    	Activity activity = RCMoaiRuntime.getMoaiActivity();
        if(activity != null){
            activity.runOnUiThread( new Runnable(){
            	@SuppressLint("NewApi")
            	public void run(){
            		if (mAdmobView != null){
            			mAdmobView.setPivotY(pivot);
            		}
            	}
            });
        }
	}
}
