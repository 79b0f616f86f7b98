/*
 * Shows one product's detail screen: a photo pager, price and owner info, a map marker, share
 * posts, related products, and buttons to order, call, favourite and share. onCreate prepares the
 * map and image loader, then initView, setData and setListener run in that order. setData either
 * fills the screen from a locally cached draft, with actions disabled, or starts the
 * getProductDetail task. On success, onAsyncTaskEnd parses the response into productDetailInfo and
 * setDetail spreads it across the views and the Umeng share setup. productDetailInfo stays null
 * until that response arrives, and most click handlers check it before acting.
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

/**
 * Click listener for every clickable view; onClick picks the action by view id, and background
 * work goes through the base class's named async tasks.
 */
public class ProductDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView sloganView,experienceProjectsView,tipsView,phoneView;
	private TextView priceView, priceTextView,titleView,subTitleView,nameView,pageIndicator;
	private TextView orderView, moreDynamic;
	private ImageView ownerAvatar;
	private TextView addressView;
	private ListView sharePostsView, relatedProductsView;
	private ViewPager myViewPager;
	/**
	 * Read from the "productId" extra in initView; defaults to 0 when absent, and every server
	 * call, share link and child screen uses it.
	 */
	private long productId;
	private View backImg, shareImg, collectImg;
	private MapView mapView;
	private AMap aMap;
	private View palyView;
	private SharePost2Adapter sharePostAdapter;
	private RelatedListAdapter relatedAdapter;
	/**
	 * Server response for this product; null for drafts and until the detail task succeeds.
	 */
	private ProductDetailResponseInfo productDetailInfo;
	/**
	 * Favourite state; set from the loaded product and flipped only after a successful add or
	 * cancel response.
	 */
	private boolean isCollect = false;// 是否收藏
	/**
	 * Task names; the same strings are used to start tasks, choose the background call and
	 * dispatch the result.
	 */
	private static final String ADDCOLLECT = "addCollect",
			CANCELCOLLECT = "cancelCollect", GETPRODUCTDETAIL = "getProductDetail", TEL = "tel";
	/**
	 * Pages for the photo pager; refilled by setViewPagerDetail and also read by the page
	 * indicator to get the photo count.
	 */
	private List<View> myViewList = new ArrayList<View>(); // ViewPager的数据源
	/**
	 * Volley image loader for http photos, built in onCreate before initView and setData need it.
	 */
	private ImageLoader imageLoader;
	RequestQueue mQueue;
	private View shareLayout, shareQq, shareWeixin, shareSina, shareWeixinq;
	
	

	/**
	 * Looks up every view and must run before setData, which writes into these views and reads
	 * productId.
	 */
	private void initView() {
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

		// The two lists are made non-focusable so they do not take focus from the rest of the
		// screen.
		sharePostsView.setFocusable(false);
		relatedProductsView.setFocusable(false);

		// Price, page counter, phone and price label get the numeric font.
		FontUtil.toNumFont(this, priceView);
		FontUtil.toNumFont(this, pageIndicator);
		FontUtil.toNumFont(this, phoneView);
		FontUtil.toNumFont(this, priceTextView);
	}

	/**
	 * Chooses between a local draft preview and a server load, based on the "unRelease" extra.
	 */
	private void setData(){
		boolean unRelease = getIntent().getBooleanExtra("unRelease", false);
		if(unRelease){
			
			// Draft path: the product comes from the local DBCache by id; a null result leaves the
			// views empty but still disables the actions below.
			ProductDetailInfo product = new DBCache(this).getProductDetail(productId);
			
			if(product!=null){
				if(product.getPhotos()!=null&&product.getPhotos().size()>0){
					setViewPager(product.getPhotos());
				}
				setProductDetail(product);
			}
			// Drafts cannot be ordered, called, opened for more posts or shared, whatever the
			// cached inventory says; this overrides what setProductDetail just set.
			orderView.setText("暂无库存");
			orderView.setEnabled(false);
			orderView.setBackgroundColor(getResources().getColor(R.color.gray));
			
			phoneView.setEnabled(false);
			moreDynamic.setEnabled(false);
			shareLayout.setEnabled(false);
			
		}else{
			// Server path: the result comes back later through onAsyncTaskEnd.
			executeAsyncTask(GETPRODUCTDETAIL);
		}
	}

	/**
	 * Fills the screen from productDetailInfo; each section is skipped when its data is null or
	 * empty, so partial responses still render.
	 */
	private void setDetail() {
		if (productDetailInfo != null) {
			if (productDetailInfo.getProduct() != null) {
				if (productDetailInfo.getProduct().getPhotos() != null
						&& productDetailInfo.getProduct().getPhotos().size() > 0) {
					setViewPager(productDetailInfo.getProduct().getPhotos());
				}
				// Runs before initShar below because it sets the share title, text and image that
				// initShar reads.
				setProductDetail(productDetailInfo.getProduct());
			}
			if (productDetailInfo.getSharePosts() != null
					&& productDetailInfo.getSharePosts().size() > 0) {
				// The image loader's scroll listener pauses loading while the list is dragged or
				// flung.
				sharePostAdapter = new SharePost2Adapter(
						ProductDetailActivity.this, productDetailInfo.getSharePosts(),productId);
				sharePostsView.setAdapter(sharePostAdapter);
				// 图片懒加载
				sharePostsView.setOnScrollListener(new PauseOnScrollListener(
						QwbApplication.getInstance().mImageLoader, true, true));
			}
			if (productDetailInfo.getRelatedProducts() != null
					&& productDetailInfo.getRelatedProducts().size() > 0) {
				// Related items are sized from the screen width.
				relatedAdapter = new RelatedListAdapter(getApplicationContext(),
						productDetailInfo.getRelatedProducts(),
						ScreenUtils.getScreenWidth(ProductDetailActivity.this));
				relatedProductsView.setAdapter(relatedAdapter);
			}
			// Share content is only configured on the server path, so drafts never have it.
			initShar();
		}
	}

	/**
	 * Share defaults, replaced by setProductDetail; shareLink gets the product id appended for
	 * each platform's target URL.
	 */
	String shareDesc = "分享测试赛", shareImage = "http://ww.test",
			shareLink = "http://203.0.113.1:8080/selene-app/share.html?productId=",
			shareTitle = "测试标题";

	/**
	 * Needs mapView and aMap, which onCreate assigns before calling this.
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

		// A tap on the map opens navigation with the product's coordinates, name and area.
		aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
			
			@Override
			public void onMapClick(LatLng latLng) {
				// Nothing to navigate to before the detail loads, or in a draft preview.
				if (productDetailInfo == null || productDetailInfo.getProduct() == null) {
					return;
				}
				// Reached only once the detail has loaded with a product, so the getters below are
				// not called on null.
				Intent intent;
				intent = new Intent(ProductDetailActivity.this.getApplicationContext(), NavigationMapActivity.class);
				intent.putExtra("lon", productDetailInfo.getProduct().getLon());
				intent.putExtra("lat", productDetailInfo.getProduct().getLat());
				intent.putExtra("name", productDetailInfo.getProduct().getName());
				intent.putExtra("area", productDetailInfo.getProduct().getArea());
				startActivity(intent);
				
			}
		});
		
		
		
		// 相关产品监听
		relatedProductsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opens a new copy of this screen for the tapped related product, which then loads
				// its own detail.
				ProductInfo2 product = (ProductInfo2) parent.getAdapter()
						.getItem(position);
				Intent intent = new Intent(ProductDetailActivity.this,
						ProductDetailActivity.class);
				intent.putExtra("productId", product.getId());
				startActivity(intent);
			}
		});
	}

	/**
	 * 设置地图
	 */
	private void setMapView(ProductDetailInfo product) {
		
		// Adds a marker at the product's lat/lon and animates the camera to it at zoom 11.5 over
		// 500 ms; aMap must already be set.
		LatLng ll = new LatLng(product.getLat(), product.getLon());
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position(ll);
		markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.address));
		aMap.addMarker(markerOptions);
		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(product.getLat(), product.getLon()), 11.5f);
		aMap.animateCamera(cameraUpdate, 500, null);
	}

	/**
	 * Writes one product into the views, the share fields and the favourite state; shared by the
	 * draft and server paths.
	 */
	private void setProductDetail(ProductDetailInfo product) {

		// Only the share image needs a photo; without one it keeps its initial value.
		if (product.getPhotos() != null && product.getPhotos().size() > 0) {
			shareImage = product.getPhotos().get(0);
		}
		// Area and name joined by "·", the same text the title view shows.
		shareTitle = product.getArea() + "·" + product.getName();
		shareDesc = product.getSubhead();
		// The favourite icon's selected state follows the server's collected flag.
		isCollect = product.isCollected();
		collectImg.setSelected(isCollect);
		// The cast drops the fraction rather than rounding, so a price of 199.9 shows as "199".
		priceView.setText(((int) product.getPrice()) + "");
		titleView.setText(product.getArea() + "·" + product.getName());
		subTitleView.setText(product.getSubhead());
		QwbApplication.getInstance().displayImage(product.getOwnerAvatar(),
				ownerAvatar);
		nameView.setText(product.getOwnerName());
		addressView.setText(product.getAddress());
		// With a telephone the number is formatted and the view is clickable; without one a
		// placeholder is shown and taps are disabled.
		if (!StringUtils.isEmpty(product.getTelephone())) {
			phoneView.setText(StringUtils.toMobileFrom(product.getTelephone()));
			phoneView.setEnabled(true);
		} else {
			phoneView.setText("暂无");
			phoneView.setEnabled(false);
		}

		// 设置地图
		setMapView(product);
		// Both texts turn "<br>" and "<br/>" tags into newlines; empty values leave whatever text
		// the views already had.
		if(!StringUtils.isEmpty(product.getExperienceProjects()))
			experienceProjectsView.setText(product.getExperienceProjects().replace("<br>", "\n").replace("<br/>", "\n"));
		if(!StringUtils.isEmpty(product.getTips()))
			tipsView.setText(product.getTips().replace("<br>", "\n").replace("<br/>", "\n"));

		// The page button appears only when the product has a page URL to open.
		if (StringUtils.isEmpty(product.getPageUrl())) {
			palyView.setVisibility(View.GONE);
		} else {
			palyView.setVisibility(View.VISIBLE);
		}
		
		// Inventory below 1 disables ordering and greys the button; otherwise it is enabled with
		// the button colour.
		if (product.getInventory()<1) {
			orderView.setText("暂无库存");
			orderView.setEnabled(false);
			orderView.setBackgroundColor(getResources().getColor(R.color.gray));
		}else{
			orderView.setEnabled(true);
			orderView.setText("马上预定");
			orderView.setBackgroundColor(getResources().getColor(R.color.button_bg));
		}

	}

	/**
	 * 设置ViewPager
	 */
	private void setViewPager(final List<String> picUrls) {

		// Called only with a non-empty list, so the indicator's modulo never divides by zero.
		myViewPager.setVisibility(View.VISIBLE);
		// Builds the pages into myViewList before the adapter is created over that list.
		setViewPagerDetail(picUrls);
		MyViewPagerAdapter viewAdpater = new MyViewPagerAdapter(myViewList);
		myViewPager.setAdapter(viewAdpater);
		myViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Position modulo the photo count gives the shown number; with 3 photos the start
				// position 30 gives 30 % 3 + 1 = "1/3", and position 31 gives "2/3".
				int imageCount = myViewList.size();
				pageIndicator.setText((position % imageCount + 1) + "/"
						+ imageCount);

			}
		});
		// 设置ViewPager初始指向
		myViewPager.setCurrentItem(myViewList.size() * 10);
	}

	/**
	 * ViewPager数据源
	 */
	@SuppressLint("InflateParams")
	private void setViewPagerDetail(List<String> picUrls) {
		// Cleared first so a reload does not add its photos after the old pages.
		myViewList.clear();
		// One page for each URL.
		if (0 < picUrls.size()) {
			// Each URL gets its own inflated page, in list order.
			for (int i = 0; i < picUrls.size(); i++) {
				View view = LayoutInflater.from(this).inflate(
						R.layout.viewpager_item, null);
				ImageView imageView = (ImageView) view
						.findViewById(R.id.viewPager_item_img);
				// Photo taps go to onClick under viewPager_item_img, which opens the full photo
				// viewer.
				imageView.setOnClickListener(this);
				String url = picUrls.get(i);
				// URLs starting with "http" load through Volley with placeholder and failure
				// drawables; anything else is treated as a local file path, as cached drafts use.
				if (url.startsWith("http")) {
					ImageLoader.ImageListener listener = ImageLoader.getImageListener(
							imageView, R.drawable.default_picture,
							R.drawable.default_picture_fail);
					imageLoader.get(url, listener);
				} else {
					QwbApplication.getInstance().displayImage("file://" + url,
							imageView);
				}
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				myViewList.add(view);
			}
		}
	}

	/**
	 * Opens the dialer with the number filled in; ACTION_DIAL lets the user place the call.
	 */
	private void takePhone(String phone) {
		Intent intent = new Intent(Intent.ACTION_DIAL,
				Uri.parse(String.format("tel:%s", phone)));
		startActivity(intent);
	}

	/**
	 * Hides the loading view, then handles only successful results, dispatched by method name;
	 * failures change nothing here.
	 */
	@Override
	public void onAsyncTaskEnd(String taskName, String methodName,
			Object[] params, Object obj) {
		super.onAsyncTaskEnd(taskName, methodName, params, obj);
		showLoading(false);
		// Every task here returns an ExtJsonForm from the interface service.
		ExtJsonForm extJsonForm = (ExtJsonForm) obj;
		if (extJsonForm.isSuccess()) {

			if (GETPRODUCTDETAIL.equals(methodName)) {
				Gson gson = new Gson();
				// The data part is turned back into a JSON string and parsed by Gson into the
				// response model.
				productDetailInfo = gson.fromJson(extJsonForm.getData()
						.toString(), ProductDetailResponseInfo.class);
				setDetail();
			} else if (ADDCOLLECT.equals(methodName)) {// 收藏返回
				isCollect = true;
				collectImg.setSelected(isCollect);
			} else if (CANCELCOLLECT.equals(methodName)) {// 取消收藏返回
				isCollect = false;
				collectImg.setSelected(isCollect);
			} else if (TEL.equals(methodName)) {// 拨号
				Log.i("qwbTag", "拨号上传成功");
			}
		}
	}

	/**
	 * Runs off the UI thread and picks the server call by task name; unknown names go to the base
	 * class.
	 */
	@Override
	public Object onAsyncTaskInBackground(String taskName, Object[] params)
			throws Exception {
		if (GETPRODUCTDETAIL.equals(taskName)) {
			return interfaceService.getProductDetail(getApplicationContext(),
					null, productId);
		} else if (ADDCOLLECT.equals(taskName)) {// 添加收藏
			return interfaceService.addCollect(getApplicationContext(), null,
					productId);
		} else if (CANCELCOLLECT.equals(taskName)) {// 取消收藏
			return interfaceService.deleteCollect(getApplicationContext(), null,
					productId);
		} else if (TEL.equals(taskName)) {// 拨号
			// The dial record sends the product id and the number being called.
			HashMap<String, Object> data=new HashMap<String, Object>();
			data.put("productId", productId);
			data.put("telephone", productDetailInfo.getProduct().getTelephone());
			return interfaceService.telPost(getApplicationContext(), data);
		} else {
			return super.onAsyncTaskInBackground(taskName, params);
		}
	}

	/**
	 * Shows the loading view before the base class starts the task.
	 */
	@Override
	public void onAsyncTaskStart(String taskName, Object[] params) {
		showLoading(true);
		super.onAsyncTaskStart(taskName, params);
	}

	/**
	 * Sets the default share text and image on the shared controller, then registers WeChat and QQ
	 * handlers with their own content.
	 */
	private void initShar() {
		mController.setShareContent(shareDesc);
		mController.setShareMedia(new UMImage(ProductDetailActivity.this,
				shareImage));
		addWeixinShare(mController);
		addQQShare(mController);
	}

	// 配置微信分享
	private void addWeixinShare(UMSocialService controller2) {

		// Both the friend and timeline handlers use the same app id and secret.
		String appId = Contents.WEIXIN_APP_ID;
		String appSecret = Contents.WEIXIN_APP_SECRET;
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(ProductDetailActivity.this,
				appId, appSecret);
		wxHandler.addToSocialSDK();

		// 设置微信好友分享内容
		 WeiXinShareContent weixinContent = new WeiXinShareContent();
		 weixinContent.setShareContent(shareDesc);
		 weixinContent.setTitle(shareTitle);
		 // The target URL is shareLink plus the id, so product 42 links to a URL ending in
		 // "productId=42".
		 weixinContent.setTargetUrl(shareLink+productId);
		 UMImage urlImage = new UMImage(ProductDetailActivity.this,
		 shareImage);
		 weixinContent.setShareImage(urlImage);
		 controller2.setShareMedia(weixinContent);

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(
				ProductDetailActivity.this, appId, appSecret);
		// setToCircle(true) makes this second handler post to the timeline instead of a chat.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		// 设置分享内容
		 CircleShareContent circleMedia = new CircleShareContent();
		 circleMedia.setShareContent(shareDesc);
		 circleMedia.setTitle(shareTitle);
		 circleMedia.setShareImage(urlImage);
		 circleMedia.setTargetUrl(shareLink+productId);
		 controller2.setShareMedia(circleMedia);
	}

	// 配置QQ及QQ空间分享
	private void addQQShare(UMSocialService controller2) {

		// 添加QQ支持, 设置QQ分享内容

		UMQQSsoHandler qQSsoHandler = new UMQQSsoHandler(
				ProductDetailActivity.this, Contents.QQ_APP_ID,
				Contents.QQ_APP_KEY);
		// QQ and QZone each get a handler and content with the same title, text, image and link.
		qQSsoHandler.addToSocialSDK();
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(shareDesc);
		qqShareContent.setTitle(shareTitle);
		qqShareContent.setShareImage(new UMImage(ProductDetailActivity.this,
				shareImage));
		qqShareContent.setTargetUrl(shareLink+productId);
		controller2.setShareMedia(qqShareContent);

		// 添加QQ空间支持
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(
				ProductDetailActivity.this, Contents.QQ_APP_ID,
				Contents.QQ_APP_KEY);
		qZoneSsoHandler.addToSocialSDK();
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(shareDesc);
		qzone.setTargetUrl(shareLink+productId);
		qzone.setTitle(shareTitle);
		qzone.setShareImage(new UMImage(ProductDetailActivity.this, shareImage));
		controller2.setShareMedia(qzone);
	}

	/**
	 * Umeng share controller for the "com.umeng.share" descriptor, shared by initShar and the
	 * share buttons.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService(
			"com.umeng.share");
	/**
	 * Shows a toast after each share; code 200 counts as success, and any other code is shown in
	 * the failure message.
	 */
	SocializeListeners.SnsPostListener mShareListener = new SocializeListeners.SnsPostListener() {

		@Override
		public void onStart() {

		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int eCode,
				SocializeEntity entity) {
			if (eCode == 200) {

				Toast.makeText(ProductDetailActivity.this, "分享成功",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(ProductDetailActivity.this,
						"分享失败 : error code : " + eCode, Toast.LENGTH_SHORT)
						.show();
			}

		}
	};

	@Override
	public void onClick(View v) {
		// Share buttons post to their platform and then hide the share panel; tapping the panel
		// itself also hides it.
		switch (v.getId()) {
		case R.id.productDetail_back:
			finish();
			break;
		case R.id.productDetail_share:
			shareLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.productDetail_shareLayout:
			shareLayout.setVisibility(View.GONE);
			break;
		// Sends cancel or add depending on the current state; isCollect changes only when the
		// response succeeds.
		case R.id.productDetail_collect:
			if (isCollect) {
				executeAsyncTask(CANCELCOLLECT);
			} else {
				executeAsyncTask(ADDCOLLECT);
			}
			break;

		// Opens the viewer with all product photos, only once the server detail has loaded.
		case R.id.viewPager_item_img: // 点击看大图
			if (productDetailInfo != null) {
				Intent imgShowIntent = new Intent(this, ImgShowActivity.class);
				imgShowIntent.putExtra("urls",
						(Serializable) productDetailInfo.getProduct()
								.getPhotos());
				startActivity(imgShowIntent);
			}
			break;
		case R.id.productDetail_share_weinxin:
			mController.postShare(ProductDetailActivity.this, SHARE_MEDIA.WEIXIN,
					mShareListener);
			shareLayout.setVisibility(View.GONE);
			break;
		case R.id.productDetail_share_qq:
			mController.postShare(ProductDetailActivity.this, SHARE_MEDIA.QQ,
					mShareListener);
			shareLayout.setVisibility(View.GONE);
			break;
		case R.id.productDetail_share_sina:
			mController.postShare(ProductDetailActivity.this, SHARE_MEDIA.SINA,
					mShareListener);
			shareLayout.setVisibility(View.GONE);
			break;
		case R.id.productDetail_share_weixinq:
			mController.postShare(ProductDetailActivity.this,
					SHARE_MEDIA.WEIXIN_CIRCLE, mShareListener);
			shareLayout.setVisibility(View.GONE);
			break;
		case R.id.productDetail_paly:
			if (productDetailInfo != null&&productDetailInfo.getProduct()!=null) {
				Intent productImgIntent = new Intent(this,
						ProductImgDetailActivity.class);

				productImgIntent.putExtra("url",
						productDetailInfo.getProduct().getPageUrl());

				startActivity(productImgIntent);
			}
			break;
		// A direct click on the map view opens navigation without product extras, unlike the
		// map-click listener set in setListener.
		case R.id.productDetail_bmapView:
			startActivity(new Intent(this, NavigationMapActivity.class));
			break;

		// Logs the call through the TEL task and opens the dialer right away, without waiting for
		// the task.
		case R.id.productDetail_phone:
			if (productDetailInfo != null&&!StringUtils.isEmpty(productDetailInfo.getProduct().getTelephone())) {
				executeAsyncTask(TEL);
				takePhone(productDetailInfo.getProduct().getTelephone());
			}
			break;
		case R.id.productDetail_moreDynamic:
			// Passes the id, name and, if there is one, the first photo to the posts screen.
			if (productDetailInfo != null) {
				Intent dynamicIntent = new Intent(getApplicationContext(),
						DynamicActivity.class);
				dynamicIntent.putExtra("productId", productId);
				if (productDetailInfo.getProduct() != null
						&& productDetailInfo.getProduct().getPhotos() != null
						&& productDetailInfo.getProduct().getPhotos().size() > 0) {
					dynamicIntent.putExtra("productUrl", productDetailInfo
							.getProduct().getPhotos().get(0));
				}
				dynamicIntent.putExtra("productName",
						productDetailInfo.getProduct().getName());
				startActivity(dynamicIntent);
			}
			break;
		case R.id.productDetail_order:
			// 马上预订
			if (productDetailInfo != null) {
				// Passes id, title, subtitle, price and, if there is one, the first photo to the
				// order screen.
				Intent orderIntent = new Intent(this, OrderActivity.class);
				orderIntent.putExtra("productId", productId);
				if (productDetailInfo.getProduct() != null
						&& productDetailInfo.getProduct().getPhotos() != null
						&& productDetailInfo.getProduct().getPhotos().size() > 0) {
					orderIntent.putExtra("productImg",
							productDetailInfo.getProduct().getPhotos().get(0));
				}
				orderIntent.putExtra("productTitle", productDetailInfo
						.getProduct().getName());
				orderIntent.putExtra("productSubTitle", productDetailInfo
						.getProduct().getSubhead());
				orderIntent.putExtra("price", productDetailInfo.getProduct()
						.getPrice());
				startActivity(orderIntent);
			}

			break;

		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requests a garbage collection before the layout is inflated.
		System.gc();
		setContentView(R.layout.product_detail);
		// The map view must receive onCreate with the saved state before it is used, and the later
		// lifecycle callbacks are passed to it as well.
		mapView = (MapView) findViewById(R.id.productDetail_bmapView);
		aMap = mapView.getMap();
		mapView.onCreate(savedInstanceState);

		// A per-screen Volley queue backs the image loader used for pager photos.
		mQueue = Volley.newRequestQueue(this);
		imageLoader = new ImageLoader(mQueue, new BitmapCache());
		// Order matters: views and productId first, then data (which may already draw the map),
		// then listeners.
		initView();
		setData();
		setListener();
		// Flag set while this screen exists and cleared in onDestroy.
		QwbApplication.getInstance().setShare(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The map view needs every lifecycle call passed on to it.
		mapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
		// Clears the memory cache of the image loader used by the share posts list whenever the
		// screen is paused.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache();
		System.gc();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets the map view store its own state in the bundle it reads back in onCreate.
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// Clears the share flag set in onCreate.
		QwbApplication.getInstance().setShare(false);
	}
}
