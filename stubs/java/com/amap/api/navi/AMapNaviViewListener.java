/* Stand-in for AMap navigation, a device and renderer that can't be had here. */
package com.amap.api.navi;

public interface AMapNaviViewListener {
	void onNaviSetting();

	void onNaviCancel();

	boolean onNaviBackClick();

	void onNaviMapMode(int mode);

	void onNaviTurnClick();

	void onNextRoadClick();

	void onScanViewButtonClick();

	void onLockMap(boolean isLock);
}
