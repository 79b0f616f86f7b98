/* Stand-in for the Tencent QQ Connect SDK, a sign-in service that can't be had here. It answers as a user who cancels unless a test signs an account in with Tencent.setAccount. */
package com.tencent.connect.auth;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** One per app id: holds the token of the last QQ login. */
public class QQAuth {
	private static final Map<String, QQAuth> instances = new HashMap<String, QQAuth>();
	private final QQToken token = new QQToken();

	public static synchronized QQAuth createInstance(String appId, Context context) {
		QQAuth auth = instances.get(appId);
		if (auth == null) {
			auth = new QQAuth();
			instances.put(appId, auth);
		}
		return auth;
	}

	public QQToken getQQToken() {
		return token;
	}
}
