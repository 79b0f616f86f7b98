/* Stand-in for the AMap location SDK, which needs its own device and location server: it hands on the fixes of Android's LocationManager. */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	private int errorCode;

	public AMapLocation(Location location) {
		super(location);
	}

	/** A failed fix: no coordinates, and the reason as an error code other than 0. */
	AMapLocation(String provider, int errorCode) {
		super(provider);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
