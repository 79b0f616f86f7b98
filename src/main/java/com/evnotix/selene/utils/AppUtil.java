/*
 * Stores the server's session cookie in the app's preferences and rebuilds a Cookie header from it
 * for each request. Until SaveCookie has seen a response carrying Set-Cookie, getCookies returns
 * an empty value. Also reads the installed version name.
 */
package com.evnotix.selene.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.evnotix.selene.QwbApplication;

import org.apache.commons.httpclient.Header;

/**
 * Keeps the session cookie that the server sets on login and hands it to every request.
 */
public class AppUtil {
	private static final String COOKIE = "cookie";

	/** The Cookie header for a request; its value is empty before any login. */
	public static Header getCookies() {
		String cookie = PreferencesUtils.getStringValues(QwbApplication.getInstance(), COOKIE);
		return new Header("Cookie", cookie == null ? "" : cookie);
	}

	/** Keeps the name=value part of each Set-Cookie among the response headers. */
	public static void SaveCookie(Header[] responseHeaders) {
		StringBuilder cookie = new StringBuilder();
		for (Header header : responseHeaders) {
			if ("Set-Cookie".equalsIgnoreCase(header.getName())) {
				if (cookie.length() > 0) {
					cookie.append("; ");
				}
				// Keeps only the part before the first ';', dropping the attributes: "sid=abc;
				// Path=/" becomes "sid=abc", and two cookies join as "a=1; b=2".
				cookie.append(header.getValue().split(";")[0].trim());
			}
		}
		// A response without Set-Cookie leaves the stored cookie untouched.
		if (cookie.length() > 0) {
			PreferencesUtils.saveString(QwbApplication.getInstance(), COOKIE, cookie.toString());
		}
	}

	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
