/*
 * Builds the process-wide image loader once at start and keeps a static list of registered screens
 * so that exit() can finish them all. Both the instance and the loader are set in onCreate, so
 * getInstance() and displayImage work only after the platform has created the application. Screens
 * register through addActivity. exit finishes each registered screen that is not already finishing
 * and then empties the list.
 */
package com.evnotix.selene;

import android.app.Activity;
import android.app.Application;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: sets up the image loader and keeps the open screens so that exit can close them.
 */
public class QwbApplication extends Application {
	/**
	 * Set in onCreate; it stays null until the platform has created the application.
	 */
	private static QwbApplication instance;
	private static List<Activity> activities = new ArrayList<Activity>();
	public ImageLoader mImageLoader;
	public DisplayImageOptions mDisplayImageOptions;
	private boolean share;

	public static QwbApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// One set of options serves as the loader's default and is also passed on each call by
		// displayImage, so both paths show the same placeholder and failure pictures and cache in
		// memory and on disk.
		mDisplayImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_picture)
				.showImageForEmptyUri(R.drawable.default_picture)
				.showImageOnFail(R.drawable.default_picture_fail)
				.cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(mDisplayImageOptions).build());
		mImageLoader = ImageLoader.getInstance();
	}

	/**
	 * Shows an http url, a "file://" path or a "drawable://" id; an empty uri shows the default picture.
	 */
	public void displayImage(String uri, ImageView view) {
		mImageLoader.displayImage(uri, view, mDisplayImageOptions);
	}

	/** Set while a product detail screen, which can share to WeChat, is open. */
	public void setShare(boolean share) {
		this.share = share;
	}

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

	/** 退出应用：关闭所有页面 */
	public static void exit() {
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
