/*
 * Drives the product detail screens under Robolectric for published products, for a draft held in
 * DBCache, and for the ProductDetail2Activity variant. Products are created through the shared
 * release, upload and service helpers, and each screen is opened with open(), which waits until
 * the title is filled. The tests then check field formatting, which buttons are enabled, the
 * intents the screen starts and the replies to favourite and praise clicks. After service.logout
 * those clicks are expected to lead to LoginActivity and leave the UI unchanged.
 */
package com.evnotix.selene.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnotix.selene.AppTest;
import com.evnotix.selene.R;
import com.evnotix.selene.Ui;
import com.evnotix.selene.db.DBCache;
import com.evnotix.selene.model.ProductDetailInfo;
import com.evnotix.selene.model.ProductInfo2;
import com.evnotix.selene.widget.photozoo.PhotoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProductDetailTest extends AppTest {

	/**
	 * Builds the activity and waits until the title text is non-empty, which is the sign the
	 * asynchronous detail load has filled the screen; callers may assert on fields right after.
	 */
	private <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
		T detail = Robolectric.buildActivity(type, intent).setup().get();
		Ui.waitFor(() -> ((TextView) detail.findViewById(R.id.productDetail_title)).getText().length() > 0);
		return detail;
	}

	private ProductDetailActivity open(long productId) {
		return open(ProductDetailActivity.class, new Intent(app, ProductDetailActivity.class).putExtra("productId", productId));
	}

	/**
	 * Publishes a product at 30.25, 120.15 with the given inventory and two uploaded photos, so
	 * the pager shows 1/2.
	 */
	private long productWithPhotos(String name, int inventory) throws Exception {
		return release(name, 7, 30.25, 120.15, inventory, Arrays.asList(upload(), upload()));
	}

	@Test
	public void detailShowsTheProductWithItsPhotosPostsAndRelatedProducts() throws Exception {
		logIn(newPhone());
		long id = productWithPhotos("详情农家院", 5);
		long related = release("相关农家院", 7, 30.2, 120.1);
		// One post is added to the product, so the posts list must have exactly one row, with its
		// content shown.
		service.addDynamic(app, params("title", "我", "content", "很好玩", "photos", Arrays.asList(upload())), id);
		ProductDetailActivity detail = open(id);

		ViewPager pager = (ViewPager) detail.findViewById(R.id.productDetail_viewPager);
		assertEquals(View.VISIBLE, pager.getVisibility());
		// The page indicator reads current page over photo count, starting at 1. The title joins
		// the area and the name with a middle dot.
		assertEquals("1/2", Ui.text(detail, R.id.productDetail_pageIndicator));
		assertEquals("西湖·详情农家院", Ui.text(detail, R.id.productDetail_title));
		assertEquals("99", Ui.text(detail, R.id.productDetail_price));
		assertTrue(Ui.text(detail, R.id.productDetail_name).startsWith("用户"));
		assertEquals("湖滨路1号", Ui.text(detail, R.id.productDetail_address));
		// The telephone is shown grouped 3-4-4, while the dial intent used elsewhere carries the
		// plain digits.
		assertEquals("138-1234-5678", Ui.text(detail, R.id.productDetail_phone));
		// The experience projects are shown one per line.
		assertEquals("骑行\n划船", Ui.text(detail, R.id.productDetail_experienceProjects));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.productDetail_paly).getVisibility());
		assertTrue(detail.findViewById(R.id.productDetail_order).isEnabled());
		assertEquals("马上预定", Ui.text(detail, R.id.productDetail_order));

		ListView posts = (ListView) detail.findViewById(R.id.productDetail_sharePosts);
		assertEquals(1, posts.getAdapter().getCount());
		assertEquals("很好玩", ((TextView) Ui.row(posts, 0).findViewById(R.id.sharepostItem_content)).getText().toString());
		ListView relatedList = (ListView) detail.findViewById(R.id.productDetail_relatedProducts);
		List<Long> relatedIds = new ArrayList<Long>();
		for (int i = 0; i < relatedList.getAdapter().getCount(); i++) {
			relatedIds.add(((ProductInfo2) relatedList.getAdapter().getItem(i)).getId());
		}
		assertTrue(relatedIds.contains(related));
		// The related list includes the other nearby product but never the product being shown.
		assertFalse(relatedIds.contains(id));
	}

	@Test
	public void productWithoutPhotosOrStockShowsItsDetailWithOrderingOff() throws Exception {
		logIn(newPhone());
		// With no photos and zero inventory the detail still loads, but ordering is disabled and
		// the button label says there is no stock.
		ProductDetailActivity detail = open(release("无库存", 7, 30.25, 120.15, 0, new ArrayList<String>()));
		assertEquals("西湖·无库存", Ui.text(detail, R.id.productDetail_title));
		assertEquals("138-1234-5678", Ui.text(detail, R.id.productDetail_phone));
		assertFalse(detail.findViewById(R.id.productDetail_order).isEnabled());
		assertEquals("暂无库存", Ui.text(detail, R.id.productDetail_order));
	}

	@Test
	public void favouriteFlipsWhenTheServerAgreesAndStaysWhenItRefuses() throws Exception {
		logIn(newPhone());
		long id = productWithPhotos("收藏详情", 5);
		ProductDetailActivity detail = open(id);
		View collect = detail.findViewById(R.id.productDetail_collect);
		assertFalse(collect.isSelected());
		// Favourite is selected only after the service agrees, and the collect list then names the
		// product. A second click clears it.
		collect.performClick();
		Ui.waitFor(() -> collect.isSelected());
		assertTrue(service.getCollectList(app, params("page", 1)).getData().contains("收藏详情"));
		collect.performClick();
		Ui.waitFor(() -> !collect.isSelected());

		// After logout the service refuses. The click leads to LoginActivity and the favourite
		// keeps its unselected state.
		service.logout(app, null);
		collect.performClick();
		Intent login = Ui.waitFor(() -> shadowOf(detail).getNextStartedActivity());
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertFalse(collect.isSelected());
	}

	@Test
	public void callingTheOwnerReportsTheCallAndOpensTheDialer() throws Exception {
		logIn(newPhone());
		// With a single photo the indicator reads 1/1 and the pager still shows a page.
		ProductDetailActivity detail = open(release("拨号", 7, 30.25, 120.15, 5, Arrays.asList(upload())));
		assertEquals("1/1", Ui.text(detail, R.id.productDetail_pageIndicator));
		assertNotNull(Ui.shownPage((ViewPager) detail.findViewById(R.id.productDetail_viewPager)));
		detail.findViewById(R.id.productDetail_phone).performClick();
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13812345678", dial.getDataString());
		// Besides opening the dialer, the click reports the call to the service. Its success is
		// seen only as a message logged under qwbTag.
		Ui.waitFor(() -> ShadowLog.getLogsForTag("qwbTag").stream().anyMatch(l -> "拨号上传成功".equals(l.msg)));
	}

	@Test
	public void sharingShowsTheShareServicesAnswer() throws Exception {
		logIn(newPhone());
		ProductDetailActivity detail = open(productWithPhotos("分享", 5));
		View shareLayout = detail.findViewById(R.id.productDetail_shareLayout);
		// Choosing a share target hides the share panel. The result arrives as a toast with the
		// share-failed prefix followed by an error code.
		detail.findViewById(R.id.productDetail_share).performClick();
		assertEquals(View.VISIBLE, shareLayout.getVisibility());
		detail.findViewById(R.id.productDetail_share_weinxin).performClick();
		assertEquals(View.GONE, shareLayout.getVisibility());
		Ui.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
				&& ShadowToast.getTextOfLatestToast().toString().startsWith("分享失败 : error code : "));
	}

	@Test
	public void photosOpenFullScreenOnZoomablePages() throws Exception {
		logIn(newPhone());
		ProductDetailActivity detail = open(productWithPhotos("看大图", 5));
		ViewPager pager = (ViewPager) detail.findViewById(R.id.productDetail_viewPager);
		// Tapping a pager photo opens ImgShowActivity with the list of all photo URLs, two here.
		pager.getChildAt(0).findViewById(R.id.viewPager_item_img).performClick();
		Intent show = shadowOf(detail).getNextStartedActivity();
		assertEquals(ImgShowActivity.class.getName(), show.getComponent().getClassName());
		assertEquals(2, ((List<?>) show.getSerializableExtra("urls")).size());

		ImgShowActivity photos = Robolectric.buildActivity(ImgShowActivity.class, show).setup().get();
		ViewPager pages = (ViewPager) photos.findViewById(R.id.imgShow_viewPager);
		assertEquals("1/2", Ui.text(photos, R.id.imgShow_pageIndicator));
		// setCurrentItem with smoothScroll false moves at once, so the indicator reads 2/2 without
		// waiting.
		pages.setCurrentItem(1, false);
		assertEquals("2/2", Ui.text(photos, R.id.imgShow_pageIndicator));
		shadowOf(Looper.getMainLooper()).idle();
		PhotoView page = (PhotoView) pages.getChildAt(0);
		Ui.waitFor(() -> page.getDrawable() != null);
		// The matrix is copied so the comparison is against a snapshot, not the object the view
		// keeps using.
		Matrix before = new Matrix(page.getImageMatrix());
		long t = SystemClock.uptimeMillis();
		// Two down/up pairs 100 ms apart at one point form a double tap, which must change the
		// image matrix.
		for (long at : new long[] { t, t + 100 }) {
			page.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 100, 100, 0));
			page.dispatchTouchEvent(MotionEvent.obtain(at, at + 30, MotionEvent.ACTION_UP, 100, 100, 0));
		}
		assertNotEquals(before, page.getImageMatrix());
	}

	@Test
	public void richDetailPageShowsTheProductsPage() throws Exception {
		logIn(newPhone());
		ProductDetailActivity detail = open(productWithPhotos("图文", 5));
		// The rich-detail button passes a url ending in .html, and ProductImgDetailActivity loads
		// exactly that URL into its WebView.
		detail.findViewById(R.id.productDetail_paly).performClick();
		Intent page = shadowOf(detail).getNextStartedActivity();
		String url = page.getStringExtra("url");
		assertTrue(url.endsWith(".html"));
		ProductImgDetailActivity web = Robolectric.buildActivity(ProductImgDetailActivity.class, page).setup().get();
		assertEquals(url, shadowOf((WebView) web.findViewById(R.id.productDetailImg_webView)).getLastLoadedUrl());
	}

	@Test
	public void postRowsPraiseAndOpenTheirPhotosAndTheFeed() throws Exception {
		logIn(newPhone());
		long id = productWithPhotos("动态详情", 5);
		service.addDynamic(app, params("title", "我", "content", "一张图", "photos", Arrays.asList(upload())), id);
		ProductDetailActivity detail = open(id);
		View post = Ui.row((ListView) detail.findViewById(R.id.productDetail_sharePosts), 0);
		TextView count = (TextView) post.findViewById(R.id.sharepostItem_count);
		ImageView praise = (ImageView) post.findViewById(R.id.sharepostItem_praise);
		// Praise toggles the count between 0 and 1 only when the service replies, and the icon is
		// created from praise_on while praised.
		assertEquals("0", count.getText().toString());
		praise.performClick();
		Ui.waitFor(() -> "1".equals(count.getText().toString()));
		assertEquals(R.drawable.praise_on, shadowOf(praise.getDrawable()).getCreatedFromResId());
		praise.performClick();
		Ui.waitFor(() -> "0".equals(count.getText().toString()));

		// A post's single image opens ImgShowActivity. The more-posts link opens DynamicActivity
		// with the product id and name.
		post.findViewById(R.id.sharepostItem_oneImg).performClick();
		assertEquals(ImgShowActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		detail.findViewById(R.id.productDetail_moreDynamic).performClick();
		Intent feed = shadowOf(detail).getNextStartedActivity();
		assertEquals(DynamicActivity.class.getName(), feed.getComponent().getClassName());
		assertEquals(id, feed.getLongExtra("productId", 0));
		assertEquals("动态详情", feed.getStringExtra("productName"));

		// After logout a praise click leads to LoginActivity and the count stays 0.
		service.logout(app, null);
		praise.performClick();
		Intent login = Ui.waitFor(() -> shadowOf(detail).getNextStartedActivity());
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("0", count.getText().toString());
	}

	@Test
	public void relatedProductOrderButtonAndMapOpenTheirScreens() throws Exception {
		logIn(newPhone());
		long id = productWithPhotos("导航详情", 5);
		long related = release("导航相关", 7, 31, 121);
		ProductDetailActivity detail = open(id);
		ListView relatedList = (ListView) detail.findViewById(R.id.productDetail_relatedProducts);
		// Finds the related product's row by its id, since the list order is not fixed.
		int pos = 0;
		while (((ProductInfo2) relatedList.getAdapter().getItem(pos)).getId() != related) {
			pos++;
		}
		// Clicking that row opens the related product's detail by its id.
		relatedList.performItemClick(Ui.row(relatedList, pos), pos, pos);
		assertEquals(related, shadowOf(detail).getNextStartedActivity().getLongExtra("productId", 0));

		// The order button passes the product id and a price of 99.5 to OrderActivity.
		detail.findViewById(R.id.productDetail_order).performClick();
		Intent order = shadowOf(detail).getNextStartedActivity();
		assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals(id, order.getLongExtra("productId", 0));
		assertEquals(99.5, order.getDoubleExtra("price", 0), 0);

		// A tap on the small map, followed by a second of idling for delayed click handling, opens
		// NavigationMapActivity. It carries the product's exact lat and lon and its name and area.
		View map = detail.findViewById(R.id.productDetail_bmapView);
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent navigate = shadowOf(detail).getNextStartedActivity();
		assertEquals(NavigationMapActivity.class.getName(), navigate.getComponent().getClassName());
		assertEquals(30.25, navigate.getDoubleExtra("lat", 0), 1e-9);
		assertEquals(120.15, navigate.getDoubleExtra("lon", 0), 1e-9);
		assertEquals("导航详情", navigate.getStringExtra("name"));
		assertEquals("西湖", navigate.getStringExtra("area"));
	}

	@Test
	public void draftPreviewComesFromTheLocalCacheWithOrderingAndCallingOff() throws Exception {
		// A draft is built locally with two file paths as photos and never published.
		ProductDetailInfo draft = new ProductDetailInfo();
		draft.setName("草稿");
		draft.setArea("滨江");
		draft.setSubhead("还没发布");
		draft.setTelephone("13812345678");
		draft.setInventory(9);
		draft.setPhotos(new ArrayList<String>(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg")));
		DBCache cache = new DBCache(app);
		cache.putProductInfo(draft);
		// The id is read back from the first cached entry, so this relies on the cache holding
		// only this draft.
		long draftId = cache.getProductInfo().get(0).getId();
		// The unRelease extra makes the screen read the draft from DBCache. Ordering, calling and
		// the more-posts link are disabled, so a phone click starts nothing.
		Intent intent = new Intent(app, ProductDetailActivity.class).putExtra("productId", draftId).putExtra("unRelease", true);
		ProductDetailActivity detail = open(ProductDetailActivity.class, intent);
		assertEquals("滨江·草稿", Ui.text(detail, R.id.productDetail_title));
		assertFalse(detail.findViewById(R.id.productDetail_order).isEnabled());
		assertFalse(detail.findViewById(R.id.productDetail_phone).isEnabled());
		assertFalse(detail.findViewById(R.id.productDetail_moreDynamic).isEnabled());
		detail.findViewById(R.id.productDetail_phone).performClick();
		assertEquals(null, shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void secondVariantShowsTheSameProduct() throws Exception {
		logIn(newPhone());
		// Zero inventory again turns ordering off, and favourites work on this variant too.
		long id = productWithPhotos("第二版", 0);
		ProductDetail2Activity detail = open(ProductDetail2Activity.class,
				new Intent(app, ProductDetail2Activity.class).putExtra("productId", id));
		assertEquals("西湖·第二版", Ui.text(detail, R.id.productDetail_title));
		assertEquals("1/2", Ui.text(detail, R.id.productDetail_pageIndicator));
		assertFalse(detail.findViewById(R.id.productDetail_order).isEnabled());
		detail.findViewById(R.id.productDetail_collect).performClick();
		Ui.waitFor(() -> detail.findViewById(R.id.productDetail_collect).isSelected());
		// A product released without the inventory and photo arguments loads without photos and
		// can still be ordered.
		ProductDetail2Activity withoutPhotos = open(ProductDetail2Activity.class,
				new Intent(app, ProductDetail2Activity.class).putExtra("productId", release("无图第二版", 7, 30.25, 120.15)));
		assertEquals("马上预定", Ui.text(withoutPhotos, R.id.productDetail_order));
	}
}
