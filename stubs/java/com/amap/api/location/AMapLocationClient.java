/* Stand-in for the AMap location SDK, which needs its own device and location server: it hands on the fixes of Android's LocationManager. */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Listens to the platform's providers (GPS, and the network too unless the mode is Device_Sensors)
 * and hands each fix to the listener.
 */
public class AMapLocationClient {
	private final LocationManager locationManager;
	private AMapLocationListener listener;
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private final LocationListener platformListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (option.onceLocation) {
				stopLocation();
			}
			if (listener != null) {
				listener.onLocationChanged(new AMapLocation(location));
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
			// With no provider left on, a fix fails: the listener gets an error and no coordinates.
			if (listener != null && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
					&& !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				listener.onLocationChanged(new AMapLocation(provider, 13));
			}
		}
	};

	public AMapLocationClient(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void startLocation() {
		stopLocation();
		for (String provider : locationManager.getProviders(true)) {
			if (LocationManager.GPS_PROVIDER.equals(provider) || (LocationManager.NETWORK_PROVIDER.equals(provider)
					&& option.locationMode != AMapLocationClientOption.AMapLocationMode.Device_Sensors)) {
				locationManager.requestLocationUpdates(provider, option.interval, 0, platformListener, Looper.getMainLooper());
			}
		}
	}

	public void stopLocation() {
		locationManager.removeUpdates(platformListener);
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}
}
