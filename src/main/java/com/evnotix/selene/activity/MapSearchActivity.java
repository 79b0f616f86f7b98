/*
 * Shows a map with the user's position and markers for the products found within the visible area.
 * onCreate starts a location client that reports every 2000 ms. The first good fix centres the
 * camera and records curretPoint. Each finished camera move turns the screen corners into
 * coordinates and runs the MAPSEARCH async task, which sends those bounds to
 * interfaceService.mapProductList. The parsed reply is drawn by setMapView. Tapping a marker fills
 * the product panel, and tapping the panel opens ProductDetailActivity for the selected product.
 */
package com.evnotix.selene.activity;

import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evnotix.selene.QwbApplication;
import com.evnotix.selene.R;
import com.evnotix.selene.model.ExtJsonForm;
import com.evnotix.selene.model.MapSearchInfo;
import com.evnotix.selene.model.ProductInfo2;

import java.util.HashMap;
import java.util.List;

public class MapSearchActivity extends BaseActivity implements
		AMap.OnMarkerClickListener, LocationSource, AMapLocationListener,
		AMap.OnCameraChangeListener {
	/**
	 * Used both as the task label in onAsyncTaskInBackground and as the name checked in
	 * onAsyncTaskEnd.
	 */
	private static final String MAPSEARCH = "mapSearch";

	private MapView mapView;
	private View productLayout;
	private ImageView productImg;
	private TextView productTitle, productSubtitle;

	/**
	 * Stays 1 after the first product marker is drawn and is never reset, so only the first marker
	 * in the activity's life auto-opens its info window and fills the panel.
	 */
	private int count = 0;

	private AMap aMap;
	/**
	 * Cleared after the first successful fix, so later fixes never move the camera again.
	 */
	boolean isFirstLoc = true;
	public AMapLocationClient mLocationClient = null;
	AMapLocationClientOption mLocationOption = null;
	private LatLng curretPoint;

	/**
	 * Visible-area corners filled by setMapPoint and read by the background request; they must be
	 * set before executeAsyncTask runs.
	 */
	private LatLng leftTopLatLng, rightBottomLatLng;
	/**
	 * Product shown in the panel; it stays null until a marker sets it, which is why the panel
	 * click checks it.
	 */
	private ProductInfo2 pi;

	private void initView() {

		productLayout = findViewById(R.id.mapSearch_productLayout);
		productImg = (ImageView) findViewById(R.id.mapSearch_product_img);
		productTitle = (TextView) findViewById(R.id.mapSearch_product_title);
		productSubtitle = (TextView) findViewById(R.id.mapSearch_product_subTitle);
		aMap = mapView.getMap();
		getTitleActionBar().setTitle("地图搜索");
		getTitleActionBar().setUpListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void setData() {
		executeAsyncTask(MAPSEARCH);
	}

	/**
	 * 设置查看产品详细信息
	 */
	private void setDetail() {
		QwbApplication.getInstance().displayImage(pi.getPhoto(), productImg);
		productTitle.setText(pi.getName());
		productSubtitle.setText(pi.getSubhead());
	}

	private void setListener() {
		productLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pi != null) {
					Intent in = new Intent(MapSearchActivity.this,
							ProductDetailActivity.class);
					in.putExtra("productId", pi.getId());
					startActivity(in);
				}
			}
		});
		aMap.setOnMarkerClickListener(this);
		aMap.setOnCameraChangeListener(this);
	}

	/**
	 * 定位
	 */
	private void setLocation() {

		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
	}

	private void setMapPoint() {
		// Screen pixel (0,0) is the top-left of the map view and (width, height) is the
		// bottom-right; fromScreenLocation turns each into a LatLng for the request.
		Point leftTop = new Point(0, 0);
		leftTopLatLng = aMap.getProjection().fromScreenLocation(leftTop);
		Point rightBottom = new Point(mapView.getWidth(), mapView.getHeight());
		rightBottomLatLng = aMap.getProjection()
				.fromScreenLocation(rightBottom);
		setData();
	}

	private void setMapView(List<? extends Object> products) {

		// Each reply clears every marker, so the current-location marker is redrawn first from
		// curretPoint before any product markers.
		aMap.clear();
		MarkerOptions currentMarkerOptions = new MarkerOptions();
		currentMarkerOptions.position(curretPoint);
		currentMarkerOptions.icon(BitmapDescriptorFactory
				.fromResource(R.drawable.address));
		aMap.addMarker(currentMarkerOptions);
		// On an empty or null list, only the location marker remains.
		if (products == null || products.size() < 1) {
			return;
		}
		for (Object obj : products) {
			// Each element is cast to ProductInfo2 whichever list it came from.
			ProductInfo2 product = (ProductInfo2) obj;
			LatLng point = new LatLng(product.getLat(), product.getLon());
			MarkerOptions markerOption = new MarkerOptions();
			markerOption.position(point);
			markerOption.title(product.getArea() + "·" + product.getName());
			markerOption.draggable(false);
			// The icon is set first as a fallback, then replaced by category: 2 zhu, 3 chi, 4 and
			// 7 dong, 5 cai, 6 and 8 guan, anything else chi.
			markerOption.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.chi));
			switch (product.getCategoryId()) {
			case 2:
				markerOption.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.zhu));
				break;
			case 3:
				markerOption.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.chi));
				break;
			case 4:
				markerOption.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.dong));
				break;
			case 5:
				markerOption.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.cai));
				break;
			case 6:
				markerOption.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.guan));
				break;
			case 7:
				markerOption.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.dong));
				break;
			case 8:
				markerOption.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.guan));
				break;
			default:
				markerOption.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.chi));
				break;
			}
			Marker marker = aMap.addMarker(markerOption);
			// Attaching the product lets onMarkerClick get it back from the tapped marker.
			marker.setObject(product);
			if (count == 0) {
				marker.showInfoWindow();
				count++;
				// On the first iteration products.get(0) is the product of the marker just added,
				// so the panel and the open info window match.
				pi = (ProductInfo2) products.get(0);
				setDetail();
			}

		}

	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// 初始化定位
		mLocationOption = new AMapLocationClientOption();
		// Continuous high-accuracy updates (once-location off) every 2000 ms with address lookup;
		// the listener argument is not used.
		mLocationOption
				.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		mLocationOption.setNeedAddress(true);
		mLocationOption.setOnceLocation(false);
		mLocationOption.setWifiActiveScan(true);
		mLocationOption.setMockEnable(false);
		mLocationOption.setInterval(2000);
		mLocationClient.setLocationOption(mLocationOption);
		// The client was created and given this listener in onCreate, so it must exist before this
		// call; it runs until onDestroy.
		mLocationClient.startLocation();// 启动定位
	}

	@Override
	public void deactivate() {
	}

	@Override
	public void onAsyncTaskEnd(String taskLabel, String name, Object[] params,
			Object object) {
		super.onAsyncTaskEnd(taskLabel, name, params, object);
		// The loading indicator is hidden whatever the task name or outcome.
		showLoading(false);
		if (MAPSEARCH.equals(name)) {
			ExtJsonForm ejf = (ExtJsonForm) object;
			if (ejf.isSuccess()) {
				MapSearchInfo msi = new Gson().fromJson(ejf.getData(),
						MapSearchInfo.class);
				// When both lists are present, the second setMapView call clears the markers drawn
				// from aggs, so only products stay on the map.
				if (msi.getAggs() != null) {
					setMapView(msi.getAggs());
				}
				if (msi.getProducts() != null) {
					setMapView(msi.getProducts());
				}
			}
		}
	}

	@Override
	public Object onAsyncTaskInBackground(String taskLabel, Object[] params)
			throws Exception {
		if (MAPSEARCH.equals(taskLabel)) {
			HashMap<String, Object> values = new HashMap<String, Object>();
			// The four corner values sent are the bounds computed by the last setMapPoint call.
			values.put("topLeftLon", leftTopLatLng.longitude);
			values.put("topLeftLat", leftTopLatLng.latitude);
			values.put("bottomRightLon", rightBottomLatLng.longitude);
			values.put("bottomRightLat", rightBottomLatLng.latitude);
			return interfaceService.mapProductList(this, values);
		}
		return super.onAsyncTaskInBackground(taskLabel, params);
	}

	@Override
	public void onAsyncTaskStart(String taskLabel, Object[] params) {
		super.onAsyncTaskStart(taskLabel, params);
	}

	@Override
	public void onCameraChange(CameraPosition arg0) {

	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		LatLng latLngCenter = cameraPosition.target;
		Log.e("地图中心点1", latLngCenter.latitude + "------------------"
				+ latLngCenter.longitude);
		// Every finished pan or zoom, including the first-fix animation, triggers a new search for
		// the new bounds.
		setMapPoint();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_search);
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState); // 此方法必须重写
		mLocationClient = new AMapLocationClient(getApplicationContext());// 初始化定位
		// 设置定位回调监听
		mLocationClient.setLocationListener(this);
		activate(null);
		initView();
		setListener();
		setLocation();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mLocationClient.onDestroy();
		mapView.onDestroy();
	}

	public void onLocationChanged(Location arg0) {
	}

	/**
	 * 定位监听
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// A non-zero error code skips the fix, so the camera stays put until a valid one arrives.
		if (isFirstLoc && amapLocation.getErrorCode() == 0) {
			CameraUpdate mCameraUpdate = CameraUpdateFactory
					.newLatLngZoom(new LatLng(amapLocation.getLatitude(),
							amapLocation.getLongitude()), 12);
			aMap.animateCamera(mCameraUpdate, 500, null);
			curretPoint = new LatLng(amapLocation.getLatitude(),
					amapLocation.getLongitude());
			System.out.println("mapSearch---------------"
					+ amapLocation.getLongitude() + "--"
					+ amapLocation.getLatitude());
			isFirstLoc = false;
			deactivate();
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		ProductInfo2 product = (ProductInfo2) marker.getObject();
		if (product != null) {
			pi = product;
			setDetail();
		}
		marker.showInfoWindow();
		// Returning false keeps the map's default marker-click handling alongside the panel
		// update.
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// The image memory cache is cleared and a collection is requested each time the screen
		// leaves the foreground.
		ImageLoader.getInstance().clearMemoryCache();
		System.gc();
	}

	public void onProviderDisabled(String provider) {
	}

	public void onProviderEnabled(String provider) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

}
