/* Stand-in for the WeChat SDK (sign-in and WeChat Pay), services that can't be had here. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Plays the WeChat app: a sign-in gets its code from WeChat's sign-in server (the
 * "selene.weixin.api" setting), and each answer goes to the app's wxapi activities, as WeChat
 * sends it.
 */
class WXApi implements IWXAPI {
	private static final String TYPE = "_wxapi_command_type";
	private static final String ERR_CODE = "_wxapi_baseresp_errcode";
	private static final String AUTH_CODE = "_wxapi_sendauth_resp_token";
	private final Context context;
	private final String appId;

	WXApi(Context context, String appId) {
		this.context = context.getApplicationContext();
		this.appId = appId;
	}

	@Override
	public boolean isWXAppInstalled() {
		// Always true here; the WeChat SDK reports whether the WeChat app is installed.
		return true;
	}

	@Override
	public boolean registerApp(String appId) {
		// Always true, with the id unused, here; the WeChat SDK registers the app with WeChat.
		return true;
	}

	@Override
	public boolean sendReq(final BaseReq req) {
		final String activity = req instanceof PayReq ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity";
		final Intent answer = new Intent().setClassName(context, context.getPackageName() + activity)
				.putExtra(TYPE, req.getType()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		new Thread() {
			@Override
			public void run() {
				if (req instanceof PayReq) {
					answer.putExtra(ERR_CODE, WXAPIFactory.paid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL);
				} else if (WXAPIFactory.account == null) {
					answer.putExtra(ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
				} else {
					try {
						answer.putExtra(AUTH_CODE, authorize(WXAPIFactory.account));
						answer.putExtra(ERR_CODE, BaseResp.ErrCode.ERR_OK);
					} catch (Exception e) {
						answer.putExtra(ERR_CODE, BaseResp.ErrCode.ERR_AUTH_DENIED);
					}
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						context.startActivity(answer);
					}
				});
			}
		}.start();
		return true;
	}

	/** Asks WeChat's sign-in server for a code for this user. */
	private String authorize(String openId) throws Exception {
		String api = System.getProperty("selene.weixin.api", "https://api.weixin.qq.com");
		URL url = new URL(api + "/sns/standin/authorize?appid=" + URLEncoder.encode(appId, "UTF-8")
				+ "&openid=" + URLEncoder.encode(openId, "UTF-8"));
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		for (int n; (n = in.read(buffer)) > 0;) {
			body.write(buffer, 0, n);
		}
		in.close();
		return new JSONObject(body.toString("UTF-8")).getString("code");
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		BaseResp resp;
		if (intent.getIntExtra(TYPE, 0) == PayReq.TYPE) {
			resp = new PayResp();
		} else {
			SendAuth.Resp auth = new SendAuth.Resp();
			auth.code = intent.getStringExtra(AUTH_CODE);
			resp = auth;
		}
		resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
		handler.onResp(resp);
		return true;
	}
}
