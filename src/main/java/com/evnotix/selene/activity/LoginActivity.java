/*
 * Signs a user in with a phone number and SMS verification code, or through WeChat or QQ. On
 * success it stores the returned profile in preferences and opens MainActivity. Each network call
 * is started with executeAsyncTask and a task name: onAsyncTaskInBackground builds the request for
 * that name, and onAsyncTaskEnd handles the result. WeChat returns an authorization code through
 * onNewIntent, which is exchanged for an openid and token before the shared LOGINOTHER request; QQ
 * supplies both from its SDK callback. openId, accessToken and openType are shared between the SDK
 * callbacks and the background request, so onClick sets openType before either flow starts.
 */
package com.evnotix.selene.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evnotix.selene.Contents;
import com.evnotix.selene.R;
import com.evnotix.selene.model.ExtJsonForm;
import com.evnotix.selene.model.User;
import com.evnotix.selene.model.UserResponeInfo;
import com.evnotix.selene.utils.HttpUtil;
import com.evnotix.selene.utils.PreferencesUtils;
import com.evnotix.selene.utils.StringUtils;
import com.evnotix.selene.utils.ToastUtil;
import com.evnotix.selene.wxapi.WeixinTokenResponse;
import com.tencent.connect.auth.QQAuth;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.message.UmengRegistrar;

import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 * 
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,
		Handler.Callback {
	/**
	 * What-code of the countdown Message that YourTask posts and handleMessage matches.
	 */
	public static final int TIME_MSG = 1;
	/**
	 * Static, so it is shared by every instance; qqLogin replaces it on each tap, and the QQ
	 * onComplete callback reads the access token from it.
	 */
	public static QQAuth mQQAuth;
	private EditText loginNameView;
	private EditText verifyCodeView;
	private TextView loginView;
	private TextView getCodeView;
	private View qqLoginView;
	private View weixinLoginView;
	private IWXAPI api;
	/**
	 * Built in initView with this activity as its Callback, so ticks posted from the Timer thread
	 * are handled by handleMessage on the main thread.
	 */
	private Handler mHandler;
	/**
	 * 第三方登录openId
	 */
	private String openId;
	private String accessToken;
	/**
	 * Seconds left in the resend countdown; showTime sets it to 60, and YourTask reads and
	 * decrements it on the timer thread.
	 */
	private int count;
	public static final int OPENTYPE_WEIXIN = 1;
	public static final int OPENTYPE_QQ = 2;
	/**
	 * Sent as openType in LOGINOTHER (1 WeChat, 2 QQ); onClick overwrites it before each
	 * third-party flow, so the default matters only if LOGINOTHER runs first.
	 */
	private int openType = OPENTYPE_QQ;
	/**
	 * Task names link executeAsyncTask, onAsyncTaskInBackground and onAsyncTaskEnd; only
	 * GETWEIXINTOKEN yields a raw string instead of an ExtJsonForm.
	 */
	private static final String GETCODE = "getCode";
	private static final String LOGIN = "login";
	private static final String LOGINOTHER = "loginOther";
	private static final String GETWEIXINTOKEN = "GETWEIXINTOKEN";// 获取微信token接口

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		initView();
		// Runs after initView because it writes into loginNameView.
		setData();
	}

	private void initView() {
		loginNameView = (EditText) findViewById(R.id.login_loginName);
		verifyCodeView = (EditText) findViewById(R.id.login_verifyCode);
		loginView = (TextView) findViewById(R.id.login_login);
		getCodeView = (TextView) findViewById(R.id.login_getCode);
		qqLoginView = findViewById(R.id.login_qqLogin);
		weixinLoginView = findViewById(R.id.login_weixinLogin);
		getTitleActionBar().setUpListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		loginView.setOnClickListener(this);
		getCodeView.setOnClickListener(this);
		qqLoginView.setOnClickListener(this);
		weixinLoginView.setOnClickListener(this);

		loginNameView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any edit to the number clears the code field, so a code requested for one number
				// is not submitted with another.
				verifyCodeView.setText("");
			}
		});
		mHandler = new Handler(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Defaults to 0 when the extra is absent, so only intents carrying openType 1 start the
		// token exchange; other new intents are ignored.
		int openType = intent.getIntExtra("openType", 0);
		if (OPENTYPE_WEIXIN == openType) {// 微信
			getWeixinAccessToken(intent.getStringExtra("code"));
		}
	}

	/**
	 * 获取微信的accessToken
	 * 
	 * @param code
	 */
	private void getWeixinAccessToken(String code) {
		// The code travels as params[0], which onAsyncTaskInBackground reads for GETWEIXINTOKEN.
		executeAsyncTask(GETWEIXINTOKEN, code);
	}

	/**
	 * 检查数据
	 * 
	 * @return
	 */
	private boolean isCheckData() {
		// Checked in order, so with both fields empty only the username message appears.
		if (StringUtils.isEmpty(loginNameView.getText().toString())) {
			ToastUtil.showToast(getApplicationContext(),
					R.string.inpunt_username_err);
			return false;
		} else if (StringUtils.isEmpty(verifyCodeView.getText().toString())) {
			ToastUtil.showToast(getApplicationContext(),
					R.string.inpunt_password_err);
			return false;
		} else {
			return true;
		}
	}

	private void setData() {
		// Prefills the number that saveUserInfo stored last; an empty or missing value leaves the
		// field as the layout set it.
		String loginName = PreferencesUtils.getStringValues(
				getApplicationContext(), "loginName");
		if (!StringUtils.isEmpty(loginName))
			loginNameView.setText(loginName);
	}

	@Override
	public void onAsyncTaskStart(String taskName, Object[] params) {
		super.onAsyncTaskStart(taskName, params);
		showLoading(true);
	}

	@Override
	public void onAsyncTaskEnd(String id, String taskName, Object params[],
			Object result) {
		showLoading(false);
		// The WeChat result is parsed here as JSON and never reaches super.onAsyncTaskEnd; every
		// other task goes through super and is cast to ExtJsonForm.
		if (GETWEIXINTOKEN.equals(taskName)) {
			WeixinTokenResponse weixinToken = new Gson().fromJson(
					result.toString(), WeixinTokenResponse.class);
			// An empty access_token marks a failed exchange; errcode and errmsg are appended to
			// the toast.
			if (StringUtils.isEmpty(weixinToken.getAccess_token())) {
				ToastUtil.showToast(getApplicationContext(), "获取微信token失败"
						+ weixinToken.getErrcode()+weixinToken.getErrmsg());
			} else {
				openId = weixinToken.getOpenid();
				accessToken = weixinToken.getAccess_token();
				Log.i("qwbTag", "微信token----" + openId);
				// Chains into the shared third-party login with the values just stored; openType
				// is still WEIXIN from the click.
				executeAsyncTask(LOGINOTHER);
			}
		} else {
			super.onAsyncTaskEnd(id, taskName, params, result);

			final ExtJsonForm json = (ExtJsonForm) result;
			// A failed response gets no toast here; any message is left to super.onAsyncTaskEnd.
			if (json.isSuccess()) {
				if (taskName.equals(LOGIN)) {
					UserResponeInfo userRes = new Gson().fromJson(
							json.getData().toString(), UserResponeInfo.class);
					saveUserInfo(userRes.getUser());
					ToastUtil.showToast(getApplicationContext(), "登录成功");
					startActivity(new Intent(this, MainActivity.class));
					finish();
				} else if (GETCODE.equals(taskName)) {
					ToastUtil.showToast(getApplicationContext(), "验证码已发送");
					// The lockout starts only after the server accepted the request, so a failed
					// send leaves the button usable.
					showTime();
				} else if (LOGINOTHER.equals(taskName) && json.isSuccess()) {
					UserResponeInfo userRes = new Gson().fromJson(
							json.getData().toString(), UserResponeInfo.class);
					saveUserInfo(userRes.getUser());
					ToastUtil.showToast(getApplicationContext(), "登录成功");
					startActivity(new Intent(this, MainActivity.class));
					finish();
				}
			}
		}
	}

	@Override
	public Object onAsyncTaskInBackground(String taskName, Object[] params)
			throws Exception {
		// Runs on the background thread, where the request fields below are also read from the
		// EditTexts.
		Log.i("qwbTag","token-***-"+UmengRegistrar.getRegistrationId(LoginActivity.this));
		if (taskName.equals(LOGIN)) {
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("loginName", loginNameView.getText().toString());
			param.put("verifyCode", verifyCodeView.getText().toString());
			// The same osType and Umeng registration id are sent with LOGINOTHER below.
			param.put("osType", "2");
			param.put("deviceToken", UmengRegistrar.getRegistrationId(LoginActivity.this));
			return interfaceService.login(getApplicationContext(), param);
		} else if (GETCODE.equals(taskName)) {
			HashMap<String, Object> param = new HashMap<String, Object>();
			// The login-name field doubles as the cellphone; GETCODE skips isCheckData, so an
			// empty number reaches the server.
			param.put("cellphone", loginNameView.getText().toString());
			return interfaceService.getVerificode(getApplicationContext(),
					param);
		} else if (LOGINOTHER.equals(taskName)) {
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("openType", openType);// openType --1微信 2:qq
			param.put("openId", openId);
			param.put("accessToken", accessToken);
			param.put("osType", "2");
			param.put("deviceToken", UmengRegistrar.getRegistrationId(LoginActivity.this));
			return interfaceService.loginOther(getApplicationContext(), param);
		} else if (GETWEIXINTOKEN.equals(taskName)) {
			String code = (String) params[0];
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("appid", Contents.WEIXIN_APP_ID);
			param.put("secret", Contents.WEIXIN_APP_SECRET);
			param.put("code", code);
			param.put("grant_type", "authorization_code");
			// The base URL can be overridden with the system property selene.weixin.api, otherwise
			// the WeChat API host; the raw response body is returned and parsed in onAsyncTaskEnd.
			String result = HttpUtil.doGet(System.getProperty("selene.weixin.api", "https://api.weixin.qq.com") + "/sns/oauth2/access_token",
					param);
			return result;
		}
		// Unknown task names fall through to BaseActivity.
		return super.onAsyncTaskInBackground(taskName, params);
	}

	private void login() {
		if (isCheckData()) {
			executeAsyncTask(LOGIN);
		}
	}

	/**
	 * 登录成功更新本地保存的用户信息
	 * 
	 * @param user
	 */
	private void saveUserInfo(User user) {
		// loginName comes from the input field even after WeChat or QQ login, so it stores
		// whatever the field holds then.
		PreferencesUtils.saveString(getApplicationContext(), "loginName",
				loginNameView.getText().toString());
		PreferencesUtils.saveString(getApplicationContext(), "userName", user.getName());
		PreferencesUtils.saveString(getApplicationContext(), "Cellphone",
				user.getCellphone());
		PreferencesUtils.saveString(getApplicationContext(), "AVATAR", user.getAvatar());
		PreferencesUtils.saveLongValues(getApplicationContext(), "userId",
				user.getId());
		// MainActivity checks this flag before opening the drawer, user info and home-service
		// screens.
		PreferencesUtils.saveBooleanValues(getApplicationContext(), "isLogin",
				true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_login:// 登录
			login();
			break;
		case R.id.login_getCode:// 获取验证码
			executeAsyncTask(GETCODE);
			break;
		case R.id.login_agreement:// 注册协议
			startActivity(new Intent(this, AgreementActivity.class));
			break;
		case R.id.login_weixinLogin:// 微信登录
			// Set before the SDK flow because the later LOGINOTHER request reads it.
			openType = OPENTYPE_WEIXIN;
			weiXinLogin();
			break;
		case R.id.login_qqLogin:// qq登录
			openType = OPENTYPE_QQ;
			qqLogin();
			break;
		}
	}

	private void weiXinLogin() {
		// Created once and reused on later taps.
		if (api == null) {
			api = WXAPIFactory.createWXAPI(LoginActivity.this,
					Contents.WEIXIN_APP_ID, false);
		}
		if (!api.isWXAppInstalled()) {// 没有安装
			ToastUtil.showToast(getApplicationContext(), "您还没有安装微信");
		} else {
			// 调用api接口，发送数据到微信
			api.registerApp(Contents.WEIXIN_APP_ID);
			SendAuth.Req req = new SendAuth.Req();
			// onNewIntent expects an intent carrying openType 1 and the resulting code.
			req.scope = "snsapi_userinfo";
			req.state = "wechat_sdk_demo_test";
			api.sendReq(req);
		}
	}

	/**
	 * QQ登录
	 */
	private void qqLogin() {
		// Both objects are rebuilt on every tap; the callback reads the token from the static
		// mQQAuth, not from mTencent.
		mQQAuth = QQAuth.createInstance(Contents.QQ_APP_ID,
				getApplicationContext());

		Tencent mTencent = Tencent.createInstance(Contents.QQ_APP_ID,
				getApplicationContext());
		IUiListener listener = new IUiListener() {

			@Override
			public void onError(UiError error) {
				ToastUtil.showToast(LoginActivity.this, "qq登录错误");
			}

			@Override
			public void onComplete(Object response) {
				try {
					// A missing openid key throws JSONException, which is only printed, so no
					// login request is sent.
					openId = ((JSONObject) response).getString("openid");
					accessToken = mQQAuth.getQQToken().getAccessToken();
					executeAsyncTask(LOGINOTHER);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onCancel() {
				ToastUtil.showToast(getApplicationContext(), "qq登录取消");
			}
		};
		// If mTencent already reports a valid session, this tap starts nothing.
		if (!mTencent.isSessionValid()) {
			System.out.println("进入登录");
			mTencent.login(this, "all", listener);
		}
	}

	/**
	 * 开启计时器
	 */
	private void showTime() {
		// A fresh Timer fires at once and then every 1000 ms.
		count = 60;
		Timer timer = new Timer();
		// Only the newest task is kept, so handleMessage can cancel only that one.
		task = new YourTask();
		timer.schedule(task, new Date(), 1000L);
	}

	private YourTask task;

	public class YourTask extends TimerTask {
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = TIME_MSG;
			// Posts the current value, then decrements: the first tick sends 60 and leaves count
			// at 59.
			msg.obj = count;
			mHandler.sendMessage(msg);
			count--;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case TIME_MSG:
			// The decision uses msg.obj but the label reads count, already decremented, so msg.obj
			// 60 shows 59; at msg.obj 0, about 60 s in, the button is re-enabled and the task
			// cancelled.
			if ((Integer) msg.obj > 0) {
				getCodeView.setText("重新发送  " + count + "'");
				getCodeView.setClickable(false);
			} else {
				getCodeView.setText("重新发送验证码");
				getCodeView.setClickable(true);
				task.cancel();
			}
			break;
		}

		return true;
	}
}
