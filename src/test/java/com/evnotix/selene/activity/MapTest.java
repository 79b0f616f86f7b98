/*
 * Checks the map screens under Robolectric: product search around a GPS fix, choosing a position
 * by moving the map, and route planning from a saved position. fix() feeds a location to the
 * shadow LocationManager, and tap() sends a down/up pair and idles the main looper so delayed map
 * clicks run. Tests read the map state through AMap's camera position and projection. They find
 * results through the started intents, the result code and intent, the view visibility and the
 * logged request under the qwbTag tag.
 */
package com.evnotix.selene.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.evnotix.selene.AppTest;
import com.evnotix.selene.R;
import com.evnotix.selene.Ui;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class MapTest extends AppTest {

	/**
	 * Builds a GPS fix stamped with the current wall time and elapsed realtime, so it reads as
	 * fresh, and hands it to the shadow LocationManager as the device's position.
	 */
	private void fix(double lat, double lon) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	/**
	 * Sends ACTION_DOWN and ACTION_UP at one point 50 ms apart, then idles the main looper for one
	 * second so click handling posted with a delay has run before the caller asserts.
	 */
	private static void tap(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void mapSearchCentresOnTheFixAndShowsTheProductsInsideTheScreen() throws Exception {
		logIn(newPhone());
		// Both products sit about 0.01 degrees either side of the fix at 22.5, 113.9, so both fall
		// inside the screen once the map centres there.
		long first = release("地图一", 2, 22.51, 113.91);
		long second = release("地图二", 5, 22.49, 113.89);
		MapSearchActivity search = Robolectric.buildActivity(MapSearchActivity.class).setup().get();
		fix(22.5, 113.9);
		TextView title = (TextView) search.findViewById(R.id.mapSearch_product_title);
		Ui.waitFor(() -> title.getText().length() > 0);
		// Takes the last logged map request, since reduce keeps the later element, and requires
		// all four corner parameters, so the query covers the visible screen rectangle.
		String request = ShadowLog.getLogsForTag("qwbTag").stream().filter(l -> l.msg.contains("/product/map?"))
				.reduce((a, b) -> b).get().msg;
		for (String corner : new String[] { "topLeftLon=", "topLeftLat=", "bottomRightLon=", "bottomRightLat=" }) {
			assertTrue(request, request.contains(corner));
		}
		AMap map = ((MapView) search.findViewById(R.id.map)).getMap();
		// After the fix the camera is at zoom 12, centred on the fix's latitude within 0.001.
		assertEquals(12, map.getCameraPosition().zoom, 0.01);
		assertEquals(22.5, map.getCameraPosition().target.latitude, 0.001);

		// The title shows whichever product was picked first. The test chooses the other one and
		// its coordinates: e.g. if 地图一 is shown, it taps at 22.49, 113.89.
		String other = "地图一".equals(title.getText().toString()) ? "地图二" : "地图一";
		LatLng at = "地图二".equals(other) ? new LatLng(22.49, 113.89) : new LatLng(22.51, 113.91);
		Point p = map.getProjection().toScreenLocation(at);
		// The tap lands 10 pixels above the projected point. Afterwards the title must name that
		// product, and tapping the panel opens its detail with the matching productId.
		tap(search.findViewById(R.id.map), p.x, p.y - 10);
		assertEquals(other, title.getText().toString());
		search.findViewById(R.id.mapSearch_productLayout).performClick();
		Intent detail = shadowOf(search).getNextStartedActivity();
		assertEquals("地图二".equals(other) ? second : first, detail.getLongExtra("productId", 0));
	}

	@Test
	public void choosingAPositionReturnsTheMapCentreAndBackCancels() throws Exception {
		// The starting position comes from the lat, lon and address extras, and the address is
		// shown unchanged.
		Intent intent = new Intent(app, MapAddressChoiceActivity.class).putExtra("address", "湖滨路1号")
				.putExtra("lon", 120.16).putExtra("lat", 30.26);
		org.robolectric.android.controller.ActivityController<MapAddressChoiceActivity> controller =
				Robolectric.buildActivity(MapAddressChoiceActivity.class, intent).setup();
		MapAddressChoiceActivity choice = controller.get();
		AMap map = ((MapView) choice.findViewById(R.id.mapAddressChoice_bmapView)).getMap();
		Ui.waitFor(() -> Math.abs(map.getCameraPosition().target.latitude - 30.26) < 0.001);
		assertEquals("湖滨路1号", ((TextView) choice.findViewById(R.id.mapAddressChoice_address)).getText().toString());
		// Moving the camera and idling lets the screen register the new centre. Confirm then
		// returns result code 1 with that centre's lat and lon and the original address, and
		// finishes.
		map.moveCamera(com.amap.api.maps2d.CameraUpdateFactory.changeLatLng(new LatLng(30.3, 120.2)));
		shadowOf(Looper.getMainLooper()).idle();
		choice.findViewById(R.id.mapAddressChoice_confirm).performClick();
		assertEquals(1, shadowOf(choice).getResultCode());
		Intent result = shadowOf(choice).getResultIntent();
		assertEquals(30.3, result.getDoubleExtra("lat", 0), 0.001);
		assertEquals(120.2, result.getDoubleExtra("lon", 0), 0.001);
		assertEquals("湖滨路1号", result.getStringExtra("address"));
		assertTrue(choice.isFinishing());

		// With an empty address and no coordinates in the intent, the map centres on the Latitude
		// and Longitude saved in preferences.
		com.evnotix.selene.utils.PreferencesUtils.saveDoubleValues(app, "Latitude", 31.2);
		com.evnotix.selene.utils.PreferencesUtils.saveDoubleValues(app, "Longitude", 121.4);
		MapAddressChoiceActivity fromHere = Robolectric.buildActivity(MapAddressChoiceActivity.class,
				new Intent(app, MapAddressChoiceActivity.class).putExtra("address", "")).setup().get();
		AMap hereMap = ((MapView) fromHere.findViewById(R.id.mapAddressChoice_bmapView)).getMap();
		Ui.waitFor(() -> Math.abs(hereMap.getCameraPosition().target.longitude - 121.4) < 0.001);
		// The back key finishes the screen with RESULT_CANCELED and no position.
		fromHere.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
		assertTrue(fromHere.isFinishing());
		assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(fromHere).getResultCode());
	}

	/**
	 * Opens NavigationMapActivity for a fixed product, checks the title shows its name, and waits
	 * for the camera to reach it. It then taps at 5-pixel steps upward from the marker, up to 150
	 * pixels, stopping once the bottom panel is visible; the panel must be open on return.
	 */
	private NavigationMapActivity navigation() {
		Intent intent = new Intent(app, NavigationMapActivity.class).putExtra("lat", 30.25).putExtra("lon", 120.15)
				.putExtra("name", "导航农家院").putExtra("area", "西湖");
		NavigationMapActivity navigation = Robolectric.buildActivity(NavigationMapActivity.class, intent).setup().get();
		assertEquals("导航农家院", ((TextView) navigation.findViewById(R.id.tv_title)).getText().toString());
		AMap map = ((MapView) navigation.findViewById(R.id.mapNavigation_map)).getMap();
		Ui.waitFor(() -> Math.abs(map.getCameraPosition().target.latitude - 30.25) < 0.001);
		// the product's info window stands above its marker: a tap on it opens the bottom panel
		Point p = map.getProjection().toScreenLocation(new LatLng(30.25, 120.15));
		for (int dy = 0; dy < 150 && navigation.findViewById(R.id.mapNavigation_bottom).getVisibility() != View.VISIBLE; dy += 5) {
			tap(navigation.findViewById(R.id.mapNavigation_map), p.x, p.y - dy);
		}
		assertEquals(View.VISIBLE, navigation.findViewById(R.id.mapNavigation_bottom).getVisibility());
		return navigation;
	}

	@Test
	public void navigationPlansARouteFromTheSavedPositionAndStarts() throws Exception {
		// With a saved position of 30.2, 120.1, route planning from there can succeed.
		com.evnotix.selene.utils.PreferencesUtils.saveDoubleValues(app, "Latitude", 30.2);
		com.evnotix.selene.utils.PreferencesUtils.saveDoubleValues(app, "Longitude", 120.1);
		NavigationMapActivity navigation = navigation();
		View naviView = navigation.findViewById(R.id.mapNavigation_navimap);
		assertEquals(View.GONE, naviView.getVisibility());
		// The location button hides the bottom panel at once; the route view becomes visible only
		// after planning completes.
		navigation.findViewById(R.id.mapNavigation_location).performClick();
		assertEquals(View.GONE, navigation.findViewById(R.id.mapNavigation_bottom).getVisibility());
		// Clicking the route view's first child hides the route view again.
		Ui.waitFor(() -> naviView.getVisibility() == View.VISIBLE);

		((android.view.ViewGroup) naviView).getChildAt(0).performClick();
		assertEquals(View.GONE, naviView.getVisibility());
	}

	@Test
	public void navigationWithoutASavedPositionReportsTheFailedRoute() throws Exception {
		NavigationMapActivity navigation = navigation();
		// With no saved position the route cannot be planned. The failure toast appears and the
		// route view stays hidden.
		navigation.findViewById(R.id.mapNavigation_location).performClick();
		Ui.waitFor(() -> "线路规划失败，请重新尝试".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertEquals(View.GONE, navigation.findViewById(R.id.mapNavigation_navimap).getVisibility());
	}
}
