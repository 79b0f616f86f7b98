/*
 * Exercises the seller side: listing one's own products and drafts, editing a product part by
 * part, and releasing it. AddProductActivity collects each part from EditProductActivity through
 * activity results. `edit` and `back` play one such round trip, and some tests inject results
 * directly through `receiveResult` with a result code per part. Drafts live in the local DBCache,
 * while released products are checked on the server through `service`. Some tests prepare pictures
 * on the device with DeviceMedia so the camera and album paths have files to work with.
 */
package com.evnotix.selene.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnotix.selene.AppTest;
import com.evnotix.selene.DeviceMedia;
import com.evnotix.selene.R;
import com.evnotix.selene.Ui;
import com.evnotix.selene.activity.AddProductActivity;
import com.evnotix.selene.activity.AlbumCustomActivity;
import com.evnotix.selene.activity.EditProductActivity;
import com.evnotix.selene.activity.HomeServiceActivity;
import com.evnotix.selene.activity.MapAddressChoiceActivity;
import com.evnotix.selene.activity.ProductDetailActivity;
import com.evnotix.selene.db.DBCache;
import com.evnotix.selene.model.ProductDetailResponseInfo;
import com.evnotix.selene.model.ProductDetailInfo;
import com.evnotix.selene.model.ProductInfo2;
import com.evnotix.selene.model.ReleasePageInfo;
import com.evnotix.selene.widget.draggableGridView.DraggableGridView;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class ReleaseTest extends AppTest {

	/**
	 * Fetches the first page of the user's released products from the server and unwraps the JSON
	 * list.
	 */
	private List<ProductInfo2> mine() throws Exception {
		return new Gson().fromJson(service.getProductList(app, params("page", 1)).getData(), ReleasePageInfo.class).getList();
	}

	/**
	 * Stores an unreleased product only in the local cache. The id returned is that of the first
	 * cached entry, so this expects the cache to start empty.
	 */
	private long draft(String name) {
		ProductDetailInfo draft = new ProductDetailInfo();
		draft.setName(name);
		draft.setArea("滨江");
		draft.setSubhead("草稿副标题");
		draft.setPhotos(new ArrayList<String>());
		DBCache cache = new DBCache(app);
		cache.putProductInfo(draft);
		return cache.getProductInfo().get(0).getId();
	}

	/** Opens the editor the click on this view asks for, lets the test fill it, and hands its result back. */
	private EditProductActivity edit(AddProductActivity add, int button, String type) {
		add.findViewById(button).performClick();
		ShadowActivity.IntentForResult request = shadowOf(add).getNextStartedActivityForResult();
		assertEquals(type, request.intent.getStringExtra("type"));
		EditProductActivity editor = Robolectric.buildActivity(EditProductActivity.class, request.intent).setup().get();
		Ui.waitFor(() -> editor.findViewById(R.id.images_back) != null);
		return editor;
	}

	/**
	 * Leaving through the back arrow finishes the editor with its result set. Replaying the
	 * editor's intent, result code and data into the product screen stands in for returning to it,
	 * which the two separately built activities would not do on their own.
	 */
	private static void back(AddProductActivity add, EditProductActivity editor, int button) {
		assertEquals(View.VISIBLE, editor.findViewById(R.id.images_back).getVisibility());
		editor.findViewById(R.id.images_back).performClick();
		assertTrue(editor.isFinishing());
		add.findViewById(button).getId();
		shadowOf(add).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
	}

	/**
	 * Reads the text colour of a category's name. The colour is how the category grid shows which
	 * entry is selected.
	 */
	private static int nameColour(GridView categories, int position) {
		return ((TextView) categories.getChildAt(position).findViewById(R.id.categorySelectItem_name)).getCurrentTextColor();
	}

	private static void type(Activity activity, int id, String value) {
		((EditText) activity.findViewById(id)).setText(value);
	}

	@Test
	public void myProductsListDraftsFirstAndDeleteOpenAndPreviewThem() throws Exception {
		logIn(newPhone());
		// One product is released on the server and one is saved as a local draft, so the list
		// mixes both kinds.
		long released = release("已发布玩点", 1, 10, 10);
		long draftId = draft("草稿玩点");
		HomeServiceActivity shell = Robolectric.buildActivity(HomeServiceActivity.class).setup().get();
		shell.findViewById(R.id.homeService_release).performClick();
		ListView list = Ui.waitFor(() -> (ListView) shell.findViewById(R.id.release_listView));
		Ui.waitFor(() -> list.getAdapter().getCount() == 2);
		// The draft lists first and is marked unreleased; the server product follows and is marked
		// released.
		assertEquals("未发布", ((TextView) Ui.row(list, 0).findViewById(R.id.releaseItem_statue)).getText().toString());
		assertEquals("已发布", ((TextView) Ui.row(list, 1).findViewById(R.id.releaseItem_statue)).getText().toString());

		// Clicking a draft reopens it in the product editor with its cache id and the isUnRelease
		// flag.
		list.performItemClick(Ui.row(list, 0), 0, 0);
		Intent edit = shadowOf(shell).getNextStartedActivity();
		assertEquals(AddProductActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(draftId, edit.getLongExtra("productId", 0));
		assertTrue(edit.getBooleanExtra("isUnRelease", false));
		Ui.row(list, 1).findViewById(R.id.releaseItem_preview).performClick();
		Intent preview = shadowOf(shell).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals(released, preview.getLongExtra("productId", 0));
		// The default of true makes this check prove that preview passes false explicitly for a
		// released product.
		assertFalse(preview.getBooleanExtra("unRelease", true));

		// The first delete removes the draft from the local cache; the second removes the released
		// product from the server. Each is confirmed through the dialog's negative button.
		Ui.swipeAndDelete(list, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Ui.waitFor(() -> list.getAdapter().getCount() == 1);
		assertTrue(new DBCache(app).getProductInfo().isEmpty());
		Ui.swipeAndDelete(list, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Ui.waitFor(() -> list.getAdapter().getCount() == 0);
		assertTrue(mine().isEmpty());
	}

	@Test
	public void myProductsPageOnAgainAfterAReturn() throws Exception {
		logIn(newPhone());
		// Eleven released products plus one draft make twelve items. The first page shows eleven
		// rows, and one more arrives after scrolling.
		for (int i = 0; i < 11; i++) {
			release("我的玩点" + i, 1, 10, 10);
		}
		ProductDetailInfo draft = new ProductDetailInfo();
		draft.setName("草稿");
		draft.setPhotos(new ArrayList<String>());
		new DBCache(app).putProductInfo(draft);
		ActivityController<HomeServiceActivity> controller = Robolectric.buildActivity(HomeServiceActivity.class).setup();
		HomeServiceActivity shell = controller.get();
		shell.findViewById(R.id.homeService_release).performClick();
		ListView list = Ui.waitFor(() -> (ListView) shell.findViewById(R.id.release_listView));
		for (int visit = 0; visit < 2; visit++) {
			// Footer views are part of the adapter count, so they are subtracted to count only
			// product rows.
			Ui.waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 11);
			// Selecting row 10, the last loaded row, triggers the next page and brings the count
			// to 12.
			list.setSelection(10);
			Ui.waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 12);
			// The second pass starts after this return. It requires the list to settle back at 11
			// and to page on to 12 again.
			Ui.returnWithSlowAnswer(controller, list);
		}
	}

	@Test
	public void editorFillsEachPartThroughItsEditorAndReleasesWithTheUploadedPhoto() throws Exception {
		logIn(newPhone());
		DeviceMedia.install();
		AddProductActivity add = Robolectric.buildActivity(AddProductActivity.class).setup().get();
		assertEquals("编辑趣玩点", Ui.text(add, R.id.tv_title));

		EditProductActivity title = edit(add, R.id.addProduct_editTitle, "title");
		GridView categories = (GridView) title.findViewById(R.id.titleFragment_gridView);
		// The category grid offers eight entries. Picking position 0 and then position 2 moves the
		// highlight, and position 0 goes back to black, so only one category is chosen. Position 2
		// later shows up as category id 3 on the released product.
		Ui.waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getCount() == 8);
		int chosen = app.getResources().getColor(R.color.button_bg);
		categories.performItemClick(categories.getChildAt(0), 0, 0);
		Ui.waitFor(() -> nameColour(categories, 0) == chosen);
		categories.performItemClick(categories.getChildAt(2), 2, 2);
		Ui.waitFor(() -> nameColour(categories, 2) == chosen);
		assertEquals(app.getResources().getColor(R.color.black), nameColour(categories, 0));
		type(title, R.id.titleFragment_area, "余杭");
		type(title, R.id.titleFragment_name, "新玩点");
		type(title, R.id.titleFragment_subhead, "新的副标题");
		back(add, title, R.id.addProduct_editTitle);
		// The title summary joins area and name with a dot and puts the subhead on a second line.
		assertEquals("余杭.新玩点\n新的副标题", Ui.text(add, R.id.addProduct_title));

		EditProductActivity address = edit(add, R.id.addProduct_editAddress, "address");
		type(address, R.id.addressFragment_telephone, "13712345678");
		type(address, R.id.addressFragment_address, "文一西路");
		View map = address.findViewById(R.id.addressFragment_bmapView);
		// A down and an up at the same point, followed by a second of looper time, count as a tap
		// on the map. The tap opens MapAddressChoiceActivity with the typed address.
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 40, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 40, 40, 0));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent choose = shadowOf(address).getNextStartedActivityForResult().intent;
		assertEquals(MapAddressChoiceActivity.class.getName(), choose.getComponent().getClassName());
		assertEquals("文一西路", choose.getStringExtra("address"));
		back(add, address, R.id.addProduct_editAddress);
		// The address summary shows the phone grouped 3-4-4, as in 137-1234-5678.
		assertEquals("文一西路\n137-1234-5678", Ui.text(add, R.id.addProduct_address));

		EditProductActivity describe = edit(add, R.id.addProduct_editDescribe, "Describe");
		type(describe, R.id.describeFragment_experienceProjects, "采茶");
		type(describe, R.id.describeFragment_tips, "穿运动鞋");
		back(add, describe, R.id.addProduct_editDescribe);
		assertEquals("采茶", Ui.text(add, R.id.addProduct_experienceProjects));

		EditProductActivity stoken = edit(add, R.id.addProduct_editStoken, "stoken");
		type(stoken, R.id.stokenFragment_stoke, "6");
		type(stoken, R.id.stokenFragment_price, "88.5");
		back(add, stoken, R.id.addProduct_editStoken);
		assertEquals("6", Ui.text(add, R.id.addProduct_stoken));
		// The summary shows the price 88.5 as ￥88. Reopening the stock editor still shows 88.5,
		// and the server later stores 88.5, so only the display drops the fraction.
		assertEquals("￥88", Ui.text(add, R.id.addProduct_price));
		EditProductActivity untouched = edit(add, R.id.addProduct_editStoken, "stoken");
		assertEquals("88.5", Ui.text(untouched, R.id.stokenFragment_price));
		back(add, untouched, R.id.addProduct_editStoken);

		EditProductActivity photos = edit(add, R.id.addProduct_editPhoto, "photo");
		photos.findViewById(R.id.photoFragment_add).performClick();
		// Taking a photo starts the camera for a result with an output path in EXTRA_OUTPUT.
		// Writing a picture there before returning RESULT_OK gives the editor a real file to add.
		photos.findViewById(R.id.photoFragment_photo).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(photos).getNextStartedActivityForResult();
		DeviceMedia.writePicture(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shadowOf(photos).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals("1张照片", Ui.text(photos, R.id.tv_title));
		back(add, photos, R.id.addProduct_editPhoto);
		// With one photo the product screen shows its pager at 1/1 with a page present.
		assertEquals("1/1", Ui.text(add, R.id.addProduct_pageIndicator));
		assertNotNull(Ui.shownPage((ViewPager) add.findViewById(R.id.addProduct_viewPager)));

		// Releasing uploads the photo. The saved photo address points at the local test server,
		// and the detail keeps stock, price and address.
		add.findViewById(R.id.addProduct_release).performClick();
		Ui.waitFor(() -> add.isFinishing());
		assertEquals("发布成功", Ui.toast());
		ProductInfo2 made = mine().get(0);
		assertEquals("新玩点", made.getName());
		assertEquals(3, made.getCategoryId());
		assertTrue(made.getPhoto(), made.getPhoto().startsWith("http://127.0.0.1:"));
		ProductDetailInfo detail = new Gson().fromJson(service.getProductDetail(app, null, made.getId()).getData(),
				ProductDetailResponseInfo.class).getProduct();
		assertEquals(6, detail.getInventory());
		assertEquals(88.5, detail.getPrice(), 0);
		assertEquals("文一西路", detail.getAddress());
	}

	@Test
	public void releaseReportsTheFirstMissingFieldInOrder() {
		// Never logs in: every step stops at a validation toast. The results build up across
		// steps, so each one only adds fields and the toast names the first field still missing.
		AddProductActivity add = Robolectric.buildActivity(AddProductActivity.class).setup().get();
		// Each step gives a result code (1 title, 2 address, 3 description, 4 stock and price),
		// the extras for that part and the toast expected next. An empty area still counts as
		// missing, and inventory 3 without a price fails on the price.
		Object[][] steps = {
				{ 1, new Intent().putExtra("area", ""), "地区不能为空" },
				{ 1, new Intent().putExtra("area", "西湖"), "店名不能为空" },
				{ 1, new Intent().putExtra("area", "西湖").putExtra("name", "店"), "副标题不能为空" },
				{ 1, new Intent().putExtra("area", "西湖").putExtra("name", "店").putExtra("subhead", "副"), "电话号码不能为空" },
				{ 2, new Intent().putExtra("telephone", "13712345678"), "地址不能为空" },
				{ 2, new Intent().putExtra("telephone", "13712345678").putExtra("address", "路"), "体验项目不能为空" },
				{ 3, new Intent().putExtra("experienceProjects", "玩"), "温馨贴士不能为空" },
				{ 3, new Intent().putExtra("experienceProjects", "玩").putExtra("tips", "带伞"), "库存不能为0" },
				{ 4, new Intent().putExtra("inventory", 3), "价格不能为0" } };
		Intent editor = new Intent(app, EditProductActivity.class);
		for (Object[] step : steps) {
			// receiveResult needs a pending request for the same intent, so one is started before
			// each injected result.
			add.startActivityForResult(editor, 0);
			shadowOf(add).receiveResult(editor, (Integer) step[0], (Intent) step[1]);
			add.findViewById(R.id.addProduct_release).performClick();
			assertEquals(step[2], Ui.toast());
		}
	}

	@Test
	public void backArrowKeepsADraftThatReopensAndReleases() throws Exception {
		logIn(newPhone());
		AddProductActivity add = Robolectric.buildActivity(AddProductActivity.class).setup().get();
		// Only the title part is filled in before the back arrow is pressed. Leaving this way
		// saves the product to the cache as an unreleased draft.
		add.startActivityForResult(new Intent(app, EditProductActivity.class), 0);
		shadowOf(add).receiveResult(new Intent(app, EditProductActivity.class), 1,
				new Intent().putExtra("area", "拱墅").putExtra("name", "草稿店").putExtra("subhead", "还在写"));
		add.findViewById(R.id.images_back).performClick();
		assertTrue(add.isFinishing());
		List<ProductInfo2> drafts = new DBCache(app).getProductInfo();
		assertEquals(1, drafts.size());
		assertTrue(drafts.get(0).isUnRelease());

		// Reopening by cache id with isUnRelease restores the title summary. With no photos the
		// pager stays hidden.
		Intent reopen = new Intent(app, AddProductActivity.class).putExtra("productId", drafts.get(0).getId())
				.putExtra("isUnRelease", true);
		AddProductActivity again = Robolectric.buildActivity(AddProductActivity.class, reopen).setup().get();
		assertEquals("拱墅.草稿店\n还在写", Ui.text(again, R.id.addProduct_title));
		assertEquals(View.GONE, again.findViewById(R.id.addProduct_viewPager).getVisibility());
		Intent rest = new Intent(app, EditProductActivity.class);
		for (Object[] part : new Object[][] {
				{ 2, new Intent().putExtra("telephone", "13712345678").putExtra("address", "路") },
				{ 3, new Intent().putExtra("experienceProjects", "玩").putExtra("tips", "带伞") },
				{ 4, new Intent().putExtra("inventory", 3).putExtra("price", 10.0) } }) {
			again.startActivityForResult(rest, 0);
			shadowOf(again).receiveResult(rest, (Integer) part[0], (Intent) part[1]);
		}
		again.findViewById(R.id.addProduct_release).performClick();
		Ui.waitFor(() -> again.isFinishing());
		// Releasing a draft removes it from the local cache and puts it on the server under its
		// draft name.
		assertTrue(new DBCache(app).getProductInfo().isEmpty());
		assertEquals("草稿店", mine().get(0).getName());
	}

	@Test
	public void releasedProductLoadsFromTheServerAndIsUpdated() throws Exception {
		logIn(newPhone());
		long id = release("改库存", 1, 11, 11);
		Intent intent = new Intent(app, AddProductActivity.class).putExtra("productId", id);
		AddProductActivity add = Robolectric.buildActivity(AddProductActivity.class, intent).setup().get();
		// Waits for the server's stock to be loaded into the screen before injecting the new
		// stock, so the loaded value cannot overwrite it.
		Ui.waitFor(() -> "5".equals(Ui.text(add, R.id.addProduct_stoken)));
		Intent editor = new Intent(app, EditProductActivity.class);
		add.startActivityForResult(editor, 0);
		shadowOf(add).receiveResult(editor, 4, new Intent().putExtra("inventory", 42).putExtra("price", 120.0));
		add.findViewById(R.id.addProduct_release).performClick();
		Ui.waitFor(() -> add.isFinishing());
		ProductDetailInfo detail = new Gson().fromJson(service.getProductDetail(app, null, id).getData(),
				ProductDetailResponseInfo.class).getProduct();
		assertEquals(42, detail.getInventory());
		// Releasing a product opened by server id updates it in place: stock becomes 42 and the
		// user still has exactly one product.
		assertEquals(1, mine().size());
	}

	@Test
	public void photoEditorPicksFromTheAlbumReordersByDragAndDeletes() throws Exception {
		String dir = Environment.getExternalStorageDirectory().getPath() + "/DCIM/";
		// Three pictures in the camera folder give the album three entries, shown as 0/3 before
		// any are picked.
		DeviceMedia.install(dir + "a.jpg", dir + "b.jpg", dir + "c.jpg");
		Intent intent = new Intent(app, EditProductActivity.class).putExtra("type", "photo")
				.putExtra("photos", new ArrayList<String>());
		EditProductActivity editor = Robolectric.buildActivity(EditProductActivity.class, intent).setup().get();
		Ui.waitFor(() -> editor.findViewById(R.id.photoFragment_add) != null);
		editor.findViewById(R.id.photoFragment_add).performClick();
		editor.findViewById(R.id.photoFragment_local).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(AlbumCustomActivity.class.getName(), pick.intent.getComponent().getClassName());

		AlbumCustomActivity album = Robolectric.buildActivity(AlbumCustomActivity.class, pick.intent).setup().get();
		GridView grid = (GridView) album.findViewById(R.id.albumCustom_myGrid);
		assertEquals("0/3", Ui.text(album, R.id.albumCustom_count));
		for (int i = 0; i < 3; i++) {
			grid.performItemClick(grid.getChildAt(i), i, i);
			Thread.sleep(2);
		}
		assertEquals("3/3", Ui.text(album, R.id.albumCustom_count));
		album.findViewById(R.id.albumCustom_submit).performClick();
		// Confirming returns PHOTO_RESULT_OK with the picked paths; passing that back gives the
		// editor three photos.
		assertEquals(AlbumCustomActivity.PHOTO_RESULT_OK, shadowOf(album).getResultCode());
		shadowOf(editor).receiveResult(pick.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
		assertEquals("3张照片", Ui.text(editor, R.id.tv_title));
		DraggableGridView photos = (DraggableGridView) editor.findViewById(R.id.photoFragment_gridView);
		// The drag below needs laid-out children, so the test waits for the grid to have a width.
		Ui.waitFor(() -> photos.getChildCount() == 2 && photos.getWidth() > 0);

		View second = photos.getChildAt(1);
		long t = SystemClock.uptimeMillis();
		float y = second.getTop() + 10;
		// Holding on the second child for a second starts a drag. Moving to x 5 on the same row
		// and releasing drops it in front, so it becomes child 0.
		photos.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, second.getLeft() + 10, y, 0));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		photos.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, 5, y, 0));
		photos.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, 5, y, 0));
		assertEquals(second, photos.getChildAt(0));

		// The title-bar button enters delete mode and shows the delete control; one delete leaves
		// two photos.
		editor.findViewById(R.id.tv_right_no_bg).performClick();
		assertEquals(View.VISIBLE, editor.findViewById(R.id.photoFragment_delete).getVisibility());
		editor.findViewById(R.id.photoFragment_delete).performClick();
		assertEquals("2张照片", Ui.text(editor, R.id.tv_title));
		editor.findViewById(R.id.images_back).performClick();
		// Leaving returns the remaining two photo paths under photos with result code 5, the code
		// the product screen treats as the photo part.
		List<?> result = (List<?>) shadowOf(editor).getResultIntent().getSerializableExtra("photos");
		assertEquals(2, result.size());
		assertEquals(5, shadowOf(editor).getResultCode());
	}
}
