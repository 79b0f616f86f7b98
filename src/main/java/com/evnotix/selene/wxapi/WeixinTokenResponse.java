/*
 * Fields of WeChat's token answer, named as in its JSON; errcode stays 0 unless the answer sets
 * it.
 */
package com.evnotix.selene.wxapi;

/**
 * WeChat's answer to the sign-in token request.
 */
public class WeixinTokenResponse {
	private String access_token;
	private String openid;
	private int errcode;
	private String errmsg;

	public String getAccess_token() {
		return access_token;
	}

	public String getOpenid() {
		return openid;
	}

	public int getErrcode() {
		return errcode;
	}

	public String getErrmsg() {
		return errmsg;
	}
}
