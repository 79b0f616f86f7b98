/*
 * Drives the seller side of the app under Robolectric: each test logs in, opens the
 * HomeServiceActivity shell through shell(), then clicks views and waits on their text. paidTrades
 * makes trades as a fresh buyer and ends with the given seller logged in again, and the tests then
 * mark chosen trades paid on the server; only trades marked paid show up in the sold list. Started
 * activities are read back one at a time from the shadow's queue, so every check sees the intent
 * of the click just before it.
 */
package com.evnotix.selene.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evnotix.selene.AppTest;
import com.evnotix.selene.Contents;
import com.evnotix.selene.R;
import com.evnotix.selene.Ui;
import com.evnotix.selene.activity.HomeServiceActivity;
import com.evnotix.selene.activity.LoginActivity;
import com.evnotix.selene.activity.MainActivity;
import com.evnotix.selene.activity.SettingActivity;
import com.evnotix.selene.activity.UserInfoActivity;
import com.evnotix.selene.model.TradeResponseInfo;
import com.evnotix.selene.widget.MyDialog;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class SellerTest extends AppTest {

	/** Books a paid trade for the product as a new buyer; the session ends up as the seller again. */
	private long[] paidTrades(String sellerPhone, long product, int count) throws Exception {
		// One fresh buyer makes every trade, and each loop pass prepays one unit of the product.
		logIn(newPhone());
		long[] ids = new long[count];
		for (int i = 0; i < count; i++) {
			service.prepay(app, params("productId", product, "customerName", "买家" + i, "customerCellphone",
					"13612345678", "count", 1, "payType", 2));
			// The id is taken from row 0 of page 1 right after each prepay, so the ids differ only
			// if this buyer's list puts the newest trade first; with count 3 the array then holds
			// the three trades in booking order.
			ids[i] = new Gson().fromJson(service.getTradeList(app, params("page", 1, "ownerType", 1)).getData(),
					TradeResponseInfo.class).getTrades().getList().get(0).getId();
		}
		// Logging back in as the seller lets the caller open the shell on that seller's sold
		// trades.
		logIn(sellerPhone);
		return ids;
	}

	private HomeServiceActivity shell() {
		HomeServiceActivity shell = Robolectric.buildActivity(HomeServiceActivity.class).setup().get();
		// Idling the main looper runs the work that setup() posted before the test reads any view.
		shadowOf(Looper.getMainLooper()).idle();
		return shell;
	}

	@Test
	public void serviceShellStartsOnTradesAndItsTabsAndDrawerOpenTheirScreens() throws Exception {
		logIn(newPhone());
		HomeServiceActivity shell = shell();
		assertTrue(shell.getSupportFragmentManager().findFragmentById(R.id.fragment_parking) instanceof TradeFragment);
		assertTrue(shell.findViewById(R.id.homeService_home).isSelected());
		shell.findViewById(R.id.homeService_release).performClick();
		// A tab's screen may appear only after the click returns, so the test waits for each
		// screen's list instead of checking at once.
		Ui.waitFor(() -> shell.findViewById(R.id.release_listView) != null);
		shell.findViewById(R.id.homeService_dynamic).performClick();
		Ui.waitFor(() -> shell.findViewById(R.id.dynamic_listView) != null);
		shell.findViewById(R.id.homeService_person).performClick();
		DrawerLayout drawer = (DrawerLayout) shell.findViewById(R.id.homeService_drawerlayout);
		// The drawer opens through an animation, which Ui.animate drives before isDrawerOpen is
		// checked.
		Ui.animate(drawer);
		assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
		shell.findViewById(R.id.homeService_userInfo).performClick();
		// getNextStartedActivity removes the intent it returns, so each assertion sees only the
		// activity started by the click just before.
		assertEquals(UserInfoActivity.class.getName(), shadowOf(shell).getNextStartedActivity().getComponent().getClassName());
		shell.findViewById(R.id.homeService_setting).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(shell).getNextStartedActivity().getComponent().getClassName());
		shell.findViewById(R.id.homeService_switchBtn).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(shell).getNextStartedActivity().getComponent().getClassName());

		// With isLogin false, the same person tab starts LoginActivity instead of opening the
		// drawer.
		com.evnotix.selene.utils.PreferencesUtils.saveBooleanValues(app, "isLogin", false);
		shell.findViewById(R.id.homeService_person).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(shell).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void soldTradesPageCountDialAndReloadOnRefresh() throws Exception {
		String seller = newPhone();
		logIn(seller);
		// The seller publishes one product; paidTrades then makes 12 trades on it and returns with
		// this seller logged in.
		long product = release("售出农家院", 1, 9, 9);
		long[] trades = paidTrades(seller, product, 12);
		// Only trades[0] to trades[10] are marked paid, so the count reads 11 and trades[11] stays
		// out of the list until it is paid below.
		for (int i = 0; i < 11; i++) {
			server.markPaid(trades[i]);
		}
		HomeServiceActivity shell = shell();
		ListView list = (ListView) shell.findViewById(R.id.trade_listView);
		Ui.waitFor(() -> "11".equals(Ui.text(shell.getWindow().getDecorView(), R.id.trade_paidCount)));
		// Eleven paid trades fill a first page of 10 entries; the 11th comes only with the next
		// page.
		assertEquals(10, list.getAdapter().getCount());
		// Selecting row 9, the last one loaded, scrolls to the end and makes the list fetch page
		// 2; once all 11 rows are in, no footer is left on the list.
		list.setSelection(9);
		Ui.waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 11);
		assertEquals(0, list.getFooterViewsCount());

		View first = Ui.row(list, 0);
		assertEquals("西湖·售出农家院", Ui.text(first, R.id.tradeItem_productTitle));
		assertEquals("已预定", Ui.text(first, R.id.tradeItem_statue));
		// The buyer's number 13612345678 is shown in 3-4-4 groups as 136-1234-5678, while the dial
		// intent that a row click starts carries the bare digits.
		assertEquals("136-1234-5678", Ui.text(first, R.id.tradeItem_phone));
		list.performItemClick(first, 0, 0);
		Intent dial = shadowOf(shell).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13612345678", dial.getDataString());

		server.markPaid(trades[11]);
		// The refresh broadcast reloads from page 1: the count becomes 12 and the list goes back
		// to 10 entries instead of growing.
		app.sendBroadcast(new Intent(Contents.ACTION_REFRESH));
		Ui.waitFor(() -> "12".equals(Ui.text(shell.getWindow().getDecorView(), R.id.trade_paidCount)));
		assertEquals(10, list.getAdapter().getCount());
	}

	@Test
	public void confirmingACodeCompletesTheTradeAndTheCompletedTabFiltersByMonth() throws Exception {
		String seller = newPhone();
		logIn(seller);
		long product = release("验证农家院", 1, 9, 9);
		// markPaid gives back the trade's code, which the seller types in below to complete the
		// trade.
		String code = server.markPaid(paidTrades(seller, product, 1)[0]);
		HomeServiceActivity shell = shell();
		View root = shell.getWindow().getDecorView();
		EditText codeField = (EditText) shell.findViewById(R.id.trade_code);
		// Digits go in one at a time so the field's formatting runs on each change; twelve digits
		// show as three groups of four joined by dashes.
		for (char digit : "000000000000".toCharArray()) {
			codeField.append(String.valueOf(digit));
		}
		assertEquals("0000-0000-0000", codeField.getText().toString());
		shell.findViewById(R.id.trade_confirmTrade).performClick();
		// The first confirm must be refused with a toast and complete nothing.
		Ui.waitFor(() -> "订单不存在或已取消".equals(Ui.toast()));

		// The field is cleared first so the real code is not added after the twelve digits already
		// typed.
		codeField.setText("");
		for (char digit : code.toCharArray()) {
			codeField.append(String.valueOf(digit));
		}
		shell.findViewById(R.id.trade_confirmTrade).performClick();
		// A good code shows both a MyDialog with the buyer's name and an alert reporting success,
		// and empties the code field.
		Ui.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof MyDialog));
		MyDialog done = (MyDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof MyDialog).findFirst().get();
		assertEquals("买家0", ((TextView) done.findViewById(R.id.tradeDialog_name)).getText().toString());
		assertEquals("交易成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("", codeField.getText().toString());

		// The completed tab shows the count and the summed amount of completed trades for the
		// chosen month, with its count layout visible.
		shell.findViewById(R.id.trade_completeLayout).performClick();
		Ui.waitFor(() -> "1".equals(Ui.text(root, R.id.trade_completeCount)));
		assertEquals("￥99.5", Ui.text(root, R.id.trade_totalCount));
		assertEquals(View.VISIBLE, shell.findViewById(R.id.trade_countLayout).getVisibility());
		ListView list = (ListView) shell.findViewById(R.id.trade_listView);
		assertEquals("已完成", Ui.text(Ui.row(list, 0), R.id.tradeItem_statue));

		shell.findViewById(R.id.trade_month).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The date listener is called directly; DatePickerDialog months start at 0, so month 0 of
		// 2001 is shown as 1.
		shadowOf(picker).getOnDateSetListenerCallback().onDateSet(null, 2001, 0, 1);
		assertEquals("2001", Ui.text(root, R.id.trade_year));
		assertEquals("1", Ui.text(root, R.id.trade_month));
		// Picking January 2001 reloads the tab for that month, which this trade does not fall in:
		// count 0, total ￥0.0 and an empty list.
		Ui.waitFor(() -> "0".equals(Ui.text(root, R.id.trade_completeCount)));
		assertEquals("￥0.0", Ui.text(root, R.id.trade_totalCount));
		assertEquals(0, list.getAdapter().getCount());
	}
}
