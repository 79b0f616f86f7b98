/* Stand-in for the Umeng social SDK, a sign-in and sharing service that can't be had here. */
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {
	/**
	 * Arguments ignored here.
	 */
	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
	}
}
