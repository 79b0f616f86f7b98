/* Stand-in for the Umeng social SDK, a sign-in and sharing service that can't be had here. */
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {
	/**
	 * Arguments ignored here.
	 */
	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
	}
}
