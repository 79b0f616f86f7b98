/*
 * Drives the booking, payment, favourites and my-orders screens against the test server that
 * AppTest supplies. Each test logs in a fresh phone number and releases products through
 * `release`, then clicks through real activities built with Robolectric. It checks results both on
 * screen, through Ui, and on the server, through `service`. Alipay and WeChat Pay answers come
 * from `PayTask` and `WXAPIFactory`, whose paid flags tests switch on as needed. The flags are
 * reset after every test so the next one starts with unpaid answers. Screens kept in `orderScreen`
 * and `mainScreen` can be destroyed to check that their WeChat Pay receiver is unregistered.
 */
package com.evnotix.selene.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.evnotix.selene.AppTest;
import com.evnotix.selene.Contents;
import com.evnotix.selene.R;
import com.evnotix.selene.Ui;
import com.evnotix.selene.activity.AddSharePostActivity;
import com.evnotix.selene.activity.CancelTradeActivity;
import com.evnotix.selene.activity.LoginActivity;
import com.evnotix.selene.activity.MainActivity;
import com.evnotix.selene.activity.OrderActivity;
import com.evnotix.selene.model.ProductInfo;
import com.evnotix.selene.model.TradeInfo;
import com.evnotix.selene.model.TradeResponseInfo;
import com.evnotix.selene.wxapi.WXPayEntryActivity;
import com.google.gson.Gson;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

public class BuyTest extends AppTest {

	/**
	 * Runs after every test, so a test that set a paid flag cannot make a later test's first
	 * payment succeed.
	 */
	@After
	public void unpaid() {
		PayTask.setPaid(false);
		WXAPIFactory.setPaid(false);
	}

	/**
	 * Fetches the logged-in user's first page of trades as buyer and unwraps the JSON. Tests read
	 * index 0 as the most recent trade; the order loop in myOrdersShowEachStatusWithItsAction
	 * relies on this.
	 */
	private List<TradeInfo> myOrders() throws Exception {
		return new Gson().fromJson(service.getTradeList(app, params("page", 1, "ownerType", 1)).getData(),
				TradeResponseInfo.class).getTrades().getList();
	}

	/**
	 * Kept so a test can destroy the order screen it opened and check what it left registered.
	 */
	private ActivityController<OrderActivity> orderScreen;

	/**
	 * Opens the order screen for a product priced at 99.5, with the name and phone fields already
	 * valid. Each test then breaks only the field it is checking.
	 */
	private OrderActivity order(long productId) {
		Intent intent = new Intent(app, OrderActivity.class).putExtra("productId", productId)
				.putExtra("productTitle", "预定农家院").putExtra("productSubTitle", "副标题").putExtra("price", 99.5);
		orderScreen = Robolectric.buildActivity(OrderActivity.class, intent).setup();
		OrderActivity order = orderScreen.get();
		((EditText) order.findViewById(R.id.order_name)).setText("张三");
		((EditText) order.findViewById(R.id.order_cellPhone)).setText("13812345678");
		return order;
	}

	@Test
	public void bookingChecksTheFormAndAlipayAnswersUnpaidUntilPaid() throws Exception {
		logIn(newPhone());
		long product = release("预定农家院", 1, 5, 5);
		OrderActivity order = order(product);
		View root = order.getWindow().getDecorView();
		// Plus raises the count from 1 to 2, so the amount is 2 × 99.5 = 199.00. The first minus
		// takes it back to 99.50; the second minus leaves the count at 1, because it does not go
		// below 1.
		order.findViewById(R.id.order_add).performClick();
		assertEquals("2", Ui.text(root, R.id.order_num));
		assertEquals("￥199.00", Ui.text(root, R.id.order_amount));
		order.findViewById(R.id.order_delete).performClick();
		assertEquals("￥99.50", Ui.text(root, R.id.order_amount));
		order.findViewById(R.id.order_delete).performClick();
		assertEquals("1", Ui.text(root, R.id.order_num));
		((EditText) order.findViewById(R.id.order_num)).setText("");
		((EditText) order.findViewById(R.id.order_num)).setText("3");
		assertEquals("￥298.50", Ui.text(root, R.id.order_amount));

		((EditText) order.findViewById(R.id.order_cellPhone)).setText("12345");
		order.findViewById(R.id.order_pay).performClick();
		assertEquals("请输入正确格式的手机号码", Ui.toast());
		((EditText) order.findViewById(R.id.order_cellPhone)).setText("13812345678");
		((EditText) order.findViewById(R.id.order_name)).setText(" ");
		order.findViewById(R.id.order_pay).performClick();
		assertEquals("请填写您的姓名", Ui.toast());
		((EditText) order.findViewById(R.id.order_name)).setText("张三");

		// Selecting Alipay before paying is what makes the trade record pay type 2. Without it the
		// pay button goes the WeChat way, as the next test shows.
		order.findViewById(R.id.order_alipayImg).performClick();
		order.findViewById(R.id.order_pay).performClick();
		// While unpaid, Alipay's answer produces a failure toast and keeps the screen open. The
		// trade is still created on the server with status 0 and the form's phone.
		Ui.waitFor(() -> "支付失败".equals(Ui.toast()));
		assertFalse(order.isFinishing());
		TradeInfo booked = myOrders().get(0);
		assertEquals(0, booked.getStatus());
		assertEquals(2, booked.getPayType());
		assertEquals("13812345678", booked.getCustomerCellphone());

		// A second press on the same screen with the flag set pays and closes the order with a
		// success toast.
		PayTask.setPaid(true);
		order.findViewById(R.id.order_pay).performClick();
		Ui.waitFor(() -> order.isFinishing());
		assertEquals("下单成功", Ui.toast());
	}

	@Test
	public void weixinPayAnswersThroughItsEntryScreenAndClosesTheOrderWhenPaid() throws Exception {
		logIn(newPhone());
		OrderActivity order = order(release("微信支付", 1, 5, 5));
		// With no pay method picked, paying starts WXPayEntryActivity. The test runs that activity
		// itself with the started intent so that its answer reaches the order screen.
		order.findViewById(R.id.order_pay).performClick();
		Intent answer = Ui.waitFor(() -> shadowOf(order).getNextStartedActivity());
		assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
		Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
		// Lets the entry screen's unpaid answer reach the order screen before checking that the
		// order is still open.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(order.isFinishing());

		WXAPIFactory.setPaid(true);
		order.findViewById(R.id.order_pay).performClick();
		Intent paid = Ui.waitFor(() -> shadowOf(order).getNextStartedActivity());
		Robolectric.buildActivity(WXPayEntryActivity.class, paid).setup();
		Ui.waitFor(() -> order.isFinishing());
		// After destroying the order screen, no receiver for ACTION_WEIXINPAYUPDATE may remain
		// registered on the application.
		orderScreen.destroy();
		assertTrue(shadowOf(app).getRegisteredReceivers().stream()
				.noneMatch(r -> r.intentFilter.hasAction(Contents.ACTION_WEIXINPAYUPDATE)));
	}

	@Test
	public void refusedBookingShowsTheServersMessage() throws Exception {
		logIn(newPhone());
		OrderActivity order = order(release("售罄", 1, 5, 5));
		((EditText) order.findViewById(R.id.order_num)).setText("9");
		order.findViewById(R.id.order_pay).performClick();
		Ui.waitFor(() -> "库存不足".equals(Ui.toast()));
		assertTrue(myOrders().isEmpty());
	}

	/**
	 * Held like orderScreen so tests can destroy the main screen and inspect its receivers.
	 */
	private ActivityController<MainActivity> mainScreen;

	/**
	 * Opens the main screen on the favourites tab and waits until the tab's list view exists.
	 * Later clicks on my-orders reuse the same list view id.
	 */
	private MainActivity collectTab() {
		mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mainScreen.get();
		main.findViewById(R.id.rb_collect).performClick();
		Ui.waitFor(() -> main.findViewById(R.id.collect_listView));
		return main;
	}
	@Test
	public void favouritesListTheCollectedProductsOpenThemAndASwipeRemovesOne() throws Exception {
		logIn(newPhone());
		long kept = release("留着", 1, 6, 6);
		long dropped = release("不要了", 1, 6, 6);
		service.addCollect(app, null, kept);
		service.addCollect(app, null, dropped);
		MainActivity main = collectTab();
		ListView list = (ListView) main.findViewById(R.id.collect_listView);
		// Favourites list newest first, so the product collected second is row 0. Its title is
		// shown with the area prefixed and a middle dot.
		Ui.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("西湖·不要了", Ui.text(Ui.row(list, 0), R.id.productItem_productTitle));

		// Clicking row 1 opens the first collected product, passing its id as productId.
		list.performItemClick(Ui.row(list, 1), 1, 1);
		assertEquals(kept, shadowOf(main).getNextStartedActivity().getLongExtra("productId", 0));

		Ui.swipeAndDelete(list, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要取消收藏该玩点吗？", shadowOf(dialog).getTitle().toString());
		// The negative button is the one that confirms removal here. After it, the list drops to
		// one row and the server no longer lists the dropped product.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Ui.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(kept, ((ProductInfo) list.getAdapter().getItem(0)).getId());
		assertFalse(service.getCollectList(app, params("page", 1)).getData().contains("不要了"));
	}

	@Test
	public void favouritesWithoutALoginOpenTheLoginScreen() {
		MainActivity main = collectTab();
		// A logged-out user choosing the favourites tab is sent to LoginActivity instead of seeing
		// a list.
		Intent login = Ui.waitFor(() -> shadowOf(main).getNextStartedActivity());
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
	}

	@Test
	public void myOrdersShowEachStatusWithItsAction() throws Exception {
		String sellerPhone = newPhone();
		logIn(sellerPhone);
		long product = release("订单农家院", 1, 7, 7);
		String buyer = newPhone();
		logIn(buyer);
		long[] trades = new long[3];
		// Each prepay adds a new trade at the top of the list, so index 0 is read right after each
		// call. The result is trades[0..2] in creation order.
		for (int i = 0; i < 3; i++) {
			service.prepay(app, params("productId", product, "customerName", "李四", "customerCellphone", "13912345678",
					"count", 1, "payType", 2));
			trades[i] = myOrders().get(0).getId();
		}
		// trades[0] stays unpaid and trades[1] becomes booked. trades[2] is paid, and the seller
		// then confirms it with the code markPaid returned, which completes it.
		server.markPaid(trades[1]);
		String code = server.markPaid(trades[2]);
		logIn(sellerPhone);
		assertTrue(service.confirmTrade(app, params("code", code)).isSuccess());
		logIn(buyer);

		MainActivity main = collectTab();
		main.findViewById(R.id.collect_myOrder).performClick();
		ListView list = (ListView) main.findViewById(R.id.collect_listView);
		Ui.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// Rows come newest first: the completed trades[2], then the booked trades[1], then the
		// unpaid trades[0].
		View completed = Ui.row(list, 0), booked = Ui.row(list, 1), unpaid = Ui.row(list, 2);
		assertEquals("已完成", Ui.text(completed, R.id.orderItem_statue));
		assertEquals("去评价", Ui.text(completed, R.id.orderItem_operate));
		assertEquals("已预定", Ui.text(booked, R.id.orderItem_statue));
		String verify = myOrders().get(1).getCode();
		// The booked trade's code is shown in groups of four split by dashes; for example, a
		// 12-digit code abcdefghijkl reads abcd-efgh-ijkl. The unpaid row hides the code view
		// entirely.
		assertEquals("消费验证码：" + verify.substring(0, 4) + "-" + verify.substring(4, 8) + "-" + verify.substring(8),
				Ui.text(booked, R.id.orderItem_code));
		assertEquals("未付款", Ui.text(unpaid, R.id.orderItem_statue));
		assertEquals(View.GONE, unpaid.findViewById(R.id.orderItem_code).getVisibility());

		// pay again: Alipay answers unpaid, then paid
		unpaid.findViewById(R.id.orderItem_operate).performClick();
		Ui.waitFor(() -> "支付失败".equals(Ui.toast()));
		PayTask.setPaid(true);
		unpaid.findViewById(R.id.orderItem_operate).performClick();
		Ui.waitFor(() -> "支付成功".equals(Ui.toast()));

		// comment on the completed one
		Ui.row(list, 0).findViewById(R.id.orderItem_operate).performClick();
		// The completed row's action opens AddSharePostActivity with type 4 and the trade and
		// product ids, so the review attaches to that trade.
		Intent comment = shadowOf(main).getNextStartedActivity();
		assertEquals(AddSharePostActivity.class.getName(), comment.getComponent().getClassName());
		assertEquals(4, comment.getIntExtra("type", 0));
		assertEquals(trades[2], comment.getLongExtra("tradeId", 0));
		assertEquals(product, comment.getLongExtra("productId", 0));

		// a booked order can't be deleted
		Ui.swipeAndDelete(list, 1);
		assertEquals("不能删除该订单!", Ui.toast());

		mainScreen.destroy();
		assertTrue(shadowOf(app).getRegisteredReceivers().stream()
				.noneMatch(r -> r.intentFilter.hasAction(Contents.ACTION_WEIXINPAYUPDATE)));
	}

	@Test
	public void cancellingABookedOrderMarksItCancelledAndThenItCanBeDeleted() throws Exception {
		logIn(newPhone());
		long product = release("退订农家院", 1, 8, 8);
		// Books two units with pay type 3, then marks the trade paid so it shows as booked and its
		// action offers cancelling.
		service.prepay(app, params("productId", product, "customerName", "王五", "customerCellphone", "13712345678",
				"count", 2, "payType", 3));
		server.markPaid(myOrders().get(0).getId());
		MainActivity main = collectTab();
		main.findViewById(R.id.collect_myOrder).performClick();
		ListView list = (ListView) main.findViewById(R.id.collect_listView);
		Ui.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		Ui.row(list, 0).findViewById(R.id.orderItem_operate).performClick();
		// Cancelling is started for a result, so the list can update once the form returns.
		Intent cancel = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(CancelTradeActivity.class.getName(), cancel.getComponent().getClassName());

		CancelTradeActivity form = Robolectric.buildActivity(CancelTradeActivity.class, cancel).setup().get();
		// The cancel form comes prefilled with the trade's customer name.
		assertEquals("王五", ((EditText) form.findViewById(R.id.cancelTrade_name)).getText().toString());
		form.findViewById(R.id.cancelTrade_submit).performClick();
		Ui.waitFor(() -> form.isFinishing());
		// Submitting sets result code 1 and moves the trade to status 5 on the server. Feeding
		// that result back to the main screen makes the row show the cancelled status.
		assertEquals(1, shadowOf(form).getResultCode());
		assertEquals(5, myOrders().get(0).getStatus());
		shadowOf(main).receiveResult(cancel, 1, shadowOf(form).getResultIntent());
		Ui.waitFor(() -> "已退订".equals(Ui.text(Ui.row(list, 0), R.id.orderItem_statue)));

		// A cancelled order's action offers deletion; the negative button confirms it and removes
		// the trade from the server as well.
		Ui.row(list, 0).findViewById(R.id.orderItem_operate).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Ui.waitFor(() -> list.getAdapter().getCount() == 0);
		assertTrue(myOrders().isEmpty());
	}
}
