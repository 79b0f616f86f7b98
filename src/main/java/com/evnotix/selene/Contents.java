/*
 * Holds string constants shared across screens: the app ids and keys for the social sign-in and
 * share services, and the names of broadcast actions. A screen that sends one of these actions and
 * a screen that listens for it must both use the same constant.
 */
package com.evnotix.selene;

/**
 * Constants shared by the screens: third-party app ids and the broadcast actions.
 */
public class Contents {
	public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
	public static final String WEIXIN_APP_SECRET = "YOUR_WEIXIN_APP_SECRET";
	public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	public static final String QQ_APP_KEY = "YOUR_QQ_APP_KEY";
	/** 在其他设备登录 */
	public static final String ACTION_LOGINOTHER = "com.evnotix.selene.action.LOGINOTHER";
	/** 刷新交易列表 */
	public static final String ACTION_REFRESH = "com.evnotix.selene.action.REFRESH";
	/** 微信支付结果 */
	public static final String ACTION_WEIXINPAYUPDATE = "com.evnotix.selene.action.WEIXINPAYUPDATE";
}
