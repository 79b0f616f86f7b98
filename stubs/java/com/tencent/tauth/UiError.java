/* Stand-in for the Tencent QQ Connect SDK, a sign-in service that can't be had here. It answers as a user who cancels unless a test signs an account in with Tencent.setAccount. */
package com.tencent.tauth;

public class UiError {
	public int errorCode;
	public String errorMessage;

	public UiError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}
}
