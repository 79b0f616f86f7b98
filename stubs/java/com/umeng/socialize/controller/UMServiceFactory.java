/* Stand-in for the Umeng social SDK, a sign-in and sharing service that can't be had here. */
package com.umeng.socialize.controller;

public class UMServiceFactory {
	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService();
	}
}
