/*
 * Launch screen that waits three seconds on a background thread and then opens the main screen if
 * the guide flag is set, or the splash activity otherwise. At the same time it starts a
 * high-accuracy location client in onCreate. It saves the first error-free fix's latitude and
 * longitude to preferences and then stops updates. onDestroy releases the client.
 */
package com.evnotix.selene.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.LocationSource;
import com.evnotix.selene.R;
import com.evnotix.selene.utils.PreferencesUtils;
import com.umeng.message.UmengRegistrar;

public class WelcomeActivity extends BaseActivity implements LocationSource,
		AMapLocationListener {
	/**
	 * Created in onCreate before activate runs; activate, deactivate and onDestroy all assume it
	 * is set.
	 */
	public AMapLocationClient mLocationClient = null;
	AMapLocationClientOption mLocationOption = null;
	private boolean isGuide;
	boolean isFirstLoc = true;

	/**
	 * 初始化页面
	 */
	private void initView() {
		// A plain thread sleeps so the welcome layout stays on screen, and startActivity is called
		// from that thread.
		new Thread() {
			public void run() {
				try {
					sleep(3000);
					// A user who left during the wait opens nothing.
					if (WelcomeActivity.this.isFinishing()) {
						return;
					}

					isGuide = PreferencesUtils
							.getBooleanValues(getApplicationContext(), "ISGUIDE");

					// Only the main-screen branch finishes this activity; the splash branch leaves
					// it running.
					if (isGuide) {

						Intent intent = new Intent(WelcomeActivity.this,
								MainActivity.class);
						startActivity(intent);
						WelcomeActivity.this.finish();
					} else {
						Intent intent = new Intent(WelcomeActivity.this,
								com.evnotix.selene.activity.SplashActivity.class);
						startActivity(intent);
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			};
		}.start();

	}

	
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// The listener argument is not used, and onCreate passes null. Fixes arrive through
		// onLocationChanged(AMapLocation), which is registered as the client's listener.
		mLocationOption = new AMapLocationClientOption();
		mLocationOption
				.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		mLocationOption.setNeedAddress(true);
		// Continuous mode with a 2000 ms interval, so updates keep coming until deactivate is
		// called.
		mLocationOption.setOnceLocation(false);
		// 设置WIFI主动扫描
		mLocationOption.setWifiActiveScan(true);
		mLocationOption.setMockEnable(false);
		// 设置定位间隔,单位毫秒
		mLocationOption.setInterval(2000);
		mLocationClient.setLocationOption(mLocationOption);
		mLocationClient.startLocation();
		

	}

	@Override
	public void deactivate() {
		mLocationClient.stopLocation();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("qwbTag", "token--"+UmengRegistrar.getRegistrationId(this));
		setContentView(R.layout.welcome);
		mLocationClient = new AMapLocationClient(this.getApplicationContext());
		mLocationClient.setLocationListener(this);
		activate(null);
		initView();
	}

	/**
	 * Plain Location callbacks do nothing; fixes come through the AMapLocation overload.
	 */
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// Only the first good fix is saved to preferences. deactivate then stops further updates.
		if (isFirstLoc && location.getErrorCode() == 0) {
			Log.i("qwbTag", "maplocation---------------" + location.getLongitude()
					+ "--" + location.getLatitude());
			PreferencesUtils.saveDoubleValues(this, "Latitude", location.getLatitude());
			PreferencesUtils.saveDoubleValues(this, "Longitude", location.getLongitude());
			isFirstLoc = false;
			deactivate();
		}
	}

	public void onProviderDisabled(String provider) {

	}

	public void onProviderEnabled(String provider) {

	}

	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the location client after the base class teardown.
		mLocationClient.onDestroy();
	}

}
