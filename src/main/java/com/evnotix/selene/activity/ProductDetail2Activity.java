/*
 * Shows one product's detail page: a photo pager, a text summary, a map marker, share posts and
 * related products, plus actions to book, favourite, call, share and open more pages. onCreate
 * binds the views, then setData either fills the page from the local DBCache (when the "unRelease"
 * extra is true, with actions disabled) or starts the getProductDetail task. When that task
 * succeeds, setDetail fills the page and configures the share SDK. Background work runs through
 * executeAsyncTask: onAsyncTaskInBackground picks a service call by task name, and onAsyncTaskEnd
 * applies the result by tag. The MapView receives each activity lifecycle callback.
 */
package com.evnotix.selene.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.evnotix.selene.Contents;
import com.evnotix.selene.QwbApplication;
import com.evnotix.selene.R;
import com.evnotix.selene.adapter.MyViewPagerAdapter;
import com.evnotix.selene.adapter.RelatedListAdapter;
import com.evnotix.selene.adapter.SharePost2Adapter;
import com.evnotix.selene.db.DBCache;
import com.evnotix.selene.model.ExtJsonForm;
import com.evnotix.selene.model.ProductDetailResponseInfo;
import com.evnotix.selene.model.ProductDetailInfo;
import com.evnotix.selene.model.ProductInfo2;
import com.evnotix.selene.utils.FontUtil;
import com.evnotix.selene.utils.ScreenUtils;
import com.evnotix.selene.utils.StringUtils;
import com.evnotix.selene.volley.BitmapCache;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProductDetail2Activity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Task names passed to executeAsyncTask; onAsyncTaskInBackground matches them as taskName and
	 * onAsyncTaskEnd matches them as tag, so one string picks both the request and how its result
	 * is applied.
	 */
	private static final String GETPRODUCTDETAIL = "getProductDetail";

	private static final String ADDCOLLECT = "addCollect";

	private static final String CANCELCOLLECT = "cancelCollect";

	private static final String TEL = "tel";

	private View backImg, shareImg, collectImg, shareLayout, shareQq,
			shareWeixin, shareSina, shareWeixinq;

	private TextView orderView;

	private ViewPager myViewPager;

	private TextView pageIndicator, priceView, priceTextView, subTitleView,
			titleView, nameView, sloganView, addressView, phoneView,
			experienceProjectsView, tipsView, moreDynamic;

	private ImageView ownerAvatar;

	private ListView sharePostsView;

	private ListView relatedProductsView;
	private long productId;

	/**
	 * Mirrors the selected state of collectImg. It is set from the product in setProductDetail and
	 * flipped only when an add or cancel request succeeds, and it decides which of those two
	 * requests a tap on the collect button sends.
	 */
	private boolean isCollect = false;

	/**
	 * Pages for the photo pager, rebuilt by setViewPagerDetail; its size is the photo count that
	 * the page indicator divides by.
	 */
	private List<View> myViewList = new ArrayList<View>();

	private RelatedListAdapter relatedAdapter;// 相关产品适配器
	private SharePost2Adapter sharePostAdapter;// 分享帖子适配器

	/**
	 * Volley queue behind imageLoader, which loads the http photos in the pager into a
	 * BitmapCache.
	 */
	RequestQueue mQueue;
	private ImageLoader imageLoader;
	/**
	 * Set only by a successful getProductDetail response. It stays null on the unRelease path, so
	 * the click handlers that check it do nothing there.
	 */
	private ProductDetailResponseInfo productDetailInfo;

	private View palyView;

	private MapView mapView;
	private AMap aMap;

	/**
	 * Initial share values. setProductDetail replaces the title and description, and the image
	 * only when the product has photos, before initShar copies them into each platform's content.
	 */
	String shareDesc = "分享测试赛";
	String shareImage = "http://ww.test";
	String shareLink = "http://203.0.113.10:8080/selene-app/share.html?productId=";
	String shareTitle = "测试标题";
	/**
	 * Share SDK controller. initShar gives it content for each platform, and onClick posts through
	 * it with mShareListener.
	 */
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	/**
	 * Registers the QQ and QZone handlers and gives each its own content built from the current
	 * share fields; it must run after those fields are set.
	 */
	private void addQQShare(UMSocialService mController) {
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this,
				Contents.QQ_APP_ID, Contents.QQ_APP_KEY);
		qqSsoHandler.addToSocialSDK();
		// 设置QQ分享内容
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(shareDesc);
		qqShareContent.setTitle(shareTitle);

		qqShareContent.setShareImage(new UMImage(this, shareImage));
		// The product id is appended to the share link, so product 42 shares a link ending in
		// "42"; the same form is used for every platform.
		qqShareContent.setTargetUrl(shareLink + productId);
		mController.setShareMedia(qqShareContent);

		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this,
				Contents.QQ_APP_ID, Contents.QQ_APP_KEY);
		qZoneSsoHandler.addToSocialSDK();
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(shareDesc);
		qzone.setTargetUrl(shareLink + productId);
		qzone.setTitle(shareTitle);
		qzone.setShareImage(new UMImage(this, shareImage));
		mController.setShareMedia(qzone);

	}

	/**
	 * Registers two WeChat handlers with the same app id and secret: one for chat content and one,
	 * flagged for the circle, for circle content. Both share one UMImage.
	 */
	private void addWeixinShare(UMSocialService mController) {
		// 微信分享内容设置
		String appId = Contents.WEIXIN_APP_ID;
		String appSecret = Contents.WEIXIN_APP_SECRET;
		UMWXHandler wxHandler = new UMWXHandler(this, appId, appSecret);
		wxHandler.addToSocialSDK();

		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(shareDesc);
		weixinContent.setTitle(shareTitle);
		weixinContent.setTargetUrl(shareLink + productId);
		UMImage image = new UMImage(this, shareImage);
		weixinContent.setShareImage(image);
		mController.setShareMedia(weixinContent);

		// 朋友圈
		UMWXHandler circleHandler = new UMWXHandler(this, appId, appSecret);
		// Without the circle flag, this second handler would register as a plain chat target and
		// the circle share would have no handler of its own.
		circleHandler.setToCircle(true);
		circleHandler.addToSocialSDK();
		// 设置朋友圈分享内容
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(shareDesc);
		circleMedia.setTitle(shareTitle);
		circleMedia.setShareImage(image);
		circleMedia.setTargetUrl(shareLink + productId);
		mController.setShareMedia(circleMedia);
	}

	/**
	 * Sets default text and image on the controller, then the content for each platform, WeChat
	 * first and QQ second. setDetail calls it only after setProductDetail has filled the share
	 * fields.
	 */
	private void initShar() {
		// 设置分享内容
		mController.setShareContent(shareDesc);
		// 设置分享图片, 参数2为图片的url地址
		mController.setShareMedia(new UMImage(this, shareImage));
		addWeixinShare(mController);
		addQQShare(mController);

	}

	private void initView() {
		// A missing extra gives id 0, which every request and share link then uses.
		productId = getIntent().getLongExtra("productId", 0);
		backImg = findViewById(R.id.productDetail_back);
		shareImg = findViewById(R.id.productDetail_share);
		collectImg = findViewById(R.id.productDetail_collect);
		shareLayout = findViewById(R.id.productDetail_shareLayout);
		shareQq = findViewById(R.id.productDetail_share_qq);
		shareWeixin = findViewById(R.id.productDetail_share_weinxin);
		shareSina = findViewById(R.id.productDetail_share_sina);
		shareWeixinq = findViewById(R.id.productDetail_share_weixinq);
		orderView = (TextView) findViewById(R.id.productDetail_order);
		myViewPager = (ViewPager) findViewById(R.id.productDetail_viewPager);
		pageIndicator = (TextView) findViewById(R.id.productDetail_pageIndicator);
		priceView = (TextView) findViewById(R.id.productDetail_price);
		priceTextView = (TextView) findViewById(R.id.productDetail_priceText);
		subTitleView = (TextView) findViewById(R.id.productDetail_subTitle);
		titleView = (TextView) findViewById(R.id.productDetail_title);
		ownerAvatar = (ImageView) findViewById(R.id.productDetail_ownerAvatar);
		nameView = (TextView) findViewById(R.id.productDetail_name);
		sloganView = (TextView) findViewById(R.id.productDetail_slogan);
		palyView = findViewById(R.id.productDetail_paly);
		addressView = (TextView) findViewById(R.id.productDetail_address);
		phoneView = (TextView) findViewById(R.id.productDetail_phone);
		experienceProjectsView = (TextView) findViewById(R.id.productDetail_experienceProjects);
		tipsView = (TextView) findViewById(R.id.productDetail_tips);
		sharePostsView = (ListView) findViewById(R.id.productDetail_sharePosts);
		relatedProductsView = (ListView) findViewById(R.id.productDetail_relatedProducts);
		moreDynamic = (TextView) findViewById(R.id.productDetail_moreDynamic);
		// Stops the two embedded lists from taking focus away from the rest of the page.
		sharePostsView.setFocusable(false);
		relatedProductsView.setFocusable(false);
		FontUtil.toNumFont(this, priceView);
		FontUtil.toNumFont(this, pageIndicator);
		FontUtil.toNumFont(this, phoneView);
		FontUtil.toNumFont(this, priceTextView);
	}

	/**
	 * 初始化数据
	 */
	private void setData() {
		// An unreleased product is read only from DBCache and no request is sent. If the cache has
		// no entry, the page keeps its empty views, but the actions below are still disabled.
		if (getIntent().getBooleanExtra("unRelease", false)) {
			DBCache cache = new DBCache(this);
			ProductDetailInfo product = cache.getProductDetail(productId);
			if (product != null) {

				// The pager is built only when there is at least one photo, because the indicator
				// divides by the photo count.
				if (product.getPhotos() != null && product.getPhotos().size() > 0) {
					setViewPager(product.getPhotos());
				}
				setProductDetail(product);
			}
			// Booking, calling, more posts and the share panel are turned off here. These calls
			// come after setProductDetail, so they override the enabled state it may have set from
			// inventory or telephone.
			orderView.setText("暂无库存");
			orderView.setEnabled(false);
			orderView.setBackgroundColor(getResources().getColor(R.color.gray));
			phoneView.setEnabled(false);
			moreDynamic.setEnabled(false);
			shareLayout.setEnabled(false);
		} else {
			// The page stays empty until onAsyncTaskEnd receives the response and calls setDetail.
			executeAsyncTask(GETPRODUCTDETAIL);
		}
	}

	/**
	 * 设置详情数据
	 */
	private void setDetail() {
		// Fills the page from the network response. The sub-lists get adapters only when they have
		// items, so an empty or missing list leaves its ListView without an adapter.
		if (productDetailInfo != null) {
			if (productDetailInfo.getProduct() != null) {
				if (productDetailInfo.getProduct().getPhotos() != null
						&& productDetailInfo.getProduct().getPhotos().size() > 0) {
					setViewPager(productDetailInfo.getProduct().getPhotos());

				}
				setProductDetail(productDetailInfo.getProduct());
			}
			if (productDetailInfo.getSharePosts() != null
					&& productDetailInfo.getSharePosts().size() > 0) {
				sharePostAdapter = new SharePost2Adapter(this,
						productDetailInfo.getSharePosts(), productId);
				sharePostsView.setAdapter(sharePostAdapter);
				// Image loading is paused while the share-post list scrolls or flings, and resumes
				// when it stops.
				sharePostsView
						.setOnScrollListener(new PauseOnScrollListener(
								QwbApplication.getInstance().mImageLoader,
								true, true));
			}
			if (productDetailInfo.getRelatedProducts() != null
					&& productDetailInfo.getRelatedProducts().size() > 0) {
				relatedAdapter = new RelatedListAdapter(
						getApplicationContext(),
						productDetailInfo.getRelatedProducts(),
						ScreenUtils.getScreenWidth(this));
				relatedProductsView.setAdapter(relatedAdapter);

			}
			// Runs last, so the share content uses the title, description and image that
			// setProductDetail just set.
			initShar();
		}
	}

	/**
	 * Called after setData in onCreate; the map listener needs the aMap taken in onCreate.
	 */
	private void setListener() {
		backImg.setOnClickListener(this);
		shareImg.setOnClickListener(this);
		collectImg.setOnClickListener(this);
		myViewPager.setOnClickListener(this);
		phoneView.setOnClickListener(this);
		moreDynamic.setOnClickListener(this);
		orderView.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		shareQq.setOnClickListener(this);
		shareWeixin.setOnClickListener(this);
		shareSina.setOnClickListener(this);
		shareWeixinq.setOnClickListener(this);
		palyView.setOnClickListener(this);
		mapView.setOnClickListener(this);

		aMap.setOnMapClickListener(new AMap.OnMapClickListener() {

			@Override
			public void onMapClick(LatLng arg0) {
				// Before the detail response arrives, or on the unRelease path, map taps are
				// ignored.
				if (productDetailInfo == null || productDetailInfo.getProduct() == null) {
					return;
				}
				Intent intent=new Intent(getApplicationContext(), NavigationMapActivity.class);
				intent.putExtra("lon",productDetailInfo.getProduct().getLon());
				intent.putExtra("lat",productDetailInfo.getProduct().getLat());
				intent.putExtra("name",productDetailInfo.getProduct().getName());
				intent.putExtra("area",productDetailInfo.getProduct().getArea());
				startActivity(intent);
				
			}
		});

		relatedProductsView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> list, View view,
							int position, long id) {
						// Opens a new instance of this same page for the tapped related product,
						// using that product's id.
						ProductInfo2 info = (ProductInfo2) list.getAdapter()
								.getItem(position);
						Intent intent = new Intent(ProductDetail2Activity.this,
								ProductDetail2Activity.class);
						intent.putExtra("productId", info.getId());
						startActivity(intent);
					}

				});
	}

	/**
	 * Places one marker at the product's latitude and longitude and animates the camera there over
	 * 500 ms at zoom 11.5. Each call adds another marker.
	 */
	private void setMapView(ProductDetailInfo info) {
		double j = info.getLat();
		double w = info.getLon();
		LatLng latlng = new LatLng(j, w);

		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position(latlng);
		markerOptions.icon(BitmapDescriptorFactory
				.fromResource(R.drawable.address));

		aMap.addMarker(markerOptions);
		CameraUpdate mCameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(
				info.getLat(), info.getLon()), 11.5f);
		aMap.animateCamera(mCameraUpdate, 500, null);
	}

	/**
	 * 管理产品详情信息
	 */
	private void setProductDetail(ProductDetailInfo info) {
		// These share fields must be set before initShar runs, because initShar copies them
		// into each platform's content. Only the share image needs a photo.
		if (info.getPhotos() != null && info.getPhotos().size() > 0) {
			shareImage = info.getPhotos().get(0);
		}
		shareTitle = info.getArea() + "·" + info.getName();
		shareDesc = info.getSubhead();
		// Brings the collect button in line with the server's favourite flag.
		isCollect = info.isCollected();
		collectImg.setSelected(isCollect);
		// The price is truncated to whole units, so 99.9 shows as "99".
		priceView.setText((int) info.getPrice() + "");
		titleView.setText(info.getArea() + "·" + info.getName());
		subTitleView.setText(info.getSubhead());
		QwbApplication.getInstance().displayImage(info.getOwnerAvatar(),
				ownerAvatar);
		nameView.setText(info.getOwnerName());
		addressView.setText(info.getAddress());
		// A blank telephone shows the "none" text and disables the view, so onClick never dials an
		// empty number.
		if (!StringUtils.isEmpty(info.getTelephone())) {
			phoneView.setText(StringUtils.toMobileFrom(info.getTelephone()));
			phoneView.setEnabled(true);
		} else {
			phoneView.setText("暂无");
			phoneView.setEnabled(false);
		}
		setMapView(info);

		// Both HTML break forms become newlines, so "a<br>b<br/>c" shows as three lines. Empty
		// text leaves the layout's default in place.
		if (!StringUtils.isEmpty(info.getExperienceProjects()))
			experienceProjectsView.setText(info.getExperienceProjects()
					.replace("<br>", "\n").replace("<br/>", "\n"));
		if (!StringUtils.isEmpty(info.getTips())) {
			tipsView.setText(info.getTips().replace("<br>", "\n")
					.replace("<br/>", "\n"));
		}

		// The extra-page link is shown only when the product has a page URL, which the paly click
		// then opens.
		if (StringUtils.isEmpty(info.getPageUrl())) {
			palyView.setVisibility(View.GONE);
		} else {
			palyView.setVisibility(View.VISIBLE);
		}
		// Zero or negative inventory disables booking. For example, inventory 0 shows the gray
		// no-stock state, and inventory 1 enables the button.
		if (info.getInventory() < 1) {
			orderView.setText("暂无库存");
			orderView.setEnabled(false);
			orderView.setBackgroundColor(getResources().getColor(
					R.color.gray));
		} else {
			orderView.setEnabled(true);
			orderView.setText("马上预定");
			orderView.setBackgroundColor(getResources().getColor(
					R.color.button_bg));
		}
	}

	/**
	 * 设置横向滚动的图片
	 */

	private void setViewPager(List<String> positions) {
		// Callers pass only non-empty lists, so myViewList.size() is never zero in the indicator
		// below.
		myViewPager.setVisibility(View.VISIBLE);
		setViewPagerDetail(positions);
		MyViewPagerAdapter myAdapter = new MyViewPagerAdapter(myViewList);
		myViewPager.setAdapter(myAdapter);
		myViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				int size = myViewList.size();
				// The modulo maps any pager position to a photo number from 1 to size. With 3
				// photos, position 31 gives 31 % 3 + 1 = 2, shown as "2/3".
				pageIndicator.setText((position % size + 1) + "/" + size);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// Starts at size × 10 (30 for 3 photos), a multiple of the size, so the indicator maps it
		// to photo 1.
		myViewPager.setCurrentItem(myViewList.size() * 10);

	}

	/**
	 * 管理所要显示的图片
	 */
	@SuppressLint("InflateParams")
	private void setViewPagerDetail(List<String> positions) {
		// Cleared first, so loading a second response replaces the pages instead of adding to
		// them.
		myViewList.clear();
		// One page for each photo.
		if (0 < positions.size()) {
			for (int i = 0; i < positions.size(); i++) {
				View view = LayoutInflater.from(this).inflate(
						R.layout.viewpager_item, null);
				ImageView img = (ImageView) view
						.findViewById(R.id.viewPager_item_img);
				img.setOnClickListener(this);
				String url = positions.get(i);
				// Remote URLs go through Volley with default and failure images; anything else is
				// treated as a local path and shown through the application loader as a file URI.
				if (url.startsWith("http")) {
					ImageLoader.ImageListener listener = ImageLoader.getImageListener(img,
							R.drawable.default_picture,
							R.drawable.default_picture_fail);
					imageLoader.get(url, listener);
				} else {
					QwbApplication.getInstance().displayImage("file://" + url,
							img);
				}
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				myViewList.add(view);
			}
		}
	}

	/**
	 * Reports the outcome of postShare: code 200 shows success, and any other code is shown in the
	 * failure toast.
	 */
	SocializeListeners.SnsPostListener mShareListener = new SocializeListeners.SnsPostListener() {
		@Override
		public void onStart() {

		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int eCode,
				SocializeEntity entity) {
			if (eCode == 200) {
				Toast.makeText(ProductDetail2Activity.this, "分享成功", Toast.LENGTH_SHORT)
						.show();
			} else {
				String eMsg = "";
				eMsg = "分享失败 : error code : " + eCode;
				Toast.makeText(ProductDetail2Activity.this, eMsg,
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * ACTION_DIAL only opens the dialer with the number filled in; the user still places the call.
	 */
	private void takePhone(String phone) {

		// 封装一个拨打电话的intent，并且将电话号码包装成一个Uri对象传入
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(String.format(
				"tel:%s", phone)));
		startActivity(intent);

	}

	@Override
	public void onAsyncTaskEnd(String taskName, String tag,
			Object[] taskParams, Object taskResult) {
		// The loading indicator is hidden for every task before the result is read. The result is
		// cast to ExtJsonForm whatever the task.
		super.onAsyncTaskEnd(taskName, tag, taskParams, taskResult);
		showLoading(false);
		final ExtJsonForm form = (ExtJsonForm) taskResult;
		// A failed form changes nothing, so a failed favourite request leaves isCollect and the
		// button as they were.
		if (form.isSuccess()) {
			if (GETPRODUCTDETAIL.equals(tag)) {
				Gson gson = new Gson();
				// The "data" part of the response is re-serialized and mapped onto
				// ProductDetailResponseInfo.
				productDetailInfo = gson.fromJson(
						form.getData().toString(),
						ProductDetailResponseInfo.class);
				setDetail();
			} else if (ADDCOLLECT.equals(tag)) {
				// Only a successful response flips the favourite state, so the button never shows
				// a state the server did not confirm.
				isCollect = true;
				collectImg.setSelected(isCollect);
			} else if (CANCELCOLLECT.equals(tag)) {
				isCollect = false;
				collectImg.setSelected(isCollect);
			} else if (TEL.equals(tag)) {
				Log.i("qwbTag", "拨号上传成功");
			}
		}
	}

	/**
	 * Runs off the UI thread. Each task name maps to one service call for the current productId,
	 * and unknown names go to the base class.
	 */
	@Override
	public Object onAsyncTaskInBackground(String taskName, Object[] taskParams)
			throws Exception {
		Object results = null;
		if (GETPRODUCTDETAIL.equals(taskName)) {
			results = interfaceService.getProductDetail(
					getApplicationContext(), null, productId);
		} else if (ADDCOLLECT.equals(taskName)) {
			results = interfaceService.addCollect(getApplicationContext(),
					null, productId);
		} else if (CANCELCOLLECT.equals(taskName)) {
			results = interfaceService.deleteCollect(getApplicationContext(),
					null, productId);
		} else if (TEL.equals(taskName)) {
			// Reads the telephone from productDetailInfo, so this task is only started from the
			// phone click, after the response has loaded and the number is non-empty.
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("productId", productId);
			params.put("telephone", productDetailInfo.getProduct()
					.getTelephone());
			results = interfaceService.telPost(getApplicationContext(), params);
		} else {
			results = super.onAsyncTaskInBackground(taskName, taskParams);
		}
		return results;
	}

	/**
	 * Shows loading before the base class starts the task. onAsyncTaskEnd hides it again.
	 */
	@Override
	public void onAsyncTaskStart(String taskName, Object[] taskParams) {
		showLoading(true);
		super.onAsyncTaskStart(taskName, taskParams);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Set on every pager image in setViewPagerDetail; opens the full photo list in the image
		// viewer.
		case R.id.viewPager_item_img: {
			if (productDetailInfo != null) {
				Intent intent = new Intent(this, ImgShowActivity.class);
				intent.putExtra("urls",
						(Serializable) productDetailInfo.getProduct()
								.getPhotos());
				startActivity(intent);
			}
			break;
		}
		// Passes the id, first photo, name, subhead and price to the order page. The photo is
		// added only when at least one exists.
		case R.id.productDetail_order: {
			if (productDetailInfo != null) {
				Intent intent = new Intent(this, OrderActivity.class);
				intent.putExtra("productId", productId);
				if (productDetailInfo.getProduct() != null
						&& productDetailInfo.getProduct().getPhotos() != null
						&& productDetailInfo.getProduct().getPhotos().size() > 0)
					intent.putExtra("productImg", productDetailInfo.getProduct()
							.getPhotos().get(0));
				intent.putExtra("productTitle", productDetailInfo.getProduct()
						.getName());
				intent.putExtra("productSubTitle", productDetailInfo
						.getProduct().getSubhead());
				intent.putExtra("price", productDetailInfo.getProduct()
						.getPrice());
				startActivity(intent);
			}
			break;
		}
		// The current isCollect decides the request, so a tap toggles the favourite state once the
		// server confirms it.
		case R.id.productDetail_collect: {
			if (isCollect) {
				executeAsyncTask(CANCELCOLLECT);
			} else {
				executeAsyncTask(ADDCOLLECT);
			}
			break;
		}
		// Opens the share panel; tapping the panel's background or any platform button hides it
		// again.
		case R.id.productDetail_share: {
			shareLayout.setVisibility(View.VISIBLE);
			break;
		}
		case R.id.productDetail_paly: {
			if (productDetailInfo != null && productDetailInfo.getProduct() != null) {
				Intent intent = new Intent(this, ProductImgDetailActivity.class);
				intent.putExtra("url", productDetailInfo.getProduct()
						.getPageUrl());
				startActivity(intent);
			}
			break;
		}
		// Opens the navigation page with no extras, unlike the map-click listener, which passes
		// the coordinates, name and area.
		case R.id.productDetail_bmapView: {
			Intent intent = new Intent(this, NavigationMapActivity.class);
			startActivity(intent);
			 break;
		}
		// Reports the call through the TEL task and opens the dialer at the same time; the dialer
		// does not wait for the report.
		case R.id.productDetail_phone: {
			if (productDetailInfo != null) {
				if (!StringUtils.isEmpty(productDetailInfo.getProduct()
						.getTelephone())) {
					executeAsyncTask(TEL);
					takePhone(productDetailInfo.getProduct().getTelephone());
				}
			}
			break;
		}
		case R.id.productDetail_moreDynamic: {
			if (productDetailInfo != null) {
				Intent intent = new Intent(getApplicationContext(),
						DynamicActivity.class);
				intent.putExtra("productId", productId);
				if (productDetailInfo.getProduct() != null
						&& productDetailInfo.getProduct().getPhotos() != null
						&& productDetailInfo.getProduct().getPhotos().size() > 0) {
					intent.putExtra("productUrl", productDetailInfo.getProduct()
							.getPhotos().get(0));
				}
				intent.putExtra("productName", productDetailInfo.getProduct()
						.getName());
				startActivity(intent);
			}
			break;
		}

		case R.id.productDetail_back: {
			this.finish();
			break;
		}
		case R.id.productDetail_shareLayout: {
			shareLayout.setVisibility(View.GONE);
			break;
		}
		// Each platform button posts the content that initShar prepared and then hides the panel.
		// The result arrives in mShareListener.
		case R.id.productDetail_share_weinxin: {
			mController.postShare(this, SHARE_MEDIA.WEIXIN, mShareListener);
			shareLayout.setVisibility(View.GONE);
			break;
		}
		case R.id.productDetail_share_qq: {
			mController.postShare(this, SHARE_MEDIA.QQ, mShareListener);
			shareLayout.setVisibility(View.GONE);
			break;
		}
		case R.id.productDetail_share_sina: {
			mController.postShare(this, SHARE_MEDIA.SINA, mShareListener);
			shareLayout.setVisibility(View.GONE);
			break;
		}
		case R.id.productDetail_share_weixinq: {
			mController.postShare(this, SHARE_MEDIA.WEIXIN_CIRCLE,
					mShareListener);
			shareLayout.setVisibility(View.GONE);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Order matters: aMap must exist before setData can place the marker, imageLoader must exist
	 * before the pager loads photos, initView must read productId before setData sends requests,
	 * and setListener needs the views bound in initView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_detail2);
		mapView = (MapView) findViewById(R.id.productDetail_bmapView);
		aMap = mapView.getMap();
		// MapView needs its own onCreate with the saved state; the other lifecycle methods below
		// also pass their callbacks to it.
		mapView.onCreate(savedInstanceState);
		
		mQueue = Volley.newRequestQueue(this);
		imageLoader = new ImageLoader(mQueue, new BitmapCache());
		initView();
		setData();
		setListener();
		// The application's share flag stays true while this page exists and is cleared in
		// onDestroy.
		QwbApplication.getInstance().setShare(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * Destroys the MapView after the activity and clears the share flag set in onCreate.
	 */
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		mapView.onDestroy();
		QwbApplication.getInstance().setShare(false);
	}

}
