/* Stand-in for the Umeng social SDK, a sign-in and sharing service that can't be had here. */
package com.umeng.socialize.sso;

/** One network's app id and key, registered with the share service. */
public class UMSsoHandler {
	/**
	 * Registers nothing here.
	 */
	public void addToSocialSDK() {
	}
}
