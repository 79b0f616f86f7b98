/*
 * Lets the user pick a map coordinate for an address and hands it back to the calling screen.
 * onCreate creates the map view, then initView reads the starting lat, lon and address from the
 * intent. setData centres the camera on that point, or on the coordinate stored in preferences.
 * The camera listener then keeps point equal to the map centre. Either the confirm button or the
 * up button returns point and the unchanged address text with
 * AddressFragment.RESULTCODE_MAPADDRESS.
 */
package com.evnotix.selene.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.evnotix.selene.R;
import com.evnotix.selene.fragment.edit.AddressFragment;
import com.evnotix.selene.utils.PreferencesUtils;

/**
 * 地图编辑坐标修改
 */
public class MapAddressChoiceActivity extends BaseActivity {
    private TextView addressView, confirmBtn;

    private AMap aMap;
    private MapView mapView;
    private double lat, lon;
    /**
     * Coordinate returned to the caller; it starts at the intent or preference value and is
     * replaced by the map centre after every finished camera move.
     */
    private LatLng point;

    private void initView() {
	addressView = (TextView) findViewById(R.id.mapAddressChoice_address);
	confirmBtn = (TextView) findViewById(R.id.mapAddressChoice_confirm);
	aMap = mapView.getMap();
	getTitleActionBar().setTitle("编辑地图坐标");
	getTitleActionBar().setUpListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		toResult();
		finish();
	    }
	});

	// Both extras default to 0 when absent, and setData reads lon 0 as "no coordinate given".
	lat = getIntent().getDoubleExtra("lat", 0);
	lon = getIntent().getDoubleExtra("lon", 0);
	String address = getIntent().getStringExtra("address");
	addressView.setText(address);

    }

    private void setData() {
	// Only lon is tested, so lat 30 with lon 0 still falls back to the stored preference
	// coordinate.
	if (lon == 0) {
	    point = new LatLng(PreferencesUtils.getDoubleValues(this,
		    "Latitude"),
		    PreferencesUtils.getDoubleValues(this,
			    "Longitude"));
	} else {
	    point = new LatLng(lat, lon);
	}
	CameraUpdate mCameraUpdate = CameraUpdateFactory
		.newLatLngZoom(point, 12);
	// Zoom 12 over 500 ms; when the animation ends, onCameraChangeFinish overwrites point with the
	// camera target.
	aMap.animateCamera(mCameraUpdate, 500, null);
    }

    private void setListener() {
	aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
	    @Override
	    public void onCameraChangeFinish(CameraPosition cameraPosition) {
		// The target is the map centre, so confirming returns wherever the map was last panned to,
		// not a tapped spot.
		point = cameraPosition.target;
	    }

	    @Override
	    public void onCameraChange(CameraPosition arg0) {
	    }
	});
	confirmBtn.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		toResult();
	    }
	});
    }

    private void toResult() {
	Intent result = new Intent();
	result.putExtra("lon", point.longitude);
	result.putExtra("lat", point.latitude);
	// The address label is never edited here, so the caller gets back the same text it passed in.
	result.putExtra("address", addressView.getText().toString());
	setResult(AddressFragment.RESULTCODE_MAPADDRESS, result);
	finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.map_address_choice);
	mapView = (MapView) findViewById(R.id.mapAddressChoice_bmapView);
	// This must come before initView, because initView calls getMap on this view; the lifecycle
	// methods below pass each state change on to it.
	mapView.onCreate(savedInstanceState);// 此方法必须重写

	// Order matters: setData needs aMap and lat/lon from initView, and setListener needs aMap and
	// confirmBtn.
	initView();
	setData();
	setListener();

    }

    @Override
    protected void onResume() {
	super.onResume();
	mapView.onResume();
    }

    @Override
    protected void onPause() {
	super.onPause();
	mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
	super.onSaveInstanceState(outState);
	mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
	mapView.onDestroy();
    }

}
