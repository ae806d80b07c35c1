/*
 * Tests drive the HeyZap and AdMob wrappers on a started activity and check two things: the views
 * they build inside the overlay layout, and the notification strings that reach the engine once
 * the main looper has run. HeyZap results come from its shown InterstitialAd, which makes a tag
 * available on fetch after start and uses it up on display. AdMob banners land in overlay child 1
 * when fixed and in child 2 when dynamic; AdMob interstitials answer through a listener that is
 * held in a private static field.
 */
package com.mirolia.moai;

import static org.junit.Assert.*;

import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fenlaro.extend.RCViewManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;

public class AdsTest extends StartedGame {

	private static final int BANNER = 0, MEDIUM_RECTANGLE = 4, SMART_BANNER = 6;
	/**
	 * Position codes for moveAdsView; the test expects TOP_POS with LEFT_POS to become Gravity.TOP
	 * | Gravity.LEFT.
	 */
	private static final int TOP_POS = 1, LEFT_POS = 2;

	/**
	 * Advances the main looper's clock by 100 ms so that the event manager's delivery runs, then
	 * returns and clears what the engine received.
	 */
	private java.util.List<String> tick() {
		idleFor(100);
		return engine();
	}

	@Test
	public void heyzapInterstitialsLoadShowAndHideWithEvents() {
		MoaiHeyZap.init("publisher");
		MoaiHeyZap.loadAds("level1");
		assertTrue(MoaiHeyZap.isAvailable("level1"));
		MoaiHeyZap.showAds("level1");
		// Display removes the tag from the available set, so the same tag is no longer available
		// after showing.
		assertFalse(MoaiHeyZap.isAvailable("level1"));
		MoaiHeyZap.hideAds();
		MoaiHeyZap.showAds("level1");
		// The four events follow the four answering calls in order: the fetch makes level1
		// available, the display uses it, the hide dismisses it, and the second show fails because
		// the tag is gone.
		assertEquals(Arrays.asList("AKUNotifyHeyzapEvent(1, \"level1\")", "AKUNotifyHeyzapEvent(3, \"level1\")",
				"AKUNotifyHeyzapEvent(5, \"level1\")", "AKUNotifyHeyzapEvent(2, \"level1\")"), tick());

		// After onDestroy, a load no longer makes its tag available.
		MoaiHeyZap.onDestroy();
		MoaiHeyZap.loadAds("level2");
		assertFalse(MoaiHeyZap.isAvailable("level2"));
	}

	/**
	 * Overlay child 0 is the absolute view layout, child 1 holds fixed banners and child 2 holds
	 * dynamic banners.
	 */
	private ViewGroup adsLayout(int index) {
		return (ViewGroup) RCViewManager.instance().getOverlayLayout().getChildAt(index);
	}

	private void initAdmob() {
		// Puts an ANDROID_ID in the secure settings before init; idle then runs whatever init
		// posted to the main thread.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		MoaiAdmobAds.init("unit-1");
		idle();
	}

	@Test
	public void admobFixedBannerLoadsAndMovesByGravity() {
		initAdmob();
		// An empty unit id is still non-null, so the AdView loads and reports event 0; a true
		// third argument places the banner in the fixed layout.
		MoaiAdmobAds.newAdsView(BANNER, "", true, false);
		assertEquals(Arrays.asList("RCNotifyAdmobAdsOnListener(0)"), tick());
		LinearLayout fixed = (LinearLayout) adsLayout(1);
		ViewGroup ads = (ViewGroup) fixed.getChildAt(0);
		// The fixed layout holds a group, and that group holds a container wrapping the AdView,
		// then the close button.
		assertTrue(((ViewGroup) ads.getChildAt(0)).getChildAt(0) instanceof AdView);
		Button close = (Button) ads.getChildAt(1);
		assertEquals(View.GONE, close.getVisibility());
		assertNotNull(close.getBackground());

		// The position set here does not change the gravity; only moveAdsView decides it.
		MoaiAdmobAds.setAdsViewPos(10, 20);
		MoaiAdmobAds.moveAdsView(TOP_POS, LEFT_POS);
		assertEquals(Gravity.TOP | Gravity.LEFT, ((FrameLayout.LayoutParams) fixed.getLayoutParams()).gravity);
		MoaiAdmobAds.setAdsViewVisible(false);
		assertEquals(View.GONE, fixed.getVisibility());
	}

	@Test
	public void admobDynamicBannerIsPlacedByPosition() {
		initAdmob();
		MoaiAdmobAds.newAdsView(SMART_BANNER, "unit-2", false, true);
		// A dynamic banner puts the AdView and the close button directly in the AbsoluteLayout, so
		// the position sets their x and y.
		AbsoluteLayout dynamic = (AbsoluteLayout) adsLayout(2);
		AdView banner = (AdView) dynamic.getChildAt(0);
		Button close = (Button) dynamic.getChildAt(1);
		MoaiAdmobAds.setAdsViewPos(10, 20);
		MoaiAdmobAds.setAdsViewCloseVisible(true);
		MoaiAdmobAds.setAdsViewCloseX(30);
		MoaiAdmobAds.setAdsViewCloseY(40);
		MoaiAdmobAds.setAdsViewRotation(90f);
		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) banner.getLayoutParams();
		assertEquals(10, params.x);
		assertEquals(20, params.y);
		assertEquals(View.VISIBLE, close.getVisibility());
		AbsoluteLayout.LayoutParams closeParams = (AbsoluteLayout.LayoutParams) close.getLayoutParams();
		assertEquals(30, closeParams.x);
		assertEquals(40, closeParams.y);
		// Rotation turns only the banner; the close button stays at 0 degrees.
		assertEquals(90f, banner.getRotation(), 0f);
		assertEquals(0f, close.getRotation(), 0f);

		float density = activity.getResources().getDisplayMetrics().density;
		// Sizes are dp times density, rounded to nearest; at density 1.5, 320 × 1.5 + 0.5 = 480.5,
		// which truncates to 480.
		assertEquals((int) (320 * density + 0.5f), MoaiAdmobAds.getAdsViewWidth(BANNER));
		assertEquals((int) (250 * density + 0.5f), MoaiAdmobAds.getAdsViewHeight(MEDIUM_RECTANGLE));
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels, MoaiAdmobAds.getAdsViewWidth(SMART_BANNER));

		// Destroying removes both the banner and the close button from the dynamic layout.
		MoaiAdmobAds.destroyAdsView();
		assertEquals(0, dynamic.getChildCount());
	}

	@Test
	public void admobInterstitialLoadsShowsAndReportsEachCallback() throws Exception {
		initAdmob();
		// The first show, before any load, and the third, after the ad was used up, add nothing;
		// only the load (1) and one open (5) reach the engine.
		MoaiAdmobAds.showInterstitial();
		MoaiAdmobAds.loadInterstitial(null, false);
		MoaiAdmobAds.showInterstitial();
		MoaiAdmobAds.showInterstitial();
		assertEquals(Arrays.asList("RCNotifyAdmobAdsOnListener(1)", "RCNotifyAdmobAdsOnListener(5)"), tick());

		// The listener is private and static, so reflection fetches it to fire
		// onAdLeftApplication, which InterstitialAd never calls itself.
		Field listener = MoaiAdmobAds.class.getDeclaredField("mIntertitialListener");
		listener.setAccessible(true);
		((AdListener) listener.get(null)).onAdLeftApplication();
		assertEquals(Arrays.asList("RCNotifyAdmobAdsOnListener(9)"), tick());
	}
}
