/*
 * Shows a paged list of trades in two tabs (soldStatus 1 and 2), lets the user confirm a trade by
 * typing a dashed code, and lets them pick a month for the second tab. Tapping a row dials the
 * customer, and a swipe menu deletes a trade. Every server call goes through executeAsyncTask with
 * a string key: onAsyncTaskInBackground builds the request for that key, and onAsyncTaskEnd parses
 * the ExtJsonForm reply with Gson and updates the views. The scroll listener and the end callback
 * share page, hasMore and loadfinish. The list field is replaced when page 1 arrives, so the
 * adapter is rebuilt. A refresh broadcast reloads the first tab.
 */
package com.evnotix.selene.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evnotix.selene.Contents;
import com.evnotix.selene.R;
import com.evnotix.selene.adapter.TradeAdapter;
import com.evnotix.selene.model.ExtJsonForm;
import com.evnotix.selene.model.TradeInfo;
import com.evnotix.selene.model.TradePageInfo;
import com.evnotix.selene.model.TradeResponseInfo;
import com.evnotix.selene.utils.FontUtil;
import com.evnotix.selene.utils.StringUtils;
import com.evnotix.selene.utils.ToastUtil;
import com.evnotix.selene.widget.MyDialog;
import com.evnotix.selene.widget.swipemenulistview.SwipeMenu;
import com.evnotix.selene.widget.swipemenulistview.SwipeMenuCreator;
import com.evnotix.selene.widget.swipemenulistview.SwipeMenuItem;
import com.evnotix.selene.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 交易模块
 */
@SuppressLint("InflateParams")
public class TradeFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Inflated once and reused, so returning to this fragment keeps its views and data instead of
	 * rebuilding them.
	 */
	private View rootView;

	private SwipeMenuListView listView;
	private TradeAdapter adapter;

	/**
	 * Backing list for the adapter. It is reassigned in initData and when page 1 arrives, and
	 * setAdapter must follow each reassignment so the adapter sees the new object.
	 */
	private List<TradeInfo> list = new ArrayList<TradeInfo>();

	/**
	 * Last page requested, starting at 1. It is incremented before a scroll request and
	 * decremented again if that request fails.
	 */
	private int page = 1;// 页代码
	/**
	 * Cleared once the reply's page equals the server's total page count, which stops scroll
	 * paging.
	 */
	private boolean hasMore = true;
	/**
	 * False while a scroll-triggered page request is in flight, so repeated onScroll calls send
	 * only one request.
	 */
	private boolean loadfinish = true;

	private View footer;

	private TextView yearView, monthView, totalCountView, paidCountView, completeCountView;
	private View paidView, completeView, countLayout, confirmTradeView,codeBottomLayout;
	private EditText codeView;

	private String monthDate;
	/**
	 * 1 while the paid layout is selected, 2 for the complete layout; it picks the request filter
	 * and which count view a reply fills.
	 */
	private int soldStatus = 1;

	/**
	 * Keys passed to executeAsyncTask and matched again in the background and end callbacks.
	 */
	private static final String GETTRADE = "getTrade";
	private static final String CONFIRMTRADE = "confirmTrade";
	private static final String DELETETRADE = "deleteTrade";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.trade_fragment, null);
			initView(rootView);
			initData();
			setListener();
		}
		// The cached view may still be attached to the container from an earlier onCreateView; a
		// view that already has a parent cannot be added again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	/**
	 * Resets paging and the list to a fresh first page, fills the year and month labels from
	 * today, and requests page 1.
	 */
	private void initData() {
		page = 1;
		hasMore = true;
		loadfinish = true;
		list = new ArrayList<TradeInfo>();
		setAdapter();
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		yearView.setText(year+"");
		monthView.setText((month+1)+"");
		// Built as year-month-day with an unpadded, 1-based month, because Calendar.MONTH is
		// 0-based; it is sent only when soldStatus is 2.
		monthDate = year + "-" + (month + 1) + "-" + day;
		executeAsyncTask(GETTRADE);
	}

	private void initView(View view) {
		yearView = (TextView) view.findViewById(R.id.trade_year);
		monthView = (TextView) view.findViewById(R.id.trade_month);
		totalCountView = (TextView) view.findViewById(R.id.trade_totalCount);
		paidView = view.findViewById(R.id.trade_paidLayout);
		paidView.setSelected(true);
		completeView = view.findViewById(R.id.trade_completeLayout);
		paidCountView = (TextView) view.findViewById(R.id.trade_paidCount);
		completeCountView = (TextView) view
				.findViewById(R.id.trade_completeCount);
		countLayout = view.findViewById(R.id.trade_countLayout);
		codeView = (EditText) view.findViewById(R.id.trade_code);
		confirmTradeView = view.findViewById(R.id.trade_confirmTrade);
		codeBottomLayout=view.findViewById(R.id.trade_bottomLayout);

		footer = getActivity().getLayoutInflater().inflate(
				R.layout.footer, null);

		listView = (SwipeMenuListView) view
				.findViewById(R.id.trade_listView);
		listView.setOnScrollListener(new ScrollListener());
		// Adding then removing the footer before setAdapter makes the list wrap its adapter for
		// footers, which older platform versions need before addFooterView can be called later in
		// paging.
		listView.addFooterView(footer);
		listView.removeFooterView(footer);
		setAdapter();
		FontUtil.toNumFont(getActivity(), yearView);
		FontUtil.toNumFont(getActivity(), monthView);
		FontUtil.toNumFont(getActivity(), totalCountView);
		FontUtil.toNumFont(getActivity(), completeCountView);
		FontUtil.toNumFont(getActivity(), paidCountView);
		FontUtil.toNumFont(getActivity(), codeView);

	}


	private void setListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TradeInfo tradeInfo = (TradeInfo) parent.getAdapter().getItem(
						position);
				takePhone(tradeInfo.getCustomerCellphone());
			}
		});
		yearView.setOnClickListener(this);
		monthView.setOnClickListener(this);
		paidView.setOnClickListener(this);
		completeView.setOnClickListener(this);
		confirmTradeView.setOnClickListener(this);

		// Formats the code as four-character groups joined by dashes.
		codeView.addTextChangedListener(new TextWatcher() {
			int startLength;
			int endLength;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				startLength = s.length();
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only growth adds a dash, so backspacing over a dash does not put it back. Typing
				// a fourth character gives length 4 and becomes "abcd-" with the cursor at 5. The
				// setText re-enters this watcher at length 5, which adds nothing. The ninth
				// character does the same at length 9.
				endLength = s.length();
				if (endLength - startLength > 0) {
					String string;
					if (s.length() == 4) {
						string = s.toString() + "-";
						codeView.setText(string);
						codeView.setSelection(5);
					}
					if (s.length() == 9) {
						string = s.toString() + "-";
						codeView.setText(string);
						codeView.setSelection(10);
					}
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.trade_year:
		case R.id.trade_month:
			showTimeDialog();
			break;
		case R.id.trade_paidLayout:
			paidView.setSelected(true);
			completeView.setSelected(false);
			countLayout.setVisibility(View.GONE);
			codeBottomLayout.setVisibility(View.VISIBLE);
			// Switching tabs restarts from page 1 with the new filter; the complete tab shows the
			// income row and hides the code entry.
			soldStatus = 1;
			initData();
			break;
		case R.id.trade_completeLayout:
			paidView.setSelected(false);
			completeView.setSelected(true);
			countLayout.setVisibility(View.VISIBLE);
			codeBottomLayout.setVisibility(View.GONE);
			soldStatus = 2;
			initData();
			break;
		case R.id.trade_confirmTrade:
			executeAsyncTask(CONFIRMTRADE);
			break;
		}

	}

	private void showTimeDialog() {

		Calendar calendar = Calendar.getInstance();
		DatePickerDialog time = new DatePickerDialog(getActivity(),
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						yearView.setText(year+"");
						monthView.setText((monthOfYear+1)+"");
						monthDate = year + "-" + (monthOfYear + 1) + "-"
								+ dayOfMonth;
						// Paging restarts for the picked month; the list is emptied now so old
						// rows vanish before the reply fills page 1.
						page = 1;
						hasMore = true;
						executeAsyncTask(GETTRADE);
						list.clear();
						adapter.notifyDataSetChanged();

					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		time.show();

		// 隐藏日期选择器中的“日”一栏
		DatePicker dp = findDatePicker((ViewGroup) time.getWindow()
				.getDecorView());
		// Walks two levels into the picker's first child and hides its third child; if no picker
		// is found nothing is hidden.
		if (dp != null) {
			((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0))
					.getChildAt(2).setVisibility(View.GONE);
		}
	}

	/**
	 * Depth-first search in child order, returning the first DatePicker found, or null when the
	 * group is null or holds none.
	 */
	private DatePicker findDatePicker(ViewGroup group) {
		if (group != null) {
			for (int i = 0, j = group.getChildCount(); i < j; i++) {
				View child = group.getChildAt(i);
				if (child instanceof DatePicker) {
					return (DatePicker) child;
				} else if (child instanceof ViewGroup) {
					DatePicker result = findDatePicker((ViewGroup) child);
					if (result != null)
						return result;
				}
			}
		}
		return null;
	}

	/**
	 * A new adapter is bound to whatever object list currently refers to.
	 */
	private void setAdapter() {
		adapter = new TradeAdapter(getActivity(), list);
		listView.setAdapter(adapter);
	}

	// SwipeMenuCreator创建并返回一个样式入侧滑菜单的实例。
	private void setListMenu() {
		// Each row's menu gets one red item 200 pixels wide; tapping it opens the delete
		// confirmation for that row.
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
				new SwipeMenuItem(getActivity());
				new SwipeMenuItem(getActivity());

				deleteItem.setBackground(new ColorDrawable(Color.rgb(
						0xFE, 0x38, 0x48)));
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
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {

				TradeInfo tradeInfo = (TradeInfo) listView.getAdapter()
						.getItem(position);
				showDeleteDialog(tradeInfo);
				return false;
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

	/**
	 * The negative button carries the confirm label and starts the delete with the trade as
	 * params[0]; the positive button carries the cancel label.
	 */
	private void showDeleteDialog(final TradeInfo tradeInfo) {
		AlertDialog.Builder bd = new AlertDialog.Builder(getActivity());
		bd.setTitle("确定要删除该订单吗？");
		bd.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				executeAsyncTask(DELETETRADE, new Object[] { tradeInfo });
			}
		});

		bd.setPositiveButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		bd.show();

	}

	private void showOverDialog(String msg) {
		AlertDialog.Builder bd = new AlertDialog.Builder(getActivity());
		bd.setTitle("提示！");
		bd.setMessage(msg);
		bd.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		bd.show();
	}

	private void showTradeOverDialog(TradeInfo tradeInfo) {
		MyDialog mydialog = new MyDialog(getActivity(), R.style.dialog);
		mydialog.setName(tradeInfo.getCustomerName());
		mydialog.setImg(tradeInfo.getCustomerAvatar());
		mydialog.setPhone(StringUtils.stringinsert(
				StringUtils.stringinsert(
						tradeInfo.getCustomerCellphone(), "-", 3), "-", 8));
		mydialog.setPrice("￥" + tradeInfo.getPrice());
		// Shows the unit price times the quantity, not a total.
		mydialog.setCount(tradeInfo.getPrice() + "x" + tradeInfo.getCount());
		mydialog.setTime("下单时间：" + tradeInfo.getCreateTime());
		mydialog.setCode("订单编号：" + tradeInfo.getId());
		mydialog.show();
	}

	@Override
	public Object onAsyncTaskInBackground(String key, Object[] params)
			throws Exception {
		if (GETTRADE.equals(key)) {
			HashMap<String, Object> conditionparams = new HashMap<String, Object>();
			// Every list request sends the page, ownerType 2 and the tab's soldStatus; only the
			// complete tab adds the month.
			conditionparams.put("page", page);
			conditionparams.put("ownerType", 2);
			conditionparams.put("soldStatus", soldStatus);
			if (soldStatus == 2) {
				conditionparams.put("month", monthDate);
			}
			return interfaceService.getTradeList(getActivity(), conditionparams);
		} else if (CONFIRMTRADE.equals(key)) {
			HashMap<String, Object> codevalue = new HashMap<String, Object>();
			// Dashes from the watcher are stripped, so "abcd-efgh-" is sent as "abcdefgh".
			codevalue.put("code", codeView.getText().toString().replace("-", ""));
			return interfaceService.confirmTrade(getActivity(), codevalue);
		} else if (DELETETRADE.equals(key)) {
			// The trade travels in params so the end callback can remove the same object from the
			// list.
			TradeInfo tradeInfo = (TradeInfo) params[0];
			long id = tradeInfo.getId();
			HashMap<String, Object> codevalue = new HashMap<String, Object>();
			String code = codeView.getText().toString();
			codevalue.put("code", code);
			return interfaceService.deleteTrade(getActivity(), codevalue, id);
		}
		// Keys not handled here fall through to the base fragment.
		return super.onAsyncTaskInBackground(key, params);
	}

	@Override
	public void onAsyncTaskStart(String key, Object[] params) {
		super.onAsyncTaskStart(key, params);
		// The loading indicator is shown only for first-page loads, so scroll paging does not
		// cover the list.
		if (page == 1) {
			showLoading(true);
		}
	}

	@Override
	public void onAsyncTaskEnd(String key, String value, Object[] params,
			Object result) {
		super.onAsyncTaskEnd(key, value, params, result);
		showLoading(false);
		// Replies are matched on value, not on key.
		if (GETTRADE.equals(value)) {
			ExtJsonForm response = (ExtJsonForm) result;
			// Every answer clears the in-flight flag. An answered page drops the footer; a refused one
			// keeps it and is asked for again by the next scroll.
			loadfinish = true;
			if (response.isSuccess()) {
				listView.removeFooterView(footer);
			} else if (page > 1) {
				page--;
			}
			if (response.isSuccess()) {
				System.out.println(response.getData().toString());
				Gson gson = new Gson();
				TradeResponseInfo tradeResponseInfo = gson.fromJson(
						response.getData().toString(), TradeResponseInfo.class);

				TradePageInfo pageInfo = tradeResponseInfo.getTrades();
				// Reaching the server's last page stops scroll paging.
				if (page == pageInfo.getTotalPage()) {
					hasMore = false;
				}
				// Tab 1 updates only its count; tab 2 also shows the income figure.
				if (soldStatus == 1) {
					paidCountView.setText(pageInfo.getTotalCount() + "");
				} else if (soldStatus == 2) {
					completeCountView
							.setText(pageInfo.getTotalCount() + "");
					totalCountView.setText("￥"
							+ tradeResponseInfo.getIncome());
				}
				// An empty page leaves the list as it was.
				if (pageInfo.getList() != null && pageInfo.getList().size() > 0) {
					// Page 1 replaces the list object and rebinds the adapter, while later pages
					// append in place. For example, a page 2 of ten rows after a page 1 of ten
					// gives twenty rows.
					if (page == 1) {
						list.clear();
						list = pageInfo.getList();
						setAdapter();
					} else {
						list.addAll(pageInfo.getList());
						adapter.notifyDataSetChanged();
					}
				}
			}

		} else if (CONFIRMTRADE.equals(value)) {
			ExtJsonForm response = (ExtJsonForm) result;
			if (response.isSuccess()) {
				// On success the code field is cleared and both the trade details dialog and a
				// message dialog are opened.
				codeView.setText("");
				Log.i("qwbTag", "交易成功");
				Gson gson = new Gson();
				TradeInfo tradeInfo = gson.fromJson(response.getData()
						.toString(), TradeInfo.class);
				showTradeOverDialog(tradeInfo);
				showOverDialog("交易成功");
			} else {
				showOverDialog("订单不存在或已取消");
				ToastUtil.showToast(getActivity(), "订单不存在或已取消");
			}
		} else if (DELETETRADE.equals(value)) {
			ExtJsonForm response = (ExtJsonForm) result;
			if (response.isSuccess()) {
				Log.i("qwbTag", "删除订单成功");
				TradeInfo tradeInfo = (TradeInfo) params[0];
				// Removes the entry passed in params[0], matched through equals, then redraws.
				list.remove(tradeInfo);
				adapter.notifyDataSetChanged();
			} else {
				ToastUtil.showToast(getActivity(), "该订单不是已退款订单，无法删除");
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered on the activity here and unregistered in onDestroy, so the receiver lives as
		// long as this fragment.
		registerBoradcastReceiver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (refreshReceiver != null) {
			getActivity().unregisterReceiver(refreshReceiver);
		}
	}

	private Refreshrecevier refreshReceiver;

	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Contents.ACTION_REFRESH);
		refreshReceiver = new Refreshrecevier();
		getActivity().registerReceiver(refreshReceiver, myIntentFilter);

	}

	class Refreshrecevier extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("qwbTag", "收到刷新指令");
			// Only the first tab reloads, starting again from page 1.
			if (paidView.isSelected()) {
				initData();
			}
		}

	}

	/**
	 * 拨打电话
	 * 
	 * @param phone
	 */
	private void takePhone(String phone) {
		// ACTION_DIAL opens the dialer with the number filled in and does not place the call
		// itself.
		Intent intent = new Intent(Intent.ACTION_DIAL,
				Uri.parse(String.format("tel:%s", phone)));
		startActivity(intent);
	}

	/********************** 分页 ****************************/

	private final class ScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			Log.i("HomeFragment", "onScrollStateChanged(scrollState="
					+ scrollState + ")");
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			Log.i("MainActivity", "onScroll(firstVisibleItem="
					+ firstVisibleItem + ",visibleItemCount="
					+ visibleItemCount + ",totalItemCount=" + totalItemCount
					+ ")");
			// The bottom is reached when the last visible position is the final item, footer
			// included. For example, with ten rows and positions 0 to 9 visible, 9 + 1 == 10, so
			// page 2 is requested once and loadfinish blocks repeats until the reply arrives.
			if (listView.getLastVisiblePosition() + 1 == totalItemCount
					&& totalItemCount > 0 && hasMore) {// 判断滚动到底部
				if (loadfinish) {
					loadfinish = false;
					// The footer is added once and takes no taps, so a tap on it opens nothing.
					if (listView.getFooterViewsCount() == 0) {
						listView.addFooterView(footer, null, false);
					}
					page++;
					executeAsyncTask(GETTRADE);
				}
			}
		}
	}

}
