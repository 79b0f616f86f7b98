/*
 * Receives the result of a WeChat sign-in request. The SDK's handleIntent reads the launching
 * intent and calls onResp. onResp forwards a successful authorization code to LoginActivity, then
 * closes this screen in every case.
 */
package com.evnotix.selene.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evnotix.selene.Contents;
import com.evnotix.selene.activity.LoginActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat's answer to a sign-in: the code goes on to the login screen, which trades it for a token.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, Contents.WEIXIN_APP_ID, false).handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("openType", LoginActivity.OPENTYPE_WEIXIN);
			intent.putExtra("code", ((SendAuth.Resp) resp).code);
			// CLEAR_TOP together with SINGLE_TOP brings back a login screen already in the task
			// and delivers the intent to it, instead of stacking a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
		// Finishes on every answer; cancels, errors and other response types pass nothing on.
		finish();
	}
}
