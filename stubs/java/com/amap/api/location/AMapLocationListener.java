/* Stand-in for the AMap location SDK, which needs its own device and location server: it hands on the fixes of Android's LocationManager. */
package com.amap.api.location;

public interface AMapLocationListener {
	void onLocationChanged(AMapLocation location);
}
