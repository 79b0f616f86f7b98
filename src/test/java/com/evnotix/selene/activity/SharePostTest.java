/*
 * Drives the post screens through Robolectric against the app's service. Each test logs in a fresh
 * phone, creates a product with release and seeds posts through the service. It then builds the
 * products tab, the feed, the compose screen, the album or the single-post screen, and checks
 * rows, toasts, started intents and the server state read back through posts. Loading finishes off
 * the test thread, so every check polls with Ui.waitFor. Paging is triggered by selecting a list's
 * last row. Seeding must happen before an activity is built, because its first request decides
 * what page 1 holds.
 */
package com.evnotix.selene.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.evnotix.selene.AppTest;
import com.evnotix.selene.DeviceMedia;
import com.evnotix.selene.R;
import com.evnotix.selene.Ui;
import com.evnotix.selene.model.SharePostInfo;
import com.evnotix.selene.model.SharePostPageInfo;
import com.evnotix.selene.model.TradeInfo;
import com.evnotix.selene.model.TradeResponseInfo;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

public class SharePostTest extends AppTest {

	/**
	 * Reads page 1 of the product's posts straight from the service and parses the data string as
	 * a SharePostPageInfo, so assertions can compare the screen with what the server kept; callers
	 * read element 0 as the post written last.
	 */
	private List<SharePostInfo> posts(long product) throws Exception {
		return new Gson().fromJson(service.getDynamicList(app, params("productId", product, "page", 1), product).getData(),
				SharePostPageInfo.class).getList();
	}

	private void post(long product, String content) throws Exception {
		// Every post gets a one-element photo list holding whatever upload returns, so each call
		// uploads its own picture.
		service.addDynamic(app, params("title", "我", "content", content, "photos", Arrays.asList(upload())), product);
	}

	@Test
	public void postsTabListsMyProductsWithTheirPostCountsAndOpensTheFeed() throws Exception {
		logIn(newPhone());
		// Two posts on one product must fold into a single tab row whose count text reflects 2,
		// not two rows.
		long product = release("有动态的玩点", 1, 12, 12);
		post(product, "第一条");
		post(product, "第二条");
		HomeServiceActivity shell = Robolectric.buildActivity(HomeServiceActivity.class).setup().get();
		shell.findViewById(R.id.homeService_dynamic).performClick();
		// The tab's list view only exists after the click switches tabs, so the lookup itself is
		// polled until it is non-null.
		ListView list = Ui.waitFor(() -> (ListView) shell.findViewById(R.id.dynamic_listView));
		Ui.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		View row = Ui.row(list, 0);
		assertEquals("西湖·有动态的玩点", Ui.text(row, R.id.dynamicProductItem_productTitle));
		assertEquals("2条评论", Ui.text(row, R.id.dynamicProductItem_num));
		list.performItemClick(row, 0, 0);
		// Clicking the row must open the feed for that product and flag it as opened from the
		// user's own list.
		Intent feed = shadowOf(shell).getNextStartedActivity();
		assertEquals(DynamicActivity.class.getName(), feed.getComponent().getClassName());
		assertEquals(product, feed.getLongExtra("productId", 0));
		assertTrue(feed.getBooleanExtra("isFromSelf", false));
	}

	/** Scrolls the list to its second page, adds a row through add, returns to the screen and sees page 1 again. */
	private void returnAfterPaging(ActivityController<?> controller, ListView list, int textId, String newest,
			Callable<Object> add) throws Exception {
		// Page 1 must hold exactly 10 rows before paging; selecting row 9, the last, asks for page
		// 2, and with 11 items that adds one row, giving 11 non-footer rows.
		Ui.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
		list.setSelection(9);
		Ui.waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 11);
		// The item added here is newer than everything already shown, so after returning it must
		// sit at row 0.
		add.call();
		Ui.returnWithSlowAnswer(controller, list);
		Ui.waitFor(() -> Ui.text(Ui.row(list, 0), textId).endsWith(newest));
		// Exactly 10 non-footer rows proves the list was reset to page 1 rather than keeping the
		// 11 loaded before leaving.
		assertEquals(10, list.getAdapter().getCount() - list.getFooterViewsCount());
	}

	@Test
	public void postsTabAndFeedGoBackToTheirFirstPageOnReturn() throws Exception {
		logIn(newPhone());
		long product = 0;
		// Eleven products with one post each make the tab list one row longer than a 10-row page.
		for (int i = 0; i < 11; i++) {
			product = release("翻页玩点" + i, 1, 12, 12);
			post(product, "第" + i + "条");
		}
		long last = product;
		ActivityController<HomeServiceActivity> shell = Robolectric.buildActivity(HomeServiceActivity.class).setup();
		shell.get().findViewById(R.id.homeService_dynamic).performClick();
		ListView tab = Ui.waitFor(() -> (ListView) shell.get().findViewById(R.id.dynamic_listView));
		// The lambda returns release's id, which satisfies the Callable while the value itself is
		// unused.
		returnAfterPaging(shell, tab, R.id.dynamicProductItem_productTitle, "翻页玩点新", () -> release("翻页玩点新", 1, 12, 12));

		Intent intent = new Intent(app, DynamicActivity.class).putExtra("productId", last).putExtra("productName", "翻页");
		// Ten more posts bring the last product's feed to 11 posts, again one beyond a page.
		for (int i = 0; i < 10; i++) {
			post(last, "再" + i + "条");
		}
		ActivityController<DynamicActivity> feed = Robolectric.buildActivity(DynamicActivity.class, intent).setup();
		// The block returns null only because a Callable must return a value.
		returnAfterPaging(feed, (ListView) feed.get().findViewById(R.id.dynamic_listView), R.id.sharepostItem_content, "最新一条", () -> {
			post(last, "最新一条");
			return null;
		});
	}

	@Test
	public void feedDropsItsFooterAfterEachPageAndAsksAgainForARefusedPage() throws Exception {
		logIn(newPhone());
		long product = release("三页动态", 1, 12, 12);
		// 21 posts split into pages of 10, 10 and 1, so a third page exists.
		for (int i = 0; i < 21; i++) {
			post(product, "第" + i + "条");
		}
		Intent intent = new Intent(app, DynamicActivity.class).putExtra("productId", product).putExtra("productName", "三页");
		ListView list = (ListView) Robolectric.buildActivity(DynamicActivity.class, intent).setup().get()
				.findViewById(R.id.dynamic_listView);
		Ui.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
		list.setSelection(9);
		Ui.waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 20);
		// Once page 2 has loaded the footer is gone, so the feed removes its footer after every
		// finished page.
		assertEquals(0, list.getFooterViewsCount());

		// Deleting the product makes the page-3 request fail, and the feed shows a toast for the
		// refusal.
		service.deleteProduct(app, params(), product);
		// Counts requests logged under the qwbTag tag that hit this product's sharepost path with
		// page=3.
		Callable<Long> asked = () -> ShadowLog.getLogsForTag("qwbTag").stream()
				.filter(l -> l.msg.contains("/" + product + "/sharepost") && l.msg.contains("page=3")).count();
		list.setSelection(19);
		Ui.waitFor(() -> "该玩点不存在".equals(Ui.toast()));
		// Scrolling again after the refusal must send the same page-3 request a second time, so
		// the count reaches 2, and the footer is back while it waits.
		list.scrollListBy(1000);
		Ui.waitFor(() -> asked.call() >= 2);
		assertEquals(1, list.getFooterViewsCount());
	}

	@Test
	public void feedShowsThePostsThatPraiseOpenPhotosAndLeadToANewPost() throws Exception {
		logIn(newPhone());
		long product = release("动态流", 1, 12, 12);
		post(product, "好玩");
		Intent intent = new Intent(app, DynamicActivity.class).putExtra("productId", product)
				.putExtra("productName", "动态流").putExtra("isFromSelf", true);
		DynamicActivity feed = Robolectric.buildActivity(DynamicActivity.class, intent).setup().get();
		ListView list = (ListView) feed.findViewById(R.id.dynamic_listView);
		Ui.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		View post = Ui.row(list, 0);
		assertEquals("好玩", Ui.text(post, R.id.sharepostItem_content));
		// The day cell must equal characters 8 and 9 of the createTime string the server stored
		// for that post.
		assertEquals(posts(product).get(0).getCreateTime().substring(8, 10), Ui.text(post, R.id.sharepostItem_time_day));
		ImageView praise = (ImageView) post.findViewById(R.id.sharepostItem_praise);
		praise.performClick();
		// Each check fetches row 0 afresh instead of reusing the earlier view; one click raises
		// the count to 1 and sets isClicked on the server, and a second click brings the count
		// back to 0.
		Ui.waitFor(() -> "1".equals(Ui.text(Ui.row(list, 0), R.id.sharepostItem_count)));
		assertTrue(posts(product).get(0).isClicked());
		Ui.row(list, 0).findViewById(R.id.sharepostItem_praise).performClick();
		Ui.waitFor(() -> "0".equals(Ui.text(Ui.row(list, 0), R.id.sharepostItem_count)));

		Ui.row(list, 0).findViewById(R.id.sharepostItem_oneImg).performClick();
		assertEquals(ImgShowActivity.class.getName(), shadowOf(feed).getNextStartedActivity().getComponent().getClassName());
		// The title bar's right icon opens the compose screen for the same product id.
		feed.findViewById(R.id.iv_right).performClick();
		Intent add = shadowOf(feed).getNextStartedActivity();
		assertEquals(AddSharePostActivity.class.getName(), add.getComponent().getClassName());
		assertEquals(product, add.getLongExtra("productId", 0));

		service.logout(app, null);
		// Once logged out, the praise click must lead to the login screen; that start comes after
		// a round trip, so it is polled.
		Ui.row(list, 0).findViewById(R.id.sharepostItem_praise).performClick();
		Intent login = Ui.waitFor(() -> shadowOf(feed).getNextStartedActivity());
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
	}

	@Test
	public void onlyOwnPostsOfferDeleteAndEachDeleteRemovesItsOwnPost() throws Exception {
		logIn(newPhone());
		long product = release("删动态", 1, 12, 12);
		post(product, "别人的");
		// A second login makes the first post belong to another user, while the next two belong to
		// the current one.
		logIn(newPhone());
		post(product, "我的一");
		post(product, "我的二");
		Intent intent = new Intent(app, DynamicActivity.class).putExtra("productId", product).putExtra("productName", "删");
		ListView list = (ListView) Robolectric.buildActivity(DynamicActivity.class, intent).setup().get()
				.findViewById(R.id.dynamic_listView);
		Ui.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// The other user's post sits last, at row 2, because the newest posts come first, and its
		// delete control is hidden.
		assertEquals(View.GONE, Ui.row(list, 2).findViewById(R.id.sharepostItem_delete).getVisibility());

		// A paused executor queues both deletes before either runs, so each click works on the
		// list as first shown and each delete must still hit its own row.
		PausedExecutorService held = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(held);
		try {
			for (int i = 0; i < 2; i++) {
				View delete = Ui.row(list, i).findViewById(R.id.sharepostItem_delete);
				assertEquals(View.VISIBLE, delete.getVisibility());
				delete.performClick();
				// The negative button is the one that confirms the delete in this dialog, since
				// both posts disappear afterwards.
				ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			}
			held.runAll();
		} finally {
			// Reset in finally so later tests get the default AsyncTask executor even if an
			// assertion fails.
			ShadowPausedAsyncTask.overrideExecutor(null);
		}
		Ui.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("别人的", Ui.text(Ui.row(list, 0), R.id.sharepostItem_content));
		assertEquals(1, posts(product).size());
	}

	@Test
	public void postingNeedsTextAndAPhotoThenUploadsAndShowsInTheFeed() throws Exception {
		logIn(newPhone());
		long product = release("发动态", 1, 12, 12);
		DeviceMedia.install();
		Intent intent = new Intent(app, AddSharePostActivity.class).putExtra("type", 4).putExtra("productId", product);
		AddSharePostActivity add = Robolectric.buildActivity(AddSharePostActivity.class, intent).setup().get();
		// Type 4 without a tradeId gives the post title; the trade test below gets a different
		// title from the same type with a tradeId.
		assertEquals("发布动态", Ui.text(add.getWindow().getDecorView(), R.id.tv_title));
		View publish = add.findViewById(R.id.tv_right_no_bg);
		// Publish validates text first and the photo second, each with its own toast.
		publish.performClick();
		assertEquals("动态内容不能为空", Ui.toast());
		((EditText) add.findViewById(R.id.addsharePost_comment)).setText("周末去采摘");
		publish.performClick();
		assertEquals("请选择一张图片再发表评论", Ui.toast());

		GridView grid = (GridView) add.findViewById(R.id.addsharePost_gridView);
		// Tapping the grid's only cell opens the bottom panel offering camera or album.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals(View.VISIBLE, add.findViewById(R.id.addsharePost_bottomLayout).getVisibility());
		add.findViewById(R.id.addsharePost_photo).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(add).getNextStartedActivityForResult();
		// The camera intent names its output file through EXTRA_OUTPUT; a picture is written there
		// before RESULT_OK is delivered, so the grid grows to 2 cells.
		DeviceMedia.writePicture(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shadowOf(add).receiveResult(camera.intent, Activity.RESULT_OK, null);
		Ui.waitFor(() -> grid.getAdapter().getCount() == 2);

		service.logout(app, null);
		// Earlier started activities are cleared so the poll sees only the start caused by this
		// click.
		shadowOf(add).clearNextStartedActivities();
		publish.performClick();
		assertEquals(LoginActivity.class.getName(),
				Ui.waitFor(() -> shadowOf(add).getNextStartedActivity()).getComponent().getClassName());
		logIn(newPhone());
		publish.performClick();
		Ui.waitFor(() -> add.isFinishing());
		assertEquals("发布成功", Ui.toast());
		SharePostInfo made = posts(product).get(0);
		assertEquals("周末去采摘", made.getContent());
		assertEquals(1, made.getPhotos().size());
		// The stored photo starts with the loopback server address, showing it was uploaded rather
		// than kept as a device path.
		assertTrue(made.getPhotos().get(0).startsWith("http://127.0.0.1:"));
	}

	@Test
	public void commentingOnACompletedTradePostsOnItsProduct() throws Exception {
		String seller = newPhone();
		logIn(seller);
		long product = release("评价农家院", 1, 12, 12);
		String buyer = newPhone();
		logIn(buyer);
		service.prepay(app, params("productId", product, "customerName", "赵六", "customerCellphone", "13512345678",
				"count", 1, "payType", 2));
		TradeInfo trade = new Gson().fromJson(service.getTradeList(app, params("page", 1, "ownerType", 1)).getData(),
				TradeResponseInfo.class).getTrades().getList().get(0);
		// markPaid returns the code the seller then uses to confirm the trade, so the buyer's
		// trade is completed before commenting.
		String code = server.markPaid(trade.getId());
		logIn(seller);
		service.confirmTrade(app, params("code", code));
		logIn(buyer);

		String picture = Environment.getExternalStorageDirectory().getPath() + "/DCIM/trip.jpg";
		DeviceMedia.install(picture);
		Intent intent = new Intent(app, AddSharePostActivity.class).putExtra("type", 4).putExtra("productId", product)
				.putExtra("tradeId", trade.getId());
		AddSharePostActivity add = Robolectric.buildActivity(AddSharePostActivity.class, intent).setup().get();
		// With a tradeId the same type 4 screen uses the comment title.
		assertEquals("发表评论", Ui.text(add.getWindow().getDecorView(), R.id.tv_title));
		((EditText) add.findViewById(R.id.addsharePost_comment)).setText("玩得很开心");
		GridView grid = (GridView) add.findViewById(R.id.addsharePost_gridView);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		add.findViewById(R.id.addsharePost_local).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
		// The album is asked for at most 9 pictures, and a cancelled result leaves the grid at its
		// single cell.
		assertEquals(9, pick.intent.getIntExtra("limit", 0));
		shadowOf(add).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		assertEquals(1, grid.getAdapter().getCount());
		// The album screen is built from the same request intent, and both cursors recorded by
		// then must already be closed.
		AlbumCustomActivity album = Robolectric.buildActivity(AlbumCustomActivity.class, pick.intent).setup().get();
		assertTrue(DeviceMedia.cursors.size() == 2 && DeviceMedia.cursors.stream().allMatch(Cursor::isClosed));
		GridView photos = (GridView) album.findViewById(R.id.albumCustom_myGrid);
		photos.performItemClick(photos.getChildAt(0), 0, 0);
		album.findViewById(R.id.albumCustom_submit).performClick();
		// The album's own result code and intent are passed back to the compose screen as if
		// returned from startActivityForResult.
		shadowOf(add).receiveResult(pick.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());

		add.findViewById(R.id.tv_right_no_bg).performClick();
		Ui.waitFor(() -> add.isFinishing());
		assertEquals("评论成功", Ui.toast());
		assertEquals("玩得很开心", posts(product).get(0).getContent());
		// Commenting also changes the trade: its status read back afterwards must be 3.
		assertEquals(3, new Gson().fromJson(service.getTradeList(app, params("page", 1, "ownerType", 1)).getData(),
				TradeResponseInfo.class).getTrades().getList().get(0).getStatus());
	}

	@Test
	public void onePostOpensByItsIntent() throws Exception {
		logIn(newPhone());
		long product = release("单条动态", 1, 12, 12);
		post(product, "只看这条");
		long postId = posts(product).get(0).getId();
		// The post id goes in as a String while the product id goes in as a long.
		Intent intent = new Intent(app, DynamicDetailActivity.class).putExtra("postId", String.valueOf(postId))
				.putExtra("productId", product);
		Robolectric.buildActivity(DynamicDetailActivity.class, intent).setup();
		// Success is seen only in the qwbTag log, as a response containing the post's content
		// field.
		Ui.waitFor(() -> ShadowLog.getLogsForTag("qwbTag").stream()
				.anyMatch(l -> l.msg.contains("\"content\":\"只看这条\"")));
	}
}
