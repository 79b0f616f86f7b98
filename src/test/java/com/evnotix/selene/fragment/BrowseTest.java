/*
 * Exercises browsing: the home feed with topic rows and nearby products, its paging and favourite
 * heart, the topic product list, category and keyword search, and the search results screen.
 * Products are made with release, and Latitude and Longitude are set to the numbers given to
 * release so the new product shows up in the feed. Rows are located through the adapter instead of
 * child views, matching products by type 2 and id, since headers, footers and recycling shift
 * child positions. Lists fill asynchronously, so checks poll with Ui.waitFor.
 */
package com.evnotix.selene.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnotix.selene.AppTest;
import com.evnotix.selene.R;
import com.evnotix.selene.Ui;
import com.evnotix.selene.activity.LoginActivity;
import com.evnotix.selene.activity.MainActivity;
import com.evnotix.selene.activity.MapSearchActivity;
import com.evnotix.selene.activity.ProductDetailActivity;
import com.evnotix.selene.activity.ProductListActivity;
import com.evnotix.selene.activity.SearchResultActivity;
import com.evnotix.selene.db.DBCache;
import com.evnotix.selene.model.CategoryInfo;
import com.evnotix.selene.model.IndexProductInfo;
import com.evnotix.selene.utils.PreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

public class BrowseTest extends AppTest {

	private MainActivity main() {
		// Idling the main looper after setup lets the work posted during startup run before the
		// caller looks at views.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/**
	 * Copies every adapter item, including those at header or footer positions, which can be null;
	 * one caller filters nulls for that reason.
	 */
	private static List<Object> rows(ListView list) {
		List<Object> rows = new ArrayList<Object>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(list.getAdapter().getItem(i));
		}
		return rows;
	}

	/**
	 * Returns the adapter position of the row with this id, or -1 if there is none; only rows of
	 * type 2 count, so a topic row sharing the id is never matched.
	 */
	private static int indexOf(ListView list, long productId) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			if (row instanceof IndexProductInfo && ((IndexProductInfo) row).getType() == 2
					&& ((IndexProductInfo) row).getId() == productId) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void homeFeedShowsNearbyProductsAndTopicsAndOpensThem() throws Exception {
		logIn(newPhone());
		long near = release("近处农家院", 2, 45.001, 100.001);
		PreferencesUtils.saveDoubleValues(app, "Latitude", 45.0);
		PreferencesUtils.saveDoubleValues(app, "Longitude", 100.0);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		ListView list = (ListView) main.findViewById(R.id.home_listView);
		Ui.waitFor(() -> indexOf(list, near) >= 0);
		// topic banners first, then the products nearest first
		Object first = list.getAdapter().getItem(0);
		// Row 0 must be a non-product row, and the row just before the product must also be one,
		// so the product is the first product after the leading rows.
		assertTrue(first instanceof IndexProductInfo && ((IndexProductInfo) first).getType() != 2);
		int pos = indexOf(list, near);
		assertTrue(!(list.getAdapter().getItem(pos - 1) instanceof IndexProductInfo)
				|| ((IndexProductInfo) list.getAdapter().getItem(pos - 1)).getType() != 2);
		View row = Ui.row(list, pos);
		assertEquals("西湖·近处农家院", ((TextView) row.findViewById(R.id.indexItem_productTitle)).getText().toString());
		assertEquals("99", ((TextView) row.findViewById(R.id.indexItem_price)).getText().toString());

		list.performItemClick(row, pos, pos);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(near, detail.getLongExtra("productId", 0));
		// back from the detail, the feed is page 1 again, with what was released meanwhile
		long later = release("又一家农家院", 2, 45.002, 100.002);
		Ui.returnWithSlowAnswer(controller, list);
		Ui.waitFor(() -> indexOf(list, later) >= 0);
		// Type and id keys must all be unique, so a reload that appended page 1 instead of
		// replacing it would fail here.
		List<String> rows = rows(list).stream().filter(r -> r != null).map(r -> ((IndexProductInfo) r).getType() + ":" + ((IndexProductInfo) r).getId())
				.collect(Collectors.toList());
		assertEquals(rows.size(), new HashSet<String>(rows).size());

		// A topic row opens the topic list, carrying its id as topicId and its title.
		list.performItemClick(Ui.row(list, 0), 0, 0);
		Intent topic = shadowOf(main).getNextStartedActivity();
		assertEquals(ProductListActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals(((IndexProductInfo) first).getId(), topic.getLongExtra("topicId", 0));
		assertEquals(((IndexProductInfo) first).getTitle(), topic.getStringExtra("title"));
	}

	@Test
	public void homeFeedLoadsPagesUntilNoProductsComeBack() throws Exception {
		logIn(newPhone());
		for (int i = 0; i < 11; i++) {
			// Each product is 0.001 further from the saved position than the last; eleven overfill
			// a 10-row page.
			release("分页" + i, 3, -30 - i * 0.001, -60);
		}
		PreferencesUtils.saveDoubleValues(app, "Latitude", -30.0);
		PreferencesUtils.saveDoubleValues(app, "Longitude", -60.0);
		MainActivity main = main();
		ListView list = (ListView) main.findViewById(R.id.home_listView);
		Ui.waitFor(() -> list.getAdapter().getCount() >= 10);
		// Position 3 holds the first product, after three leading rows.
		assertEquals("分页0", ((IndexProductInfo) list.getAdapter().getItem(3)).getName());
		int loaded;
		// Each pass selects the last row to request more and waits until rows grew or the footer
		// is present but hidden; the loop ends once a pass adds nothing or the footer stops
		// showing.
		do {
			loaded = list.getAdapter().getCount();
			final int before = loaded;
			list.setSelection(loaded - 1);
			Ui.waitFor(() -> list.getAdapter().getCount() > before || list.getFooterViewsCount() > 0
					&& !footerVisible(list));
		} while (list.getAdapter().getCount() > loaded && footerVisible(list));
		assertTrue(rows(list).stream().anyMatch(r -> r instanceof IndexProductInfo && "分页10".equals(((IndexProductInfo) r).getName())));
		assertFalse(footerVisible(list));
	}

	/**
	 * True only when the list has a footer, its adapter reports one, and the last laid-out child,
	 * taken to be the footer, is VISIBLE.
	 */
	private static boolean footerVisible(ListView list) {
		return list.getFooterViewsCount() > 0 && ((android.widget.HeaderViewListAdapter) list.getAdapter()).getFootersCount() > 0
				&& list.getChildAt(list.getChildCount() - 1).getVisibility() == View.VISIBLE;
	}

	private static int drawableOf(ImageView view) {
		// Reads which drawable resource the image was built from through the Robolectric shadow.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void heartAddsAndRemovesAFavouriteWhenTheServerAgreesAndIgnoresADoubleTap() throws Exception {
		logIn(newPhone());
		long product = release("收藏测试", 6, 12.5, 12.5);
		PreferencesUtils.saveDoubleValues(app, "Latitude", 12.5);
		PreferencesUtils.saveDoubleValues(app, "Longitude", 12.5);
		ListView list = (ListView) main().findViewById(R.id.home_listView);
		Ui.waitFor(() -> indexOf(list, product) >= 0);
		View row = Ui.row(list, indexOf(list, product));
		ImageView heart = (ImageView) row.findViewById(R.id.indexItem_collect);
		TextView count = (TextView) row.findViewById(R.id.indexItem_collectNum);
		assertEquals(R.drawable.collect_off, drawableOf(heart));

		Thread.sleep(600);
		heart.performClick();
		// Two back-to-back taps must count once: the count reaches 1, and after 700 ms it is still
		// 1 rather than undone by the second tap.
		heart.performClick();
		Ui.waitFor(() -> "1".equals(count.getText().toString()));
		assertEquals(R.drawable.collect_on, drawableOf(heart));
		Thread.sleep(700);
		assertEquals("1", count.getText().toString());
		// The server's favourites list must contain the product too, not just the heart on screen.
		assertTrue(service.getCollectList(app, params("page", 1)).getData().contains("收藏测试"));

		heart.performClick();
		Ui.waitFor(() -> "0".equals(count.getText().toString()));
		assertEquals(R.drawable.collect_off, drawableOf(heart));
	}

	@Test
	public void heartWithoutALoginOpensTheLoginScreen() throws Exception {
		logIn(newPhone());
		long product = release("未登录收藏", 6, -12.5, 12.5);
		// The product is made while logged in, then the user logs out before the feed loads.
		service.logout(app, null);
		PreferencesUtils.saveDoubleValues(app, "Latitude", -12.5);
		PreferencesUtils.saveDoubleValues(app, "Longitude", 12.5);
		MainActivity main = main();
		ListView list = (ListView) main.findViewById(R.id.home_listView);
		Ui.waitFor(() -> indexOf(list, product) >= 0);
		ImageView heart = (ImageView) Ui.row(list, indexOf(list, product)).findViewById(R.id.indexItem_collect);
		Thread.sleep(600);
		heart.performClick();
		Intent login = Ui.waitFor(() -> shadowOf(main).getNextStartedActivity());
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Without a login the heart stays off.
		assertEquals(R.drawable.collect_off, drawableOf(heart));
	}

	@Test
	public void topicListShowsTheTopicsProductsAndOpensOne() throws Exception {
		logIn(newPhone());
		long product = release("专题农家院", 2, 1, 1);
		Intent intent = new Intent(app, ProductListActivity.class).putExtra("topicId", 1L).putExtra("title", "周末农家院");
		ProductListActivity topic = Robolectric.buildActivity(ProductListActivity.class, intent).setup().get();
		assertEquals("周末农家院", ((TextView) topic.findViewById(R.id.tv_title)).getText().toString());
		ListView list = (ListView) topic.findViewById(R.id.productList_listView);
		Ui.waitFor(() -> indexOf(list, product) >= 0);
		for (Object row : rows(list)) {
			// Every row in the topic list must be a product row of type 2.
			assertEquals(2, ((IndexProductInfo) row).getType());
		}
		int pos = indexOf(list, product);
		list.performItemClick(Ui.row(list, pos), pos, pos);
		assertEquals(product, shadowOf(topic).getNextStartedActivity().getLongExtra("productId", 0));
	}

	@Test
	public void categoriesOpenTheirResultsAndTheMapIconOpensMapSearch() throws Exception {
		logIn(newPhone());
		long product = release("分类结果", 4, 2, 2);
		MainActivity main = main();
		main.findViewById(R.id.rb_search).performClick();
		ListView categories = Ui.waitFor(() -> (ListView) main.findViewById(R.id.search_categoryListView));
		// Eight categories; row 3 carries id 4, the same number passed to release, so the product
		// appears in its results.
		Ui.waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getCount() == 8);
		View first = Ui.row(categories, 0);
		assertEquals("玩", ((TextView) first.findViewById(R.id.categoryItem_name)).getText().toString());
		assertEquals(R.drawable.category_1, drawableOf((ImageView) first.findViewById(R.id.categoryItem_img)));

		categories.performItemClick(Ui.row(categories, 3), 3, 3);
		Intent results = shadowOf(main).getNextStartedActivity();
		CategoryInfo category = (CategoryInfo) results.getSerializableExtra("categoryInfo");
		assertEquals(4, category.getId());
		SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, results).setup().get();
		assertEquals("动", ((TextView) result.findViewById(R.id.searchResult_CategoryName)).getText().toString());
		ListView list = (ListView) result.findViewById(R.id.searchResult_listView);
		Ui.waitFor(() -> indexOf(list, product) >= 0);

		main.findViewById(R.id.search_mapImg).performClick();
		assertEquals(MapSearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void keywordSearchUsesHistoryAndHotWordsAndItsResultsScreen() throws Exception {
		logIn(newPhone());
		String word = "关键字" + newPhone();
		long product = release(word + "温泉", 1, 3, 3);
		// One search through the service beforehand; the hot word list is later expected to
		// contain this word.
		service.searchProductList(app, params("page", 1, "term", java.net.URLEncoder.encode(word, "utf-8")));
		DBCache history = new DBCache(app);
		history.putKeyword("较早");
		// The 5 ms gap keeps the two history entries apart in time, and the history lists the
		// later one first.
		Thread.sleep(5);
		history.putKeyword("较晚");
		MainActivity main = main();
		main.findViewById(R.id.rb_search).performClick();
		Ui.waitFor(() -> main.findViewById(R.id.search_keyword));
		TextView keyword = (TextView) main.findViewById(R.id.search_keyword);
		long now = SystemClock.uptimeMillis();
		// Touching the keyword field swaps the category list for the search panel with history
		// chips.
		keyword.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(View.VISIBLE, main.findViewById(R.id.search_searchLayout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.search_categoryListView).getVisibility());
		assertEquals(List.of("较晚", "较早"), chips((ViewGroup) main.findViewById(R.id.search_historyListView)));
		Ui.waitFor(() -> chips((ViewGroup) main.findViewById(R.id.search_hotListView)).contains(word));

		keyword.setText(word);
		// Enter must start the results screen with the typed word, and the word becomes the newest
		// history entry.
		keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		Intent search = shadowOf(main).getNextStartedActivity();
		assertEquals(word, search.getStringExtra("keyword"));
		assertEquals(word, history.getKeywords(20).get(0));

		((ViewGroup) main.findViewById(R.id.search_historyListView)).getChildAt(0).findViewById(R.id.searchItem_text).performClick();
		// The first chip on screen is still the later of the two seeded words.
		assertEquals("较晚", shadowOf(main).getNextStartedActivity().getStringExtra("keyword"));

		SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, search).setup().get();
		ListView list = (ListView) result.findViewById(R.id.searchResult_listView);
		Ui.waitFor(() -> indexOf(list, product) >= 0);
		TextView again = (TextView) result.findViewById(R.id.searchResult_keyword);
		// An empty keyword shows a toast, and a word with no match shows the empty layout with no
		// rows beyond the footer.
		again.setText("");
		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
		again.setText("没有这个玩点" + newPhone());
		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		Ui.waitFor(() -> result.findViewById(R.id.searchResult_noLayout).getVisibility() == View.VISIBLE);
		assertEquals(0, list.getAdapter().getCount() - list.getFooterViewsCount());

		// Clearing history empties both the database and the chips, and cancel brings the
		// categories back with the field cleared.
		main.findViewById(R.id.search_cleanHistory).performClick();
		assertTrue(history.getKeywords(20).isEmpty());
		assertEquals(0, ((ViewGroup) main.findViewById(R.id.search_historyListView)).getChildCount());
		main.findViewById(R.id.search_cancel).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.search_categoryListView).getVisibility());
		assertEquals("", keyword.getText().toString());
	}

	@Test
	public void searchResultsLoadTheNextPageWhenScrolledToTheEndAgainAfterANewSearch() throws Exception {
		logIn(newPhone());
		String word = "翻页" + newPhone();
		for (int i = 0; i < 10; i++) {
			// Ten products exactly fill page 1, so the request for page 2 comes back empty.
			release(word + i, 8, 4, 4);
		}
		Intent intent = new Intent(app, SearchResultActivity.class).putExtra("keyword", word);
		SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
		ListView list = (ListView) result.findViewById(R.id.searchResult_listView);
		Ui.waitFor(() -> list.getAdapter().getCount() == 10);
		list.setSelection(9);
		// the empty second page ends the results and takes the footer off
		Ui.waitFor(() -> list.getFooterViewsCount() == 0);

		// An 11th product plus a new search for the same word must restart paging, so selecting
		// row 9 again loads a second page holding the new row.
		release(word + 10, 8, 4, 4);
		TextView keyword = (TextView) result.findViewById(R.id.searchResult_keyword);
		keyword.setText(word);
		keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		Ui.waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 10);
		list.setSelection(9);
		Ui.waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 11);
	}

	/**
	 * Collects the searchItem_text of every child of the flow layout in view order, so callers can
	 * compare chip order.
	 */
	private static List<String> chips(ViewGroup flow) {
		List<String> words = new ArrayList<String>();
		for (int i = 0; i < flow.getChildCount(); i++) {
			words.add(((TextView) flow.getChildAt(i).findViewById(R.id.searchItem_text)).getText().toString());
		}
		return words;
	}
}
