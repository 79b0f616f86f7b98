package com.evnotix.selene.fragment.edit;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.evnotix.selene.R;
import com.evnotix.selene.activity.AddProductActivity;
import com.evnotix.selene.activity.MapAddressChoiceActivity;
import com.evnotix.selene.fragment.BaseFragment;
import com.evnotix.selene.utils.FontUtil;
import com.evnotix.selene.utils.PreferencesUtils;

/**
 * 地址信息
 */
public class AddressFragment extends BaseFragment {

	private View rootView;

	/** ImageView 返回图标 */
	private ImageView backImg;
	/** TextView 标题 */
	private TextView titleView;
	/** EditText 电话号码 */
	private EditText telephoneView;
	/** EditText 活动地址 */
	private EditText addressView;
	/** MapView 地图容器 */
	private MapView mapView;

	private LatLng point;
	private AMap aMap;
	private double lon;
	private double lat;


	public static final int RESULTCODE_MAPADDRESS = 1;
	private static final int REQUESTCODE_MAPADDRESS = 0;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built only once per fragment instance. Later calls reuse it, so map setup
		// and listeners are never added twice.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.address_fragment, null);
			mapView = (MapView) rootView.findViewById(R.id.addressFragment_bmapView);
			
			aMap = mapView.getMap();
			mapView.onCreate(savedInstanceState);
			
			initView(rootView);
            setData();
            setListener();
		}
		// A view can have only one parent, so the cached view is detached from its old container
		// before it is returned for re-attachment.
		ViewGroup parent = (ViewGroup)rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
		return rootView;
	}

	private void initView(View v) {
		backImg = (ImageView) v.findViewById(R.id.images_back);
		backImg.setVisibility(View.VISIBLE);
		titleView = (TextView) v.findViewById(R.id.tv_title);
		telephoneView = (EditText) v.findViewById(R.id.addressFragment_telephone);
		addressView = (EditText) v.findViewById(R.id.addressFragment_address);
		titleView.setText("地址电话");
		backImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent data = new Intent(getActivity(), AddProductActivity.class);
		        data.putExtra("telephone", telephoneView.getText().toString());
		        data.putExtra("address", addressView.getText().toString());
		        data.putExtra("lon", lon);
		        data.putExtra("lat", lat);
				// Result code 2 tells the caller these extras are telephone, address, lon and lat.
				getActivity().setResult(AddProductActivity.RESULTCODE_ADDRESS_OK, data);
				getActivity().finish();
			}
		});
		String telephone;
		String address;
		
		//判断是否是编辑，显示编辑文本框内容
		  telephone  = getActivity()
                .getIntent().getStringExtra("telephone");
		   address  = getActivity()
                .getIntent().getStringExtra("address");
		  addressView.setText(address);
		  telephoneView.setText(telephone);
          // A missing extra reads as 0, which marks the screen as a new entry.
          lon = getActivity().getIntent().getDoubleExtra("lon",0);
          lat = getActivity().getIntent().getDoubleExtra("lat",0);
		  //使用同一个类 判断 是新增或者是编辑
	 	  if(lat==0){
	 		  lon = PreferencesUtils.getDoubleValues(getActivity(), 
					  "Longitude");
	 		  lat = PreferencesUtils.getDoubleValues(getActivity(),  
					  "Latitude");
	 	  }
	 	  FontUtil.toNumFont(getActivity(), telephoneView);		      
	}

	private void setData() {
		// LatLng takes latitude first. The camera flies to zoom level 12 over 500 ms.
		point =new LatLng(lat,lon);
		CameraUpdate mCameraUpdate = CameraUpdateFactory.newLatLngZoom(point, 12.0F);
		aMap.animateCamera(mCameraUpdate, 500L, null);
	}

	private void setListener() {
		aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
			
			@Override
			public void onMapClick(LatLng latLng) {
				Intent mapIntent = new Intent(getActivity(),
						MapAddressChoiceActivity.class);
					mapIntent.putExtra("address", addressView.getText().toString());
					mapIntent.putExtra("lon", lon);
					mapIntent.putExtra("lat", lat);
				startActivityForResult(mapIntent,
						REQUESTCODE_MAPADDRESS);
			}
		});
		
		
		// Every finished pan or zoom overwrites lon/lat with the map centre, so the back button
		// returns the last centred point.
		aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
			
			@Override
			public void onCameraChangeFinish(CameraPosition position) {
				point = position.target;
				lon = point.longitude;
				lat = point.latitude;
			}
			
			@Override
			public void onCameraChange(CameraPosition arg0) {
			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This switches on the result code, not the request code. A result of 1 must carry "lon",
		// "lat" and "address".
		switch (resultCode) {
		case RESULTCODE_MAPADDRESS:

			lon = data.getDoubleExtra("lon", 0);
			lat = data.getDoubleExtra("lat", 0);
			String newAddressStr = data.getStringExtra("address");
			
			addressView.setText(newAddressStr);
			
			//更改后标点完成，标点到位置
			point = new LatLng(lat,lon);
			CameraUpdate mCameraUpdate = CameraUpdateFactory.newLatLngZoom(point, 12.0F);
			aMap.animateCamera(mCameraUpdate, 500L, null);
			break;

		default:
			break;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

}
