/*
 * First-run guide shown before the main screen. If the "ISGUIDE" preference is true it opens
 * MainActivity at once. Otherwise it fills a ViewPager with four images and a matching row of
 * indicator dots. Reaching the second page stores ISGUIDE as true, so later launches skip the
 * guide. A 3-second timer advances from the first page to the second, and tapping the last image
 * opens MainActivity.
 */
package com.evnotix.selene.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evnotix.selene.R;
import com.evnotix.selene.adapter.ViewPageAdapter;
import com.evnotix.selene.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页并跳转主界面
 * 
 * 
 */
public class SplashActivity extends BaseActivity implements View.OnClickListener {
	private int[] pics;     //引导页图片
	private ViewPager myViewPager;      // 声明一个ViewPager对象，指向界面中的ViewPager组件
	private List<View> myViewList;     // 声明一个List对象，临时存放ViewPage中的所有组件对象。
	private ViewGroup pageIndicator;    // 导航条容器
	private ImageView[] indicatorImages;  // ViewPage布局界面中ImageView对象数组
	private boolean isGuide;

	
	/**
	 * 初始化页面元素
	 */
	private void initView() {
		myViewPager = (ViewPager) findViewById(R.id.splash_viewPage);
		pageIndicator = (ViewGroup) findViewById(R.id.splash_pageIndicator);
	}

	/**
	 * 根据画面的数目创建当前界面对应的导航条，并初始化
	 * 
	 * @param pageIndicator  页面标识
	 * 		  myViewList   页面对象
	 * 		  indicatorImages 导航条图片数组
	 */
	private void initPageIndicator(ViewGroup pageIndicator, List<View> myViewList, ImageView[] indicatorImages) {
		pageIndicator.removeAllViews();
		for (int i = 0; i < myViewList.size(); i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Margins are in pixels: a left gap of 10 between dots and 10 below.
			params.setMargins(10, 0, 0, 10);
			indicatorImages[i] = new ImageView(this);
			if (i == 0) {
				indicatorImages[i].setBackgroundResource(R.drawable.slides_dot_active); // 初始时页面标识指向第一页
			} else {
				indicatorImages[i].setBackgroundResource(R.drawable.slides_dot); // 非第一页面时用普通圆点
			}
			pageIndicator.addView(indicatorImages[i], params);// 增加页面标识的点象
		}
	}

	/**
	 * 引导图片数组
	 */
	private void setData() {
		
		// The number of entries here sets the number of pages and dots, since both are built from
		// myViewList.
		pics = new int[] {R.drawable.two,R.drawable.three,R.drawable.four,R.drawable.five};
		myViewList = new ArrayList<View>();
		// 将准备展示的画面加入到myViewList列表中
		setViewPagerDetail();

		// Sized only after setViewPagerDetail has filled myViewList, so there is one dot per page.
		indicatorImages = new ImageView[myViewList.size()];
		
		// 初始化标识图片
		initPageIndicator(pageIndicator, myViewList, indicatorImages);
		
		ViewPageAdapter myViewPageAdapter = new ViewPageAdapter(myViewList);
		myViewPager.setAdapter(myViewPageAdapter);
		myViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override   //当页面的状态变化时调用
			public void onPageScrollStateChanged(int arg0) {
			}
			
			@Override   //当页面滚动时调用
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override    //当页面改变时调用
			public void onPageSelected(int position) {
				for (int i = 0; i < indicatorImages.length; i++) {

					// With four pages, position is 0 to 3 and the modulo leaves it unchanged.
					// Selecting position 2 marks dot 2 active and resets dots 0, 1 and 3 to plain.
					indicatorImages[position % myViewList.size()].setBackgroundResource(R.drawable.slides_dot_active);

					if (position % myViewList.size() != i) {
						indicatorImages[i % myViewList.size()].setBackgroundResource(R.drawable.slides_dot);
					}
				}
				// Index 1 is the second page, and the timer below also moves there. Once it is
				// shown, the guide counts as seen even if the user never reaches the last page.
				if (position == 1) {
					PreferencesUtils.saveBooleanValues(getApplicationContext(),"ISGUIDE", true);
				}
			}
		});
	}
	/**
	 * 设置侦听器：3秒后自动切换到第二页
	 */
	private void setListener() {
		// A single 3-second interval; onTick does nothing and only onFinish acts.
		new CountDownTimer(3000,3000){

			@Override
			public void onTick(long millisUntilFinished) {
				
			}

			@Override
			public void onFinish() {
				// A user who has already moved on keeps the page they chose.
				if (myViewPager.getCurrentItem() == 0) {
					myViewPager.setCurrentItem(1);
				}
			}
			
		}.start();
	}
	private void setViewPagerDetail() {
		for (int i = 0; i < pics.length; i++) {
			// 通过LayoutInflater的inflate静态方法返回View类型对象
			View v = LayoutInflater.from(this).inflate(R.layout.splash_viewpager_item, null);
			ImageView itemImage = (ImageView) v.findViewById(R.id.splash_itme_img);
		    itemImage.setImageDrawable(getResources().getDrawable(pics[i]));
		    // Only the last page's image gets the click listener. Every page uses the same image
		    // id, so onClick's case matches just that one.
		    if(i == pics.length-1){
		    	itemImage.setOnClickListener(this);
		    }
		    myViewList.add(v);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.splash_itme_img:
			Intent intent = new Intent(SplashActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
			break;
		default : 
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		isGuide = PreferencesUtils.getBooleanValues(getApplicationContext(),"ISGUIDE");
		// setContentView has already run, but no views are set up on this path because the
		// activity finishes straight away.
		if(isGuide){
			Intent intent = new Intent(SplashActivity.this,MainActivity.class);
			startActivity(intent);
			finish();
		}else{
			// 初始化控件
			initView();
			// 加载数据
			setData();
			// 设置监听器
			setListener();
		}
	}
}
