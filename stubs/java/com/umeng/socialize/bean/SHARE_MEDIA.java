/* Stand-in for the Umeng social SDK, a sign-in and sharing service that can't be had here. */
package com.umeng.socialize.bean;

/** The networks a share can go to. */
public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, QQ, SINA
}
