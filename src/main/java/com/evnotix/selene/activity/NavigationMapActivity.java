/*
 * Shows a product's location on a 2D map and can switch to turn-by-turn driving navigation to it.
 * onCreate wires both the map view and the navigation view, reads the target and the stored start
 * coordinate, and places a marker with an open info window. Tapping the info window shows the
 * bottom choices. The location choice asks AMapNavi for a driving route, and a successful result
 * reveals the navigation view, starts speech and begins GPS navigation. Cancelling navigation
 * hides the view again, and onPause stops navigation.
 */
package com.evnotix.selene.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.evnotix.selene.R;
import com.evnotix.selene.amap.TTSController;
import com.evnotix.selene.utils.PreferencesUtils;
import com.evnotix.selene.utils.ToastUtil;

import java.util.ArrayList;

/**
 * 地址导航
 */
public class NavigationMapActivity extends BaseActivity implements
		View.OnClickListener, AMap.OnInfoWindowClickListener, AMapNaviViewListener,
		AMapNaviListener {
	/**
	 * Every one of these views only hides bottomLayout when tapped; only locMapView also starts
	 * route calculation.
	 */
	private View bottomLayout, locMapView, baiduMapView, cancelView;
	private double productLat;
	private double productLon;
	private String productName, productArea;

	private AMap aMap;
	private AMapNaviView mAmapAMapNaviView;
	private MapView mapView;
	// 导航
	private ArrayList<NaviLatLng> mEndPoints = new ArrayList<NaviLatLng>();
	private ArrayList<NaviLatLng> mStartPoints = new ArrayList<NaviLatLng>();
	private NaviLatLng mNaviEnd; // 终点
	private NaviLatLng mNaviStart;

	private void initData() {
		productLat = getIntent().getDoubleExtra("lat", 0);
		productLon = getIntent().getDoubleExtra("lon", 0);
		productName = getIntent().getStringExtra("name");
		productArea = getIntent().getStringExtra("area");
		// The start is the last coordinate saved in preferences under "Latitude"/"Longitude", not
		// a live fix, so the route begins where the app last recorded the user.
		mNaviStart = new NaviLatLng(PreferencesUtils.getDoubleValues(this,
				"Latitude"), PreferencesUtils.getDoubleValues(
				this, "Longitude")); // 起点
		// Missing lat/lon extras default to 0, and that becomes the route end and marker position.
		mNaviEnd = new NaviLatLng(productLat, productLon);
		mStartPoints.add(mNaviStart);
		mEndPoints.add(mNaviEnd);
		getTitleActionBar().setTitle(productName);
		getTitleActionBar().setUpListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		aMap = mapView.getMap();
		bottomLayout = findViewById(R.id.mapNavigation_bottom);
		locMapView = findViewById(R.id.mapNavigation_location);
		baiduMapView = findViewById(R.id.mapNavigation_baiduMap);
		cancelView = findViewById(R.id.mapNavigation_cancel);
	}

	private void setListener() {
		// The activity listens both to the shared AMapNavi instance for route and navigation
		// events and to the navigation view for its buttons.
		AMapNavi.getInstance(this).setAMapNaviListener(this);
		mAmapAMapNaviView.setAMapNaviViewListener(this);
		aMap.setOnInfoWindowClickListener(this);
		bottomLayout.setOnClickListener(this);
		locMapView.setOnClickListener(this);
		baiduMapView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
	}

	/**
	 * Zoom 14.5 over 500 ms around the product; the marker is titled with the area.
	 */
	private void setMapView() {
		CameraUpdate mCameraUpdate = CameraUpdateFactory.newLatLngZoom(
				new LatLng(productLat, productLon), 14.5f);
		aMap.animateCamera(mCameraUpdate, 500, null);
		LatLng point = new LatLng(productLat, productLon);
		MarkerOptions markerOption = new MarkerOptions();
		markerOption.position(point);
		markerOption.title(productArea);
		markerOption.draggable(false);
		Marker ma = aMap.addMarker(markerOption);
		// Opening the info window at once gives the user something to tap, which is the only shown
		// way to reveal bottomLayout.
		ma.showInfoWindow();

	}

	/**
	 * The arrival callbacks and most other navigation callbacks below are empty; among these
	 * listener callbacks, only the route results and onNaviCancel change the screen.
	 */
	@Override
	public void onArriveDestination() {
	}

	@Override
	public void onArrivedWayPoint(int arg0) {
	}

	@Override
	public void onCalculateRouteFailure(int arg0) {
		Log.i("qwbTag", "规划导航失败");
		// The bottom layout stays hidden after a failure, so retrying means tapping the info
		// window again.
		ToastUtil.showToast(this, "线路规划失败，请重新尝试");
	}

	@Override
	public void onCalculateRouteSuccess() {
		// The navigation view stays out of sight until a route exists, then covers the map for
		// guidance.
		mAmapAMapNaviView.setVisibility(View.VISIBLE);
		TTSController.getInstance(this).startSpeaking();
		// GPS mode follows real positioning along the route just calculated.
		AMapNavi.getInstance(this).startNavi(AMapNavi.GPSNaviMode);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mapNavigation_bottom:
			bottomLayout.setVisibility(View.GONE);
			break;
		case R.id.mapNavigation_location:
			bottomLayout.setVisibility(View.GONE);
			// No waypoints are passed, and DrivingDefault selects the route strategy.
			AMapNavi.getInstance(NavigationMapActivity.this)
					.calculateDriveRoute(mStartPoints, mEndPoints, null,
							AMapNavi.DrivingDefault);
			break;
		case R.id.mapNavigation_baiduMap:
			bottomLayout.setVisibility(View.GONE);
			break;
		case R.id.mapNavigation_cancel:
			bottomLayout.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_navigation);
		mapView = (MapView) findViewById(R.id.mapNavigation_map);
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		mAmapAMapNaviView = (AMapNaviView) findViewById(R.id.mapNavigation_navimap);
		// The navigation view needs the same lifecycle forwarding as the map view, and each state
		// method below calls both.
		mAmapAMapNaviView.onCreate(savedInstanceState);
		// initView must come before setListener and setMapView because both use aMap and the views
		// it finds; initData must come before setMapView for the product coordinates.
		initView();
		initData();
		setListener();
		setMapView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mAmapAMapNaviView.onDestroy();
		mapView.onDestroy();
		// Speech started on route success is stopped here.
		TTSController.getInstance(this).stopSpeaking();
	}

	@Override
	public void onEndEmulatorNavi() {
	}

	@Override
	public void onGetNavigationText(int arg0, String arg1) {
	}

	@Override
	public void onGpsOpenStatus(boolean arg0) {
	}

	@Override
	public void onInfoWindowClick(Marker arg0) {
		bottomLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onInitNaviFailure() {
	}

	@Override
	public void onInitNaviSuccess() {
	}

	@Override
	public void onLocationChange(AMapNaviLocation arg0) {
	}

	@Override
	public void onLockMap(boolean arg0) {
	}

	@Override
	public void onNaviCancel() {
		// Hiding the navigation view shows the product map again; the route lists are kept for
		// another attempt.
		mAmapAMapNaviView.setVisibility(View.GONE);
	}

	@Override
	public void onNaviInfoUpdate(NaviInfo arg0) {
	}

	@Override
	@Deprecated
	public void onNaviInfoUpdated(AMapNaviInfo arg0) {
	}

	@Override
	public void onNaviMapMode(int arg0) {
	}

	@Override
	public void onNaviSetting() {
	}

	@Override
	public boolean onNaviBackClick() {
		// Returning false leaves back handling on the navigation view to its default.
		return false;
	}

	@Override
	public void onNaviTurnClick() {
	}

	@Override
	public void onNextRoadClick() {
	}

	@Override
	public void onPause() {
		super.onPause();
		mAmapAMapNaviView.onPause();
		mapView.onPause();
		// Navigation is stopped whenever the screen pauses; onResume does not restart it, because
		// in this activity it starts only from onCalculateRouteSuccess.
		AMapNavi.getInstance(this).stopNavi();
	}

	@Override
	public void onReCalculateRouteForTrafficJam() {
	}

	@Override
	public void onReCalculateRouteForYaw() {
	}

	@Override
	public void onResume() {
		super.onResume();
		mAmapAMapNaviView.onResume();
		mapView.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mAmapAMapNaviView.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onScanViewButtonClick() {
	}

	@Override
	public void onStartNavi(int arg0) {
	}

	@Override
	public void onTrafficStatusUpdate() {
	}

	@Override
	public void OnUpdateTrafficFacility(TrafficFacilityInfo arg0) {
	}

	@Override
	public void hideCross() {
	}

	@Override
	public void hideLaneInfo() {
	}

	@Override
	public void showCross(AMapNaviCross arg0) {
	}

	@Override
	public void showLaneInfo(AMapLaneInfo[] arg0, byte[] arg1, byte[] arg2) {
	}
}
