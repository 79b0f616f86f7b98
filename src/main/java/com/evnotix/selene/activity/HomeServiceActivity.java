/*
 * Main screen for the service side: a bottom bar of four tabs, a right-hand drawer, and three
 * fragments sharing one container. Tab taps clear every selection with hintTab, mark the tapped
 * tab and pass a fragment to showFragment, which hides the others and shows that one. The release
 * and dynamic fragments are created on first tap, while the trade fragment exists from onCreate.
 * The dynamic tab and the person tab check the isLogin preference and open LoginActivity when it
 * is false.
 */
package com.evnotix.selene.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.evnotix.selene.QwbApplication;
import com.evnotix.selene.R;
import com.evnotix.selene.fragment.DynamicFragment;
import com.evnotix.selene.fragment.ReleaseFragment;
import com.evnotix.selene.fragment.TradeFragment;
import com.evnotix.selene.utils.PreferencesUtils;

public class HomeServiceActivity extends BaseActivity implements View.OnClickListener
{
  private DrawerLayout mDrawerLayout;
  private View homeView;
  private View releaseView;
  private View dynamicView;
  private View personView;
  private ImageView avatarView;
  private View switchBtn;
  private View userInfoView;
  private View settingView;
  private FragmentManager mFragMgr;
  private TradeFragment orderFrag;
  private ReleaseFragment releaseFrag;
  private DynamicFragment dynamicFrag;
  
  /**
   * Clears the selected state of all four tabs so that only the one set afterwards is highlighted.
   */
  private void hintTab()
  {
    homeView.setSelected(false);
    releaseView.setSelected(false);
    dynamicView.setSelected(false);
    personView.setSelected(false);
  }
  
  private void initView()
  {
    mDrawerLayout=(DrawerLayout) findViewById(R.id.homeService_drawerlayout);
    homeView = findViewById(R.id.homeService_home);
    releaseView = findViewById(R.id.homeService_release);
    dynamicView = findViewById(R.id.homeService_dynamic);
    personView = findViewById(R.id.homeService_person);
    avatarView=(ImageView) findViewById(R.id.homeService_img);
    switchBtn=findViewById(R.id.homeService_switchBtn);
    userInfoView=findViewById(R.id.homeService_userInfo);
    settingView=findViewById(R.id.homeService_setting);
    mFragMgr = getSupportFragmentManager();
    // Created eagerly because showFragment hides it on every call without a null check.
    orderFrag = new TradeFragment();
    
    // The drawer avatar is read from the AVATAR preference.
    String avatar= PreferencesUtils.getStringValues(this, "AVATAR");
    QwbApplication.getInstance().displayImage(avatar,avatarView);
  }
  
  private void setListener()
  {
    homeView.setSelected(true);
    homeView.setOnClickListener(this);
    releaseView.setOnClickListener(this);
    dynamicView.setOnClickListener(this);
    personView.setOnClickListener(this);
    switchBtn.setOnClickListener(this);
    userInfoView.setOnClickListener(this);
    settingView.setOnClickListener(this);
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.home_service);
    initView();
    setListener();
    showFragment(orderFrag);
  }

  /**
   * Adds a fragment to the container only the first time it is shown; later calls just hide and
   * show, so each fragment keeps its views and state. For example, tapping release twice adds and
   * shows it the first time and only shows it the second.
   */
  private void showFragment(Fragment fragment)
  {
    FragmentTransaction transaction = mFragMgr.beginTransaction();
    transaction.hide(orderFrag);
    if (releaseFrag != null)
    {
      transaction.hide(releaseFrag);
    }
    if (dynamicFrag != null)
    {
      transaction.hide(dynamicFrag);
    }
    if (!fragment.isAdded())
    {
      transaction.add(R.id.fragment_parking, fragment, null);
    }
    transaction.show(fragment).commit();
  }
  
  @Override
  public void onClick( View v )
  {
    switch(v.getId()){
    case R.id.homeService_home:
      hintTab();
      homeView.setSelected(true);
      showFragment(orderFrag);
      break;
    case R.id.homeService_release:
      hintTab();
      releaseView.setSelected(true);
      if (releaseFrag == null)
      {
        releaseFrag = new ReleaseFragment();
      }
      showFragment(releaseFrag);
      break;
    case R.id.homeService_dynamic:
      if(PreferencesUtils.getBooleanValues(getApplicationContext(), "isLogin")){
        hintTab();
        dynamicView.setSelected(true);
        if (dynamicFrag == null)
        {
          dynamicFrag = new DynamicFragment();
        }
        showFragment(dynamicFrag);
      }else{
        Intent intent=new Intent(HomeServiceActivity.this,LoginActivity.class);
        startActivity(intent);
      }
      break;
    case R.id.homeService_person:
      // The person tab changes no tab selection; it only opens the drawer from the right.
      if(PreferencesUtils.getBooleanValues(getApplicationContext(), "isLogin")){
        mDrawerLayout.openDrawer(Gravity.RIGHT);
      }else{
        Intent intent=new Intent(HomeServiceActivity.this,LoginActivity.class);
        startActivity(intent);
      }
      break;
    case R.id.homeService_userInfo:
      // Drawer entries close the drawer before starting the next screen, and this activity is not
      // finished.
      mDrawerLayout.closeDrawers();
      Intent intent1=new Intent(HomeServiceActivity.this,UserInfoActivity.class);
      startActivity(intent1);
      break;
    case R.id.homeService_setting:
      mDrawerLayout.closeDrawers();
      Intent intent=new Intent(this,SettingActivity.class);
      startActivity(intent);
      break;
    case R.id.homeService_switchBtn:
      mDrawerLayout.closeDrawers();
      Intent intent2=new Intent(HomeServiceActivity.this,MainActivity.class);
      startActivity(intent2);
    }
      
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    boolean isQuit = false;
    // Back always goes to QwbApplication.exit() and returns false; every other key falls through
    // to the default handling.
    if (keyCode == KeyEvent.KEYCODE_BACK)
    {
      QwbApplication.exit();
    }
    else
    {
      isQuit = super.onKeyDown(keyCode, event);
    }
    return isQuit;
  }

}
