/* Stand-in for AMap navigation, a device and renderer that can't be had here. */
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.NaviLatLng;

import java.util.List;

/**
 * Route planning answers from its input: it succeeds when every start and end point is a valid
 * coordinate (not the unset 0,0) and reports failure otherwise.
 */
public class AMapNavi {
	public static int GPSNaviMode = 1;
	public static int DrivingDefault = 0;
	/** The failure code for an invalid start or end point. */
	public static final int ERROR_POINT = 3;
	private static AMapNavi instance;
	private AMapNaviListener listener;
	private boolean routeReady;

	/**
	 * The context is ignored here, unlike the AMap SDK, which uses it to set up navigation.
	 */
	public static synchronized AMapNavi getInstance(Context context) {
		if (instance == null) {
			instance = new AMapNavi();
		}
		return instance;
	}

	public void setAMapNaviListener(AMapNaviListener listener) {
		this.listener = listener;
	}

	public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
		final boolean valid = valid(from) && valid(to);
		routeReady = valid;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (valid) {
					listener.onCalculateRouteSuccess();
				} else {
					listener.onCalculateRouteFailure(ERROR_POINT);
				}
			}
		});
		return valid;
	}

	private static boolean valid(List<NaviLatLng> points) {
		if (points == null || points.isEmpty()) {
			return false;
		}
		for (NaviLatLng p : points) {
			if (Math.abs(p.getLatitude()) > 90 || Math.abs(p.getLongitude()) > 180
					|| (p.getLatitude() == 0 && p.getLongitude() == 0)) {
				return false;
			}
		}
		return true;
	}

	/** Starts along the planned route; false without one. */
	public boolean startNavi(int naviType) {
		if (!routeReady) {
			return false;
		}
		if (listener != null) {
			listener.onStartNavi(naviType);
		}
		return true;
	}

	/**
	 * Does nothing here, and a planned route stays ready; the AMap SDK ends navigation.
	 */
	public void stopNavi() {
	}
}
