/*
 * Shows two lists in one swipeable list view: the user's collected products and their orders, with
 * a tab switch deciding which list and adapter are active. Every server call goes through
 * executeAsyncTask with a task code: onAsyncTaskInBackground builds the request for that code off
 * the UI thread, and onAsyncTaskEnd applies the answer to the shared list, paging and footer
 * state. Paging is driven by the scroll listener through page, hasMore and loadfinish. Orders can
 * be deleted, cancelled, commented on or paid. Alipay reports back through mHandler and WeChat
 * through a broadcast, and a successful payment reloads page 1.
 */
package com.evnotix.selene.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evnotix.selene.Contents;
import com.evnotix.selene.R;
import com.evnotix.selene.activity.AddSharePostActivity;
import com.evnotix.selene.activity.CancelTradeActivity;
import com.evnotix.selene.activity.ProductDetailActivity;
import com.evnotix.selene.adapter.OrderAdapter;
import com.evnotix.selene.adapter.ProductAdapter;
import com.evnotix.selene.alipay.Result;
import com.evnotix.selene.model.CollectPageInfo;
import com.evnotix.selene.model.ExtJsonForm;
import com.evnotix.selene.model.PayResultInfo;
import com.evnotix.selene.model.ProductInfo;
import com.evnotix.selene.model.TradeInfo;
import com.evnotix.selene.model.TradePageInfo;
import com.evnotix.selene.model.TradeResponseInfo;
import com.evnotix.selene.utils.ScreenUtils;
import com.evnotix.selene.utils.ToastUtil;
import com.evnotix.selene.widget.swipemenulistview.SwipeMenu;
import com.evnotix.selene.widget.swipemenulistview.SwipeMenuCreator;
import com.evnotix.selene.widget.swipemenulistview.SwipeMenuItem;
import com.evnotix.selene.widget.swipemenulistview.SwipeMenuListView;
import com.evnotix.selene.wxapi.WeixinPayInfo;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 收藏
 */
@SuppressLint("InflateParams")
public class CollectFragment extends BaseFragment implements View.OnClickListener, OrderAdapter.OperateOrder,
		Handler.Callback {

	/**
	 * 点击“我的收藏”
	 */
	private static final int CLICKTYPE_COLLECT = 1;
	/**
	 * 点击“我的定购”
	 */
	private static final int CLICKTYPE_ORDER = 2;
	/**
	 * Task codes name each async request: executeAsyncTask passes one in, onAsyncTaskInBackground
	 * picks the service call by it, and onAsyncTaskEnd picks how to apply the answer, so a code
	 * must match in all three places.
	 */
	private static final String GETCOLLECT = "GetCollect";
	private static final String CANCELCOLLECT = "cancelCollect";
	private static final String GETORDER = "GETORDER";
	private static final String DELETETRADE = "deleteTrade";
	private static final String PREPAYORDER = "prePayOrder";
	/**
	 * Message.what value by which handleMessage recognizes the Alipay result posted from the
	 * payment thread.
	 */
	private static final int SDK_ALIPAY_FLAG = 105;

	private TextView collectView;
	private TextView orderView;
	private SwipeMenuListView listView;
	private View footer;
	private ProductAdapter collectAdapter;
	private OrderAdapter orderAdapter;
	private View rootView;
	/**
	 * Which tab owns the shared list view; setAdapter, setData, the row and menu listeners and the
	 * paging all branch on it.
	 */
	private int clickType = CLICKTYPE_COLLECT;
	private List<ProductInfo> collectList = new ArrayList<ProductInfo>();
	/**
	 * Cleared once a page beyond totalPage is asked for, which stops the scroll listener; set back
	 * to true whenever a tab is chosen.
	 */
	private boolean hasMore = true;
	/**
	 * False while a page request is in flight, so further scrolling cannot start a second one.
	 */
	private boolean loadfinish = true;
	private View photoLayout;
	private View photoView;
	private View localView;
	private View cancelView;

	private List<TradeInfo> orderList = new ArrayList<TradeInfo>();
	/**
	 * 1-based page of the current tab, read when the request is built in the background; raised by
	 * the scroll listener and reset to 1 on tab switch or a successful payment.
	 */
	private int page = 1;

	/**
	 * Product and trade of the last order given to commentTrade; the photo and local buttons in
	 * onClick reuse them.
	 */
	private long productId;
	private long tradeId;

	/**
	 * Request and result codes for CancelTradeActivity; onActivityResult checks both.
	 */
	public final static int REQUESTCODE_CANCELTRADE = 1;
	public final static int RESULTCODE_CANCELTRADE = 1;

	private UpdateRecevier mReceiver;

	/**
	 * Saved by cancelTrade so that onActivityResult knows which row to update when the cancel
	 * screen returns.
	 */
	private TradeInfo currentTradeInfo;
	private int currentPostion;

	private IWXAPI api;

	/**
	 * Built in initView on the UI thread with this fragment as callback, so a message sent from
	 * the Alipay thread runs handleMessage on the UI thread.
	 */
	protected Handler mHandler;

	private void initView(View view) {
		photoLayout = view.findViewById(R.id.collectFragment_bottomLayout);
		photoView = view.findViewById(R.id.collectFragment_photo);
		localView = view.findViewById(R.id.collectFragment_local);
		cancelView = view.findViewById(R.id.collectFragment_cancel);

		collectView = (TextView) view.findViewById(R.id.collect_myCollect);
		orderView = (TextView) view.findViewById(R.id.collect_myOrder);
		listView = (SwipeMenuListView) view.findViewById(R.id.collect_listView);

		footer = getActivity().getLayoutInflater().inflate(R.layout.footer, null);
		listView.setOnScrollListener(new ScrollListener());
		// Adding the footer before any adapter is set, then removing it at once, lets the scroll
		// listener add it again later; older Android versions accept a footer only before the
		// adapter is set.
		listView.addFooterView(footer);
		listView.removeFooterView(footer);

		mHandler = new Handler(this);
	}

	/**
	 * Wraps the current list field in a new adapter; it is called when page 1 arrives because that
	 * branch points the field at a different list object.
	 */
	private void setAdapter() {
		if (clickType == CLICKTYPE_COLLECT) {
			collectAdapter = new ProductAdapter(getActivity(), collectList);
			listView.setAdapter(collectAdapter);
		} else {
			orderAdapter = new OrderAdapter(getActivity(), orderList, this, ScreenUtils.getScreenWidth(getActivity()));
			listView.setAdapter(orderAdapter);
		}
	}

	/**
	 * The page to fetch is not passed along; onAsyncTaskInBackground reads the page field when the
	 * task runs.
	 */
	private void setData() {
		if (clickType == CLICKTYPE_COLLECT) {
			executeAsyncTask(GETCOLLECT);
		}
		if (clickType == CLICKTYPE_ORDER) {
			executeAsyncTask(GETORDER);
		}
	}

	/**
	 * Each row gets a single red delete item 200 pixels wide, which is why the click listener
	 * ignores the item index.
	 */
	private void setListMenu() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());

				SwipeMenuItem phoneItem = new SwipeMenuItem(getActivity());

				SwipeMenuItem locationItem = new SwipeMenuItem(getActivity());

				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xFE, 0x38, 0x48)));
				deleteItem.setTitle("点击删除");
				deleteItem.setWidth(200);

				deleteItem.setTitleSize(16);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);
			}
		};

		listView.setMenuCreator(creator);
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// On the collect tab this asks to drop the product from the collection; on the
				// order tab a trade with status 1 is refused with a toast, the same rule
				// deleteTrade applies.
				if (clickType == CLICKTYPE_COLLECT) {
					ProductInfo productInfo = (ProductInfo) listView.getAdapter().getItem(position);
					showCancelDialog(productInfo);
				} else if (clickType == CLICKTYPE_ORDER) {
					TradeInfo tradeInfo = (TradeInfo) listView.getAdapter().getItem(position);
					if (tradeInfo.getStatus() == 1) {
						ToastUtil.showToast(getActivity(), "不能删除该订单!");
					} else {
						showDeleteDialog(tradeInfo);
					}
				}
				return true;
			}
		});

		listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {

			}

			@Override
			public void onSwipeEnd(int position) {

			}
		});
	}

	private void setListener() {
		collectView.setOnClickListener(this);
		orderView.setOnClickListener(this);
		photoView.setOnClickListener(this);
		localView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
		// Both tabs open the product detail page; an order row sends its product's id, not the
		// trade id.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (clickType == CLICKTYPE_COLLECT) {
					ProductInfo productInfo = (ProductInfo) parent.getAdapter().getItem(position);
					Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
					intent.putExtra("productId", productInfo.getId());
					startActivity(intent);
				}
				if (clickType == CLICKTYPE_ORDER) {
					TradeInfo tradeInfo = (TradeInfo) parent.getAdapter().getItem(position);
					Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
					intent.putExtra("productId", tradeInfo.getProductId());
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * The confirming action sits in the negative button slot and the cancel in the positive slot;
	 * only the confirm starts DELETETRADE, whose answer removes the row in onAsyncTaskEnd.
	 */
	private void showDeleteDialog(final TradeInfo tradeInfo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("确定要删除该订单吗？");
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				executeAsyncTask(DELETETRADE, tradeInfo);
			}
		});
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	// 调起支付，支付宝，微信
	private void pay(PayResultInfo payResult, int payType) {
		// The payType comes from the trade, not from the server answer; a value other than 2 or 3
		// starts no payment and gives the user no feedback.
		switch (payType) {
		case 2:// 支付宝
			alipay(payResult.getAlipay_order_info());
			break;
		case 3:// 微信支付
			weixinPay(payResult.getWx_prepay_order());
			break;
		default:
			break;
		}
	}

	// 调起支付宝支付
	private void alipay(final String payInfo) {
		// PayTask.pay blocks until the user leaves the Alipay flow, so it runs on a new thread and
		// hands the raw result string to mHandler; toasts and the list reload then happen on the
		// UI thread.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(getActivity());
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);
				Message msg = new Message();
				msg.what = SDK_ALIPAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case SDK_ALIPAY_FLAG: {
			// Result parses the raw string from PayTask and only resultStatus is used. On success
			// the current tab reloads from page 1 so the paid order shows its new state.
			Result result = new Result((String) msg.obj);
			String resultStatus = result.resultStatus;

			// 判断resultStatus 为“9000”则代表支付成功
			if (TextUtils.equals(resultStatus, "9000")) {
				ToastUtil.showToast(getActivity(), "支付成功");
				page = 1;
				setData();
			} else {
				// “8000”代表支付结果还在等待确认
				if (TextUtils.equals(resultStatus, "8000")) {
					ToastUtil.showToast(getActivity(), "支付结果确认中");

				} else {
					// 其他值判断为支付失败
					ToastUtil.showToast(getActivity(), "支付失败");

				}
			}
			break;
		}
		default:
			break;
		}
		// Returns true for every message, unknown ones included, so none reach a further handler.
		return true;
	}

	// 调起微信支付
	private void weixinPay(WeixinPayInfo weixinPayInfo) {
		// A fresh API object is created for each payment; when WeChat is missing the user only
		// sees a toast.
		api = WXAPIFactory.createWXAPI(getActivity(), Contents.WEIXIN_APP_ID, false);
		if (api.isWXAppInstalled()) {// 判断是否安装了微信客户端
			// Each request field is copied from the prepay data the server returned for this
			// trade; nothing is computed here. The outcome does not come back to this method; the
			// refresh on success happens in UpdateRecevier.
			PayReq request = new PayReq();
			request.appId = weixinPayInfo.getAppid();
			// 商户号
			request.partnerId = weixinPayInfo.getPartnerid();
			// 预支付订单
			request.prepayId = weixinPayInfo.getPrepayid();
			request.nonceStr = weixinPayInfo.getNoncestr();
			request.timeStamp = weixinPayInfo.getTimestamp();
			request.packageValue = weixinPayInfo.getPackageValue();
			request.sign = weixinPayInfo.getSign();
			Log.d("d", "调起支付的package串：" + request.packageValue);
			api.registerApp(Contents.WEIXIN_APP_ID);
			// 调用微信支付
			api.sendReq(request);
		} else {
			ToastUtil.showToast(getActivity(), "您还没有安装微信");
		}
	}

	@Override
	public void cancelTrade(TradeInfo tradeInfo, int position) {
		// Kept in fields because the cancel screen's answer arrives later in onActivityResult, not
		// as a return value here.
		currentTradeInfo = tradeInfo;
		currentPostion = position;
		Intent intent = new Intent(getActivity(), CancelTradeActivity.class);
		intent.putExtra("tradeId", tradeInfo.getId());
		intent.putExtra("url", tradeInfo.getPhoto());
		intent.putExtra("title", tradeInfo.getArea() + "·" + tradeInfo.getProductName());
		intent.putExtra("subTitle", tradeInfo.getSubhead());
		intent.putExtra("customerName", tradeInfo.getCustomerName());
		intent.putExtra("customerCellphone", tradeInfo.getCustomerCellphone());
		startActivityForResult(intent, REQUESTCODE_CANCELTRADE);
	}

	@Override
	public void commentTrade(TradeInfo tradeInfo, int position) {
		// Stored in fields as well as sent to the new screen, so the photo and local buttons in
		// onClick later use the same product and trade.
		productId = tradeInfo.getProductId();
		tradeId = tradeInfo.getId();
		Intent intent = new Intent(getActivity(), AddSharePostActivity.class);
		intent.putExtra("type", AddSharePostActivity.LOCAL_PIC);
		intent.putExtra("productId", productId);
		intent.putExtra("tradeId", tradeId);
		startActivity(intent);
	}

	@Override
	public void deleteTrade(TradeInfo tradeInfo, int position) {
		// Same status rule as the swipe menu's delete item.
		if (tradeInfo.getStatus() == 1) {
			ToastUtil.showToast(getActivity(), "不能删除该订单!");
		} else {
			showDeleteDialog(tradeInfo);
		}
	}

	/**
	 * The receiver is registered on the host activity in onCreate and unregistered in onDestroy;
	 * the two calls must stay paired, because unregistering a receiver that was never registered
	 * throws.
	 */
	private void registerBoradcastReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Contents.ACTION_WEIXINPAYUPDATE);
		// 注册BroadCastReceiver
		mReceiver = new UpdateRecevier();
		getActivity().registerReceiver(mReceiver, filter);
	}

	@Override
	public void prePay(TradeInfo tradeInfo, int position) {
		// Asks the server for payment data for this trade; on success onAsyncTaskEnd hands it to
		// pay with the trade's payType.
		executeAsyncTask(PREPAYORDER, tradeInfo);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an answer carrying a true "cancel" extra changes the row: the saved trade gets
		// status 5 and is updated at its saved position without a refetch. This relies on
		// cancelTrade having set currentTradeInfo and on data being present.
		if (requestCode == REQUESTCODE_CANCELTRADE && resultCode == RESULTCODE_CANCELTRADE) {
			if (data.getBooleanExtra("cancel", false)) {
				currentTradeInfo.setStatus(5);
				orderAdapter.updateData(currentPostion, currentTradeInfo);
			}
		}
	}

	@Override
	public void onAsyncTaskEnd(String taskKey, String taskCode, Object[] params, Object results) {
		super.onAsyncTaskEnd(taskKey, taskCode, params, results);
		showLoading(false);
		// Every answer clears the in-flight flag. An answered page drops the footer; a refused one
		// keeps it and is asked for again by the next scroll.
		if (GETCOLLECT.equals(taskCode) || GETORDER.equals(taskCode)) {
			loadfinish = true;
			if (((ExtJsonForm) results).isSuccess()) {
				listView.removeFooterView(footer);
			} else if (page > 1) {
				page--;
			}
		}
		if (GETCOLLECT.equals(taskCode)) {
			ExtJsonForm extJsonForm = (ExtJsonForm) results;
			if (extJsonForm.isSuccess()) {
				Gson gson = new Gson();
				CollectPageInfo pageInfo = gson.fromJson(extJsonForm.getData().toString(), CollectPageInfo.class);
				// Past the last page: with totalPage 3, the scroll that asks for page 4 lands
				// here and stops further loading. The rows already shown stay.
				if (page > pageInfo.getTotalPage()) {// 没有数据了
					hasMore = false;
				} else {// 还有数据
					// Page 1 replaces the list field and builds a new adapter around it; later
					// pages append to the same list and only notify the adapter.
					if (page == 1) {
						collectList = pageInfo.getList();
						setAdapter();
					} else {
						collectList.addAll(pageInfo.getList());
						collectAdapter.notifyDataSetChanged();
					}
				}
			}
		} else if (GETORDER.equals(taskCode)) {
			ExtJsonForm extJsonForm = (ExtJsonForm) results;
			if (extJsonForm.isSuccess()) {
				// Unlike the collect branch, a successful order answer sets hasMore back to true
				// before checking whether this page lies beyond totalPage.
				hasMore = true;
				System.out.println(extJsonForm.getData().toString());
				Gson gson = new Gson();

				// The order answer nests its page info under trades, while the collect answer is
				// the page info itself.
				TradeResponseInfo tradeResponseInfo = gson.fromJson(extJsonForm.getData().toString(),
						TradeResponseInfo.class);

				TradePageInfo pageInfo = tradeResponseInfo.getTrades();

				if (page > pageInfo.getTotalPage()) {// 没有数据了
					hasMore = false;
				} else {// 还有数据
					if (page == 1) {
						orderList.clear();
						orderList = pageInfo.getList();
						setAdapter();
					} else {
						orderList.addAll(pageInfo.getList());
						orderAdapter.notifyDataSetChanged();
					}
				}
			}
		} else if (DELETETRADE.equals(taskCode)) {
			ExtJsonForm extJsonForm = (ExtJsonForm) results;
			if (extJsonForm.isSuccess()) {
				// Removes the same TradeInfo object that was handed to the task, so the row leaves
				// the list without a refetch; a failure leaves the list as it was.
				TradeInfo tradeInfo = (TradeInfo) params[0];
				orderList.remove(tradeInfo);
				orderAdapter.notifyDataSetChanged();
			}
		} else if (CANCELCOLLECT.equals(taskCode)) {
			ExtJsonForm extJsonForm = (ExtJsonForm) results;
			if (extJsonForm.isSuccess()) {
				// Same local removal for a collected product, using the object passed to the task.
				ProductInfo productInfo = (ProductInfo) params[0];
				collectList.remove(productInfo);
				collectAdapter.notifyDataSetChanged();
			}
		} else if (PREPAYORDER.equals(taskCode)) {
			ExtJsonForm extJsonForm = (ExtJsonForm) results;
			TradeInfo tradeInfo = (TradeInfo) params[0];
			if (((ExtJsonForm) results).isSuccess()) {
				PayResultInfo payResultInfo = new Gson().fromJson(extJsonForm.getData(), PayResultInfo.class);
				pay(payResultInfo, tradeInfo.getPayType());
			}
		}
	}

	@Override
	public Object onAsyncTaskInBackground(String taskCode, Object[] params) throws Exception {
		// Runs off the UI thread; each branch only builds the request and calls interfaceService.
		// onAsyncTaskEnd casts the result to ExtJsonForm, and codes not handled here go to the
		// base class.
		Object result = null;
		if (GETCOLLECT.equals(taskCode)) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("page", page);
			result = interfaceService.getCollectList(getActivity(), map);
		} else if (GETORDER.equals(taskCode)) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("page", page);
			// Order requests send ownerType 1 along with the page.
			map.put("ownerType", 1);
			result = interfaceService.getTradeList(getActivity(), map);
		} else if (DELETETRADE.equals(taskCode)) {
			TradeInfo tradeInfo = (TradeInfo) params[0];
			long tradeId = tradeInfo.getId();
			HashMap<String, Object> map = new HashMap<String, Object>();
			// The trade id goes as its own argument and the map stays empty; the CANCELCOLLECT
			// branch passes null in place of a map.
			result = interfaceService.deleteTradeBuyer(getActivity(), map, tradeId);
		} else if (CANCELCOLLECT.equals(taskCode)) {
			ProductInfo productInfo = (ProductInfo) params[0];
			result = interfaceService.deleteCollect(getActivity(), null, productInfo.getId());
		} else if (PREPAYORDER.equals(taskCode)) {
			TradeInfo tradeInfo = (TradeInfo) params[0];
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("tradeId", tradeInfo.getId());
			map.put("payType", tradeInfo.getPayType());
			result = interfaceService.prepayOrder(getActivity(), map);
		} else {
			result = super.onAsyncTaskInBackground(taskCode, params);
		}
		return result;

	}

	@Override
	public void onAsyncTaskStart(String taskKey, Object[] params) {
		super.onAsyncTaskStart(taskKey, params);
		// Every task shows the loading indicator here, and onAsyncTaskEnd hides it whatever the
		// result.
		showLoading(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Switching tabs recolors both labels, puts a new adapter on the list, resets paging to
		// page 1 and loads that tab's first page.
		case R.id.collect_myCollect:
			hasMore = true;
			collectView.setBackgroundColor(getResources().getColor(R.color.collect_on));
			orderView.setBackgroundColor(getResources().getColor(R.color.topbar_service));
			collectAdapter = new ProductAdapter(getActivity(), collectList);
			listView.setAdapter(collectAdapter);
			collectList.clear();
			clickType = CLICKTYPE_COLLECT;
			page = 1;
			executeAsyncTask(GETCOLLECT);
			break;
		case R.id.collect_myOrder:
			hasMore = true;
			orderView.setBackgroundColor(getResources().getColor(R.color.collect_on));
			collectView.setBackgroundColor(getResources().getColor(R.color.topbar_service));
			orderAdapter = new OrderAdapter(getActivity(), orderList, this, ScreenUtils.getScreenWidth(getActivity()));
			listView.setAdapter(orderAdapter);
			orderList.clear();
			clickType = CLICKTYPE_ORDER;
			page = 1;
			executeAsyncTask(GETORDER);
			break;
		// The three bottom-layout buttons each hide the layout; photo and local differ only in the
		// type sent to AddSharePostActivity, with the ids stored by commentTrade.
		case R.id.collectFragment_photo:
			Intent photoIntent = new Intent(getActivity(), AddSharePostActivity.class);
			photoIntent.putExtra("type", AddSharePostActivity.PHOTO_PIC);
			photoIntent.putExtra("productId", productId);
			photoIntent.putExtra("tradeId", tradeId);
			startActivity(photoIntent);
			photoLayout.setVisibility(View.GONE);
			break;
		case R.id.collectFragment_local:
			Intent localIntent = new Intent(getActivity(), AddSharePostActivity.class);
			localIntent.putExtra("type", AddSharePostActivity.LOCAL_PIC);
			localIntent.putExtra("productId", productId);
			localIntent.putExtra("tradeId", tradeId);
			startActivity(localIntent);
			photoLayout.setVisibility(View.GONE);
			break;
		case R.id.collectFragment_cancel:
			photoLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerBoradcastReceiver();
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept in rootView, so setup runs only the first time; on later calls
		// the same view is first detached from its old parent, since a view can have only one
		// parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.collect_fragment, null);
			initView(rootView);
			setData();
			setListener();
			setListMenu();
		}
		ViewGroup parentViewGroup = (ViewGroup) rootView.getParent();
		if (parentViewGroup != null) {
			parentViewGroup.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(mReceiver);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Every pause empties the image loader's memory cache and requests a garbage collection;
		// images needed later must be loaded again.
		ImageLoader.getInstance().clearMemoryCache();

		System.gc();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Fetches the next page when the user scrolls to the last row. This also fires without any
	 * scrolling: a first page of 5 rows that all fit on screen gives last position 4, and 4 + 1 ==
	 * 5 asks for page 2 at once.
	 */
	private final class ScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			Log.i("MainActivity", "onScroll(firstVisibleItem=" + firstVisibleItem + ",visibleItemCount=" + visibleItemCount + ",totalItemCount=" + totalItemCount + ")");

			// Loads the next page once the last row is visible. With 10 rows and last visible
			// position 9, 9 + 1 == 10 triggers it. loadfinish blocks further triggers until the
			// running request is answered, and page is raised before the fetch so the request asks
			// for the new page.
			if (listView.getLastVisiblePosition() + 1 == totalItemCount && totalItemCount > 0 && hasMore && loadfinish) {
				loadfinish = false;
				// The footer is added once and takes no taps, so a tap on it opens nothing.
				if (listView.getFooterViewsCount() == 0) {
					listView.addFooterView(footer, null, false);
				}
				page++;
				setData();
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			Log.i("HomeFragment", "onScrollStateChanged(scrollState=" + scrollState + ")");
		}
	}

	/**
	 * 显示是否取消收藏的对话框
	 */
	protected void showCancelDialog(final ProductInfo productInfo) {
		// Only the confirm button starts CANCELCOLLECT; onAsyncTaskEnd then removes the product
		// from collectList if the server agrees.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("确定要取消收藏该玩点吗？");
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				executeAsyncTask(CANCELCOLLECT, productInfo);
			}
		});
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();

	}

	/**
	 * Listens for Contents.ACTION_WEIXINPAYUPDATE; a true "success" extra reloads the current tab
	 * from page 1, the same step as an Alipay success, and any other result is only logged.
	 */
	class UpdateRecevier extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getBooleanExtra("success", false)) {
				Log.i("qwbTag", "微信支付成功");
				page = 1;
				setData();
			} else {
				Log.i("qwbTag", "微信支付失败");
			}
		}
	}

}
