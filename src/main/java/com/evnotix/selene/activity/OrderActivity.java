/*
 * Collects a booking for one product: the intent supplies id, title, image and unit price, saved
 * preferences pre-fill name and phone, and a quantity field drives a live total. Tapping pay
 * checks phone and name, then runs the PREPAY async task. Its background step posts the order
 * fields, and its end step parses the reply into PayResultInfo and hands it to the WeChat or
 * Alipay SDK according to payType. Alipay's result comes back through mHandler to handleMessage,
 * while WeChat's arrives as a broadcast caught by UpdateRecevier. Either success closes the
 * screen.
 */
package com.evnotix.selene.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnotix.selene.Contents;
import com.evnotix.selene.QwbApplication;
import com.evnotix.selene.R;
import com.evnotix.selene.alipay.Result;
import com.evnotix.selene.model.ErrInfo;
import com.evnotix.selene.model.ExtJsonForm;
import com.evnotix.selene.model.PayResultInfo;
import com.evnotix.selene.utils.FontUtil;
import com.evnotix.selene.utils.PreferencesUtils;
import com.evnotix.selene.utils.StringUtils;
import com.evnotix.selene.utils.ToastUtil;
import com.evnotix.selene.wxapi.WeixinPayInfo;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

/**
 * 预定界面
 */
public class OrderActivity extends BaseActivity implements View.OnClickListener,
		Handler.Callback {
	private TextView titleView, subTitleView, priceView, amountView;
	private ImageView productimg;
	private EditText nameView, cellPhoneView, numView;
	private View addView, deleteView, weixinImg, alipayImg;
	private RadioGroup payWayGroup;
	private RadioButton weixinRb, alipayRb;
	private View payView;
	/**
	 * setData reads the "productId" extra with this field as the default, so a missing extra
	 * leaves it at 0, and that 0 is what the prepay request sends.
	 */
	private long productId;
	/**
	 * Unit price from the "price" extra, defaulting to 0; every total is this value times the
	 * quantity.
	 */
	private double price;

	private static final String PREPAY = "prepay";
	private static final int SDK_ALIPAY_FLAG = 105;

	/**
	 * Starts at the PAYTYPE_WEIXIN value, and the radio group listener overwrites it. pay() reads
	 * it when the reply arrives, and the prepay request sends it as "payType".
	 */
	private int payType = 3;
	private static final int PAYTYPE_ALIPAY = 2;
	private static final int PAYTYPE_WEIXIN = 3;

	/**
	 * Built in initView with this activity as its callback, so results that the Alipay worker
	 * thread posts are handled in handleMessage on the thread that created it.
	 */
	protected Handler mHandler;
	private IWXAPI api;

	private UpdateRecevier mReceiver;

	/**
	 * 支付宝支付
	 * 
	 * @param payInfo
	 */
	private void alipay(final String payInfo) {
		// PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread, and the raw
		// result string travels back in a message tagged SDK_ALIPAY_FLAG.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(OrderActivity.this);
				// 调用支付接口
				String result = alipay.pay(payInfo);

				Message msg = new Message();
				msg.what = SDK_ALIPAY_FLAG;
				msg.obj = result;
				// Depends on mHandler already existing; initView creates it in onCreate, before
				// any pay click can reach here.
				mHandler.sendMessage(msg);
			}
		};
		// 在子线程中调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	private void initView() {
		payView = findViewById(R.id.order_pay);
		productimg = (ImageView) findViewById(R.id.order_productImg);
		titleView = (TextView) findViewById(R.id.order_productTitle);
		subTitleView = (TextView) findViewById(R.id.order_productSubTitle);
		nameView = (EditText) findViewById(R.id.order_name);
		cellPhoneView = (EditText) findViewById(R.id.order_cellPhone);
		numView = (EditText) findViewById(R.id.order_num);
		addView = findViewById(R.id.order_add);
		deleteView = findViewById(R.id.order_delete);
		priceView = (TextView) findViewById(R.id.order_price);
		amountView = (TextView) findViewById(R.id.order_amount);
		payWayGroup = (RadioGroup) findViewById(R.id.order_payWay_group);
		weixinImg = findViewById(R.id.order_weixinImg);
		alipayImg = findViewById(R.id.order_alipayImg);
		weixinRb = (RadioButton) findViewById(R.id.order_payWay_weixin);
		alipayRb = (RadioButton) findViewById(R.id.order_payWay_alipay);

		getTitleActionBar().setTitle("趣玩预定");
		getTitleActionBar().setUpListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mHandler = new Handler(this);

		FontUtil.toNumFont(this, cellPhoneView);
		FontUtil.toNumFont(this, priceView);
		FontUtil.toNumFont(this, amountView);
	}

	/**
	 * 支付
	 * 
	 * @param payResultInfo
	 */
	private void pay(PayResultInfo payResultInfo) {
		// The choice depends on payType at the moment the reply arrives. Any value other than the
		// two constants does nothing.
		switch (payType) {
		case PAYTYPE_WEIXIN:
			weixinPay(payResultInfo.getWx_prepay_order());
			break;
		case PAYTYPE_ALIPAY:
			alipay(payResultInfo.getAlipay_order_info());
			break;
		default:
			break;
		}
	}

	/**
	 * 注册微信支付广播
	 */
	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		// Only ACTION_WEIXINPAYUPDATE broadcasts reach UpdateRecevier; the instance is kept in
		// mReceiver so onDestroy can unregister that same object.
		myIntentFilter.addAction(Contents.ACTION_WEIXINPAYUPDATE);
		// 注册广播
		mReceiver = new UpdateRecevier();
		registerReceiver(mReceiver, myIntentFilter);
	}

	private void setData() {
		productId = getIntent().getLongExtra("productId", productId);
		String title = getIntent().getStringExtra("productTitle");
		String subTitle = getIntent().getStringExtra("productSubTitle");
		String imgUrl = getIntent().getStringExtra("productImg");
		price = getIntent().getDoubleExtra("price", 0);

		titleView.setText(title);
		subTitleView.setText(subTitle);
		QwbApplication.getInstance().displayImage(imgUrl, productimg);
		// Uses Double's string form, so a price of 12.5 shows as "￥12.5", while every recomputed
		// total has two decimals, for example "￥12.50".
		priceView.setText("￥" + price);
		amountView.setText("￥" + price);

		// Pre-fills from stored preference keys "userName" and "Cellphone"; the user can edit both
		// before paying.
		String userName = PreferencesUtils.getStringValues(
				getApplicationContext(), "userName");
		String cellPhone = PreferencesUtils.getStringValues(
				getApplicationContext(), "Cellphone");

		nameView.setText(userName);
		cellPhoneView.setText(cellPhone);
	}

	private void setListener() {
		payView.setOnClickListener(this);
		addView.setOnClickListener(this);
		deleteView.setOnClickListener(this);
		weixinImg.setOnClickListener(this);
		alipayImg.setOnClickListener(this);
		payWayGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						// Maps the checked radio id to a payType constant; any other id leaves
						// payType unchanged.
						switch (checkedId) {
						case R.id.order_payWay_weixin:
							payType = PAYTYPE_WEIXIN;
							break;
						case R.id.order_payWay_alipay:
							payType = PAYTYPE_ALIPAY;
							break;
						default:
							break;
						}
					}

				});

		numView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence text, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence text, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// A cleared field keeps the last total until a number is typed.
				if (s.length() == 0) {
					return;
				}
				// new BigDecimal(double) keeps the exact binary value of price, so the product is
				// rounded half-up to two places: price 0.1 and quantity 3 give
				// 0.30000000000000001665..., which becomes 0.30.
				int num = Integer.valueOf(s.toString());
				BigDecimal numBD = new BigDecimal(num);
				BigDecimal priceBD = new BigDecimal(price);

				String amount = numBD.multiply(priceBD)
						.setScale(2, BigDecimal.ROUND_HALF_UP).toString();

				amountView.setText("￥" + amount);
			}
		});

	}

	private boolean valid() {
		String phone = cellPhoneView.getText().toString();

		// The phone is checked first, so when both fields are wrong only the phone message shows.
		if (!StringUtils.isPhone(phone)) {
			String str = "请输入正确格式的手机号码";
			Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		String userName = nameView.getText().toString();
		if (StringUtils.isEmpty(userName)) {
			String str = "请填写您的姓名";
			ToastUtil.showToast(getApplicationContext(), str);
			return false;
		}
		return true;
	}

	/**
	 * 微信支付
	 */
	private void weixinPay(WeixinPayInfo info) {
		// A new api object is made for each payment; without WeChat installed only a toast appears
		// and no request is sent.
		api = WXAPIFactory.createWXAPI(this, Contents.WEIXIN_APP_ID, false);
		if (!api.isWXAppInstalled()) {
			String str = "您还没有安装微信";
			ToastUtil.showToast(getApplicationContext(), str);
		} else {
			// Copies each signed field of the server's prepay reply into PayReq unchanged.
			PayReq req = new PayReq();
			req.appId = info.getAppid();
			req.partnerId = info.getPartnerid();
			req.prepayId = info.getPrepayid();
			req.nonceStr = info.getNoncestr();
			req.timeStamp = info.getTimestamp();
			req.packageValue = info.getPackageValue();
			req.sign = info.getSign();

			Log.d("d", "调起支付的package串：" + req.packageValue);

			// The app id is registered just before sendReq; the outcome later comes back as the
			// broadcast that UpdateRecevier handles.
			api.registerApp(Contents.WEIXIN_APP_ID);
			api.sendReq(req);
		}
	}

	/**
	 * 接收微信支付的广播，支付成功后关闭此界面
	 */
	class UpdateRecevier extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra counts as failure. Failure only logs and leaves the screen open for
			// another attempt.
			boolean isSuccess = intent.getBooleanExtra("success", false);
			if (isSuccess) {
				Log.i("qwbTag", "微信支付成功");
				finish();
			} else {
				Log.i("qwbTag", "微信支付失败");
			}
		}

	}

	@Override
	public boolean handleMessage(Message msg) {
		// Only SDK_ALIPAY_FLAG messages do anything, and true is returned for every message.
		switch (msg.what) {
		case SDK_ALIPAY_FLAG:
			// Result parses the raw SDK string. A resultStatus of "9000" shows success and closes
			// the screen, "8000" shows a pending notice and keeps it open, and anything else shows
			// failure.
			Result result = new Result((String) msg.obj);
			String resultInfo = result.resultStatus;
			String str = "";

			if (TextUtils.equals(resultInfo, "9000")) {
				str = "下单成功";
				ToastUtil.showToast(getApplicationContext(), str);
				finish();
			} else if (TextUtils.equals(resultInfo, "8000")) {
				str = "支付结果确认中";
				ToastUtil.showToast(getApplicationContext(), str);
			} else {
				str = "支付失败";
				ToastUtil.showToast(getApplicationContext(), str);
			}
			break;

		default:
			break;
		}
		return true;
	}

	@Override
	public void onAsyncTaskEnd(String taskName, String taskKey, Object[] args,
			Object result) {
		super.onAsyncTaskEnd(taskName, taskKey, args, result);

		// Hides the indicator shown in onAsyncTaskStart for every task, before the key is checked.
		showLoading(false);

		if (PREPAY.equals(taskKey)) {
			ExtJsonForm form = (ExtJsonForm) result;

			if (form.isSuccess()) {
				Gson gson = new Gson();
				PayResultInfo info = gson.fromJson(form.getData(),
						PayResultInfo.class);
				pay(info);
			} else {
				// The server message is preferred. Otherwise the error field is parsed as an
				// ErrInfo list and the messages are joined, each followed by a tab, e.g. "a\tb\t";
				// a null list shows no toast.
				if (!StringUtils.isEmpty(form.getMsg())) {
					String str = form.getMsg().toString();
					ToastUtil.showToast(getApplicationContext(), str);
				} else {
					Gson gson = new Gson();
					List<ErrInfo> list = gson.fromJson(form.getError(),
							new TypeToken<List<ErrInfo>>() {

							}.getType());
					if (list != null) {
						String str = "";
						for (ErrInfo errInfo : list) {
							str += errInfo.getErrMsg() + "\t";
						}
						ToastUtil.showToast(getApplicationContext(), str);
						return;
					}
				}
			}
		}
	}

	@Override
	public Object onAsyncTaskInBackground(String taskName, Object[] args)
			throws Exception {
		Object object = null;
		if (PREPAY.equals(taskName)) {
			// Request fields: the product id, the two contact fields, the quantity parsed from its
			// text and the current payType.
			HashMap<String, Object> paramsMap = new HashMap<String, Object>();

			paramsMap.put("productId", productId);
			paramsMap.put("customerName", nameView.getText().toString());
			paramsMap.put("customerCellphone", cellPhoneView.getText()
					.toString());
			paramsMap.put("count",
					Integer.valueOf(numView.getText().toString()));
			paramsMap.put("payType", payType);

			object = interfaceService
					.prepay(getApplicationContext(), paramsMap);
		} else {
			object = super.onAsyncTaskInBackground(taskName, args);
		}
		return object;
	}

	@Override
	public void onAsyncTaskStart(String taskName, Object[] args) {
		super.onAsyncTaskStart(taskName, args);

		// Shows the loading indicator; onAsyncTaskEnd hides it again.
		showLoading(true);
	}

	@Override
	public void onClick(View v) {
		// The add view has no case of its own and is handled by default below.
		int id = v.getId();
		switch (id) {
		case R.id.order_delete:
			// At quantity 1 this gives 0, so the break leaves both the text and the total
			// unchanged.
			int num0 = Integer.valueOf(numView.getText().toString()) - 1;
			// The quantity stays at one or more.
			if (num0 < 1) {
				break;
			}
			// Setting the text also fires afterTextChanged, which computes the same total; the
			// explicit update below repeats it.
			numView.setText(num0 + "");
			BigDecimal numBD0 = new BigDecimal(num0);
			BigDecimal priceBD0 = new BigDecimal(price);

			String amount0 = numBD0.multiply(priceBD0)
					.setScale(2, BigDecimal.ROUND_HALF_UP).toString();

			amountView.setText("￥" + amount0);
			break;
		case R.id.order_alipayImg:
			payWayGroup.check(R.id.order_payWay_alipay);
			break;
		case R.id.order_weixinImg:
			payWayGroup.check(R.id.order_payWay_weixin);
			break;
		case R.id.order_pay:

			if (valid()) {
				executeAsyncTask(PREPAY);
			}
			break;
		default:
			// Default serves order_add: for example, quantity 2 at price 10 becomes 3 and shows
			// "￥30.00".
			int num = Integer.valueOf(numView.getText().toString()) + 1;
			numView.setText(num + "");
			BigDecimal numBD = new BigDecimal(num);
			BigDecimal priceBD = new BigDecimal(price);

			String amount = numBD.multiply(priceBD)
					.setScale(2, BigDecimal.ROUND_HALF_UP).toString();

			amountView.setText("￥" + amount);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order);

		// initView must come first, because setListener and setData use its view fields and it
		// creates mHandler.
		initView();
		setListener();
		setData();
		registerBoradcastReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in onCreate.
		unregisterReceiver(mReceiver);
	}
}
