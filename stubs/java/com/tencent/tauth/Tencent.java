/* Stand-in for the Tencent QQ Connect SDK, a sign-in service that can't be had here. It answers as a user who cancels unless a test signs an account in with Tencent.setAccount. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

import com.tencent.connect.auth.QQAuth;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
	private static String account;
	private final QQAuth auth;
	private boolean sessionValid;

	private Tencent(QQAuth auth) {
		this.auth = auth;
	}

	/** The QQ user that the next login signs in; null makes the user cancel. Only tests set it. */
	public static void setAccount(String openId) {
		account = openId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(QQAuth.createInstance(appId, context));
	}

	public boolean isSessionValid() {
		return sessionValid;
	}

	/** Answers the listener with {"openid","access_token"} for the signed-in account, else onCancel. */
	public int login(Activity activity, String scope, IUiListener listener) {
		// Answers at once with no QQ screen and cancels when no account is set, while the real SDK
		// shows QQ's sign-in first.
		if (account == null) {
			listener.onCancel();
			return 0;
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		auth.getQQToken().setAccessToken(token);
		sessionValid = true;
		try {
			listener.onComplete(new JSONObject().put("openid", account).put("access_token", token));
		} catch (JSONException e) {
			listener.onError(new UiError(-1, e.getMessage()));
		}
		return 0;
	}
}
