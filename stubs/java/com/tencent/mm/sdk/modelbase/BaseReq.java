/* Stand-in for the WeChat SDK (sign-in and WeChat Pay), services that can't be had here. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public abstract int getType();
}
