/*
 * Shows short Toasts from either text or a string resource id. The showToast overloads skip a null
 * context, a non-positive id, and null or empty text. The debug overloads forward to showToast.
 * Every path ends in showMyToast.
 */
package com.evnotix.selene.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void showDebugToast(Context context ,int resId){
		if (context!=null && resId >0) {
			showToast(context, resId);
		}
	}
	public static void showDebugToast(Context context,String text){
		showToast(context, text);
	}
	
	/**
	 * Does no checks of its own, so callers must pass a usable context.
	 */
	public static void showMyToast(Context context,String text){
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 显示Toast
	 * @param resId 字符串的资源ID
	 */
	public static void showToast(Context context, int resId){
		if (context!=null && resId >0) {
			String str = context.getResources().getString(resId);
			showMyToast(context, str);
		}
	}
	
	public static void showToast(Context context, String text){
		if (context!=null && text!=null && !"".equals(text)) {
			showMyToast(context, text);
		}
	}
}
