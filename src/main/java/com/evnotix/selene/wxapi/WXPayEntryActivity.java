/*
 * Receives WeChat Pay's result through the SDK's handleIntent, broadcasts whether the payment
 * succeeded, and then closes.
 */
package com.evnotix.selene.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evnotix.selene.Contents;
import com.evnotix.selene.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat Pay's answer: broadcast as ACTION_WEIXINPAYUPDATE with "success" to the order screens.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This layout is shown while handleIntent delivers the result.
		setContentView(R.layout.weixin_pay_result);
		WXAPIFactory.createWXAPI(this, Contents.WEIXIN_APP_ID, false).handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Intent intent = new Intent(Contents.ACTION_WEIXINPAYUPDATE);
		// Any code other than ERR_OK, a cancel included, is reported as false.
		intent.putExtra("success", resp.errCode == BaseResp.ErrCode.ERR_OK);
		sendBroadcast(intent);
		finish();
	}
}
