/*
 * Covers the launch path through the welcome screen, the guide pager and the main screen. The
 * welcome screen saves the first location fix and opens the guide, or goes straight to the main
 * screen once ISGUIDE is stored. The guide advances on a timer and its last page opens the main
 * screen. The main screen starts on the home tab and routes the person tab by login state. These
 * screens share state only through PreferencesUtils keys, so each test seeds or reads those keys.
 */
package com.evnotix.selene.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.evnotix.selene.AppTest;
import com.evnotix.selene.R;
import com.evnotix.selene.Ui;
import com.evnotix.selene.fragment.HomeFragment;
import com.evnotix.selene.utils.PreferencesUtils;

import com.umeng.message.UmengRegistrar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;

public class StartTest extends AppTest {

	@Test
	public void welcomeSavesTheFirstGoodFixThenOpensTheGuide() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		// Both providers are off and the looper is idled first, so the welcome screen starts with
		// no provider, and the GPS fix simulated afterwards must still be picked up.
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.27);
		fix.setLongitude(120.15);
		// Wall-clock and elapsed-realtime stamps are set to now, because Android treats a Location
		// without them as incomplete.
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		locations.simulateLocation(fix);
		// Latitude stays 0 until a fix is saved, so a non-zero value marks the save.
		Ui.waitFor(() -> PreferencesUtils.getDoubleValues(app, "Latitude") != 0);
		assertEquals(120.15, PreferencesUtils.getDoubleValues(app, "Longitude"), 1e-9);

		Intent next = Ui.waitFor(() -> shadowOf(welcome).getNextStartedActivity());
		assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
		// Opening the guide leaves the welcome screen alive, unlike the guide-seen path below,
		// where it finishes.
		assertFalse(welcome.isFinishing());
	}

	@Test
	public void welcomeGoesStraightToTheMainScreenAfterTheGuide() {
		PreferencesUtils.saveBooleanValues(app, "ISGUIDE", true);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Ui.waitFor(() -> welcome.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void guideMovesOnByItselfAndItsLastPageOpensTheMainScreen() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ViewPager pager = (ViewPager) splash.findViewById(R.id.splash_viewPage);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(4, ((android.view.ViewGroup) splash.findViewById(R.id.splash_pageIndicator)).getChildCount());

		// Three seconds of main-looper time move the pager from page 0 to page 1, and the guide
		// flag is already saved by then.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		assertEquals(1, pager.getCurrentItem());
		assertTrue(PreferencesUtils.getBooleanValues(app, "ISGUIDE"));

		pager.setCurrentItem(3, false);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		pager.findViewWithTag(null);
		android.view.View last = null;
		// Only the last page's image carries a click listener, so scanning the pager's laid-out
		// children finds it.
		for (int i = 0; i < pager.getChildCount(); i++) {
			android.view.View img = pager.getChildAt(i).findViewById(R.id.splash_itme_img);
			if (img.hasOnClickListeners()) {
				last = img;
			}
		}
		last.performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void mainScreenShowsTheHomeTabAndSendsThePersonTabToLoginOrTheDrawer() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof HomeFragment);
		assertTrue(main.findViewById(R.id.rb_home).isSelected());
		// At startup the main screen requests a clear-unread call for this device's push
		// registration id, visible only in the qwbTag log.
		String token = UmengRegistrar.getRegistrationId(app);
		Ui.waitFor(() -> ShadowLog.getLogsForTag("qwbTag").stream().anyMatch(
				log -> log.msg.endsWith("/device/" + token + "/clearunread")));

		main.findViewById(R.id.rb_person).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// Setting isLogin directly makes the second tap open the right-hand drawer, and Ui.animate
		// lets it finish opening before the check.
		PreferencesUtils.saveBooleanValues(app, "isLogin", true);
		main.findViewById(R.id.rb_person).performClick();
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.main_drawerlayout);
		Ui.animate(drawer);
		assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
	}
}
