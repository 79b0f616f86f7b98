/* Stand-in for the Umeng social SDK, a sign-in and sharing service that can't be had here. */
package com.umeng.socialize.media;

/** The text, title, link and image shared to one network. */
public class BaseShareContent implements UMediaObject {
	/**
	 * Each setter drops its value here.
	 */
	public void setShareContent(String shareContent) {
	}

	public void setTitle(String title) {
	}

	public void setTargetUrl(String targetUrl) {
	}

	public void setShareImage(UMImage shareImage) {
	}
}
