/*
 * Main screen: a bottom bar switches between home, search and collection fragments in flContent,
 * and a right drawer holds user-info, settings and home-service entries. On creation it enables
 * Umeng push, builds the views, starts AMap location and sends a clearunread request with the
 * device's Umeng registration id. Entries that need an account read the isLogin preference written
 * by LoginActivity and open LoginActivity when it is false. Location keeps updating until the
 * first successful fix, which is saved as Latitude and Longitude preferences before updates stop.
 */
package com.evnotix.selene.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.LocationSource;
import com.evnotix.selene.QwbApplication;
import com.evnotix.selene.R;
import com.evnotix.selene.fragment.CollectFragment;
import com.evnotix.selene.fragment.HomeFragment;
import com.evnotix.selene.fragment.SearchFragment;
import com.evnotix.selene.model.ExtJsonForm;
import com.evnotix.selene.service.umeng.MyPushIntentService;
import com.evnotix.selene.utils.PreferencesUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.util.HashMap;

/**
 * 主页面
 */
public class MainActivity extends BaseActivity implements View.OnClickListener,
		LocationSource, AMapLocationListener {
	private DrawerLayout mDrawerLayout;
	/**
	 * Created in initView and always present; search and collect fragments are created on their
	 * first tab tap and stay null until then.
	 */
	private HomeFragment homeFrag;
	private SearchFragment searchFrag;
	private CollectFragment collectFrag;

	private FragmentManager mFragMgr;
	private View rb_home;
	private View rb_search;
	private View rb_collect;
	private View rb_person;
	/**
	 * 清除未读消息
	 */
	private static final String CLEARUNREAD = "clearunread";

	private ImageView avatarView;
	private View switchBtn;
	private View settingView;
	private View userInfoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// 开启推送
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();
		mPushAgent.onAppStart();
		// Push messages are routed to MyPushIntentService.
		mPushAgent.setPushIntentServiceClass(MyPushIntentService.class);
		initView();
		// Called directly with a null listener, so location starts without a map attached; fixes
		// are handled only by onLocationChanged(AMapLocation).
		activate(null);
		clearUnread();
	}

	/**
	 * 清除未读消息
	 */
	private void clearUnread() {
		executeAsyncTask(CLEARUNREAD);
	}

	private void initView() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.main_drawerlayout);
		rb_home = findViewById(R.id.rb_home);
		rb_search = findViewById(R.id.rb_search);
		rb_collect = findViewById(R.id.rb_collect);
		rb_person = findViewById(R.id.rb_person);

		avatarView = (ImageView) findViewById(R.id.main_menu_img);
		switchBtn = findViewById(R.id.main_menu_switchBtn);
		userInfoView = findViewById(R.id.main_menu_userInfo);
		settingView = findViewById(R.id.main_menu_setting);
		// 初始化homeFragment
		mFragMgr = getSupportFragmentManager();
		homeFrag = new HomeFragment();
		// 加载头像
		String imgUrl = PreferencesUtils.getStringValues(this,
				"AVATAR");
		// Reads the avatar URL that saveUserInfo stored under AVATAR once, so logging in later
		// does not refresh it on this instance.
		QwbApplication.getInstance().displayImage(imgUrl, avatarView);
		// Preselects the home tab to match the first fragment shown.
		rb_home.setSelected(true);
		showFragment(homeFrag);
		rb_home.setOnClickListener(this);
		rb_search.setOnClickListener(this);
		rb_collect.setOnClickListener(this);
		rb_person.setOnClickListener(this);

		switchBtn.setOnClickListener(this);
		userInfoView.setOnClickListener(this);
		settingView.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back always calls QwbApplication.exit, and the key event is reported as unconsumed.
			QwbApplication.exit();
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void showFragment(Fragment frag) {
		FragmentTransaction transaction = mFragMgr.beginTransaction();
		// Hides every fragment that exists (homeFrag always, the others after null checks) before
		// showing the target.
		transaction.hide(homeFrag);
		if (searchFrag != null)
			transaction.hide(searchFrag);
		if (collectFrag != null)
			transaction.hide(collectFrag);
		// Each instance is added once and afterwards only shown or hidden, so it keeps its state
		// across tab switches.
		if (!frag.isAdded()) {
			transaction.add(R.id.flContent, frag, null);
		}
		transaction.show(frag).commit();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rb_home:
			rb_home.setSelected(true);
			rb_search.setSelected(false);
			rb_collect.setSelected(false);
			rb_person.setSelected(false);
			showFragment(homeFrag);

			break;
		case R.id.rb_search:
			rb_home.setSelected(false);
			rb_search.setSelected(true);
			rb_collect.setSelected(false);
			rb_person.setSelected(false);
			if (searchFrag == null)
				searchFrag = new SearchFragment();
			showFragment(searchFrag);
			break;
		case R.id.rb_collect:
			rb_home.setSelected(false);
			rb_search.setSelected(false);
			rb_collect.setSelected(true);
			rb_person.setSelected(false);
			if (collectFrag == null)
				collectFrag = new CollectFragment();
			showFragment(collectFrag);
			break;
		case R.id.rb_person:// 个人中心
			// Person tab opens the drawer only when logged in, otherwise the login screen.
			boolean isLogin = PreferencesUtils.getBooleanValues(
					getApplicationContext(), "isLogin");
			if (!isLogin) {// 没有登录先跳转到登录页面
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				mDrawerLayout.openDrawer(Gravity.RIGHT);
			}

			break;
		case R.id.main_menu_userInfo:
			// The drawer closes before the next screen starts.
			mDrawerLayout.closeDrawers();
			boolean isLogined = PreferencesUtils.getBooleanValues(
					getApplicationContext(), "isLogin");
			if (!isLogined) {// 没有登录先跳转到登录页面
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				startActivity(new Intent(this, UserInfoActivity.class));
			}
			break;
		case R.id.main_menu_setting:
			mDrawerLayout.closeDrawers();
			startActivity(new Intent(this, SettingActivity.class));
			break;
		case R.id.main_menu_switchBtn:
			boolean isLogin1 = PreferencesUtils.getBooleanValues(
					getApplicationContext(), "isLogin");
			mDrawerLayout.closeDrawers();
			if (!isLogin1) {// 没有登录先跳转到登录页面
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				startActivity(new Intent(this, HomeServiceActivity.class));
			}
			break;
		}
	}

	@Override
	public void onAsyncTaskEnd(String id, String taskName, Object params[],
			Object result) {
		// Null results are dropped, including the super call, so BaseActivity never sees them.
		if(result!=null){
			if (CLEARUNREAD.equals(taskName)) {
				final ExtJsonForm json = (ExtJsonForm) result;
				if (json.isSuccess()) {
					// A failed clear only leaves the message unprinted.
					System.out.println("清除未读消息成功");
				}
			}
			super.onAsyncTaskEnd(id, taskName, params, result);
		}
		
	}

	@Override
	public Object onAsyncTaskInBackground(String taskName, Object[] params)
			throws Exception {
		if (CLEARUNREAD.equals(taskName)) {
			HashMap<String, Object> param = new HashMap<String, Object>();
			// The registration id goes both into the map and as a separate argument.
			String deviceToken=UmengRegistrar.getRegistrationId(this);
			param.put("deviceToken", deviceToken);
			return interfaceService.clearUnread(getApplicationContext(), param,deviceToken);
		}
		return super.onAsyncTaskInBackground(taskName, params);
	}

	/**
	 * Stays null when activate is called from onCreate.
	 */
	private LocationSource.OnLocationChangedListener mListener;

	/**
	 * 开启高精度连续定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		mLocationClient = new AMapLocationClient(getApplicationContext());
		mLocationClient.setLocationListener(this);
		mLocationOption = new AMapLocationClientOption();
		// High accuracy with address, continuous updates every 2000 ms and mock locations off;
		// onLocationChanged stops updates after the first good fix.
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		mLocationOption.setNeedAddress(true);
		mLocationOption.setOnceLocation(false);
		mLocationOption.setWifiActiveScan(true);
		mLocationOption.setMockEnable(false);
		mLocationOption.setInterval(2000L);
		mLocationClient.setLocationOption(mLocationOption);
		mLocationClient.startLocation();
	}

	@Override
	public void deactivate() {
		mListener = null;
		// Requires activate to have run first, since mLocationClient is created there.
		mLocationClient.stopLocation();
	}

	/**
	 * Empty; only the AMapLocation overload stores fixes.
	 */
	public void onLocationChanged(Location location) {

	}

	/**
	 * 定位成功后回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Only error code 0 is accepted; other fixes are skipped while updates continue every 2 s
		// until one succeeds.
		if (isFirstLoc && amapLocation.getErrorCode() == 0) {
			Log.i("qwbTag", "maplocation---------------"+amapLocation.getLongitude()+"--"+amapLocation.getLatitude());

			PreferencesUtils.saveDoubleValues(this, "Latitude",
					amapLocation.getLatitude());
			PreferencesUtils.saveDoubleValues(this, "Longitude",
					amapLocation.getLongitude());
			// Clears the flag and stops updates, so each instance stores only its first successful
			// fix.
			isFirstLoc = false;
			deactivate();
		}
	}

	boolean isFirstLoc = true;// 是否第一次定位
	public AMapLocationClient mLocationClient = null;
	AMapLocationClientOption mLocationOption = null;

	/**
	 * Empty provider callbacks; nothing here reacts to provider changes.
	 */
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onProviderDisabled(String provider) {
	}
}
