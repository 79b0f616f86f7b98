/* Stand-in for the Tencent QQ Connect SDK, a sign-in service that can't be had here. It answers as a user who cancels unless a test signs an account in with Tencent.setAccount. */
package com.tencent.connect.auth;

public class QQToken {
	private String accessToken;

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
}
