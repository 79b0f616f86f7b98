/* Stand-in for the WeChat SDK (sign-in and WeChat Pay), services that can't be had here. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

/**
 * Sign-in answers as a user who cancels unless a test signs an account in with setAccount; pay
 * answers unpaid unless a test calls setPaid(true).
 */
public class WXAPIFactory {
	static String account;
	static boolean paid;

	/** The WeChat user that the next sign-in signs in; null makes the user cancel. Only tests set it. */
	public static void setAccount(String openId) {
		account = openId;
	}

	/** Whether the next payment goes through. Only tests set it. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/**
	 * checkSignature is ignored here; the WeChat SDK uses it to check the WeChat app's signature.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApi(context, appId);
	}
}
