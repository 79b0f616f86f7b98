/*
 * Builds a product listing from photos, title and category, address with phone and coordinates, a
 * description, and inventory with price, then publishes it to the server as a new or updated
 * product. Each section opens EditProductActivity with the current values. onActivityResult copies
 * the returned extras into fields and refreshes the matching views. Intent extras choose the
 * starting data: a nonzero productId with isUnRelease loads a local draft from DBCache, and a
 * nonzero productId alone fetches server detail through an async task; both paths go through
 * setDetail. Publishing validates the fields, uploads local photos in the background and sends one
 * map of fields, and leaving through the up button stores a draft.
 */
package com.evnotix.selene.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evnotix.selene.QwbApplication;
import com.evnotix.selene.R;
import com.evnotix.selene.adapter.MyViewPagerAdapter;
import com.evnotix.selene.db.DBCache;
import com.evnotix.selene.model.ExtJsonForm;
import com.evnotix.selene.model.ProductDetailResponseInfo;
import com.evnotix.selene.model.ProductDetailInfo;
import com.evnotix.selene.utils.FileNameUtils;
import com.evnotix.selene.utils.FontUtil;
import com.evnotix.selene.utils.PreferencesUtils;
import com.evnotix.selene.utils.StringUtils;
import com.evnotix.selene.utils.TimeUtils;
import com.evnotix.selene.utils.ToastUtil;
import com.evnotix.selene.utils.UpYun;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The fields below hold the form state that is sent on publish and written as a draft; the views
 * only display them.
 */
public class AddProductActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	private View releaseView;
	private View editPhotoView;
	private View editPhotoTextView;
	private View editTitleView;
	private View describeView;
	private View editAddressView;
	private View editDescribeView;
	private View editStokenView;

	private TextView pageIndicator;

	private ViewPager myViewPager;
	private List<View> myViewList = new ArrayList<View>();

	private TextView titleView;

	private TextView experienceProjectsView;
	private TextView tipsView;
	private TextView addressView;
	private TextView stokenView;
	private TextView priceView;
	private View experienceProjectsTextLayout;
	private View tipsViewTextLayout;
	private View stokenLayout;
	
	private DBCache dbCache;

	// 保存发布信息
	private String area;// 区域
	private String name;// 店名
	private String subhead;// 副标题
	private String slogan;
	private String sellPoint;
	private String telephone;// 电话
	private String address;// 地址
	private String experienceProjects;// 体验项目
	private String tips;// 温馨贴士
	/**
	 * valid() treats a zero inventory or zero price as not yet entered.
	 */
	private int inventory;// 库存
	/**
	 * lon and lat fall back to 0.0 when the edit screen returns no coordinates.
	 */
	private double lon;// 经度
	private double lat;// 纬度

	private double price;

	/**
	 * photos holds local file paths or http URLs; photoUrls is rebuilt from it in the background
	 * before each publish.
	 */
	private List<String> photos = new ArrayList<String>();
	private List<String> photoUrls = new ArrayList<String>();
	/**
	 * The default 1 matches the fallback used when a title result carries no "cate" extra.
	 */
	private int categoryId = 1;

	// 请求码
	private static final int REQUESTCODE_EDIT = 0;
	// 回调码
	public static final int RESULTCODE_TITLE_OK = 1;
	/**
	 * onActivityResult switches on these codes alone and ignores the request code, so any screen
	 * returning one of them updates that section.
	 */
	public static final int RESULTCODE_ADDRESS_OK = 2;
	public static final int RESULTCODE_DESCRIBE_OK = 3;
	public static final int RESULTCODE_STOKEN_OK = 4;
	public static final int RESULTCODE_PHOTO_OK = 5;

	// 发布接口
	private static final String ADDPRODUCT = "addProduct";
	/**
	 * These names are passed to executeAsyncTask and matched again in the background and end
	 * callbacks to pick the work and the result handling.
	 */
	private static final String UPDATEPRODUCT = "updateProduct";
	// 获取详情
	private static final String GETPRODUCTDETAIL = "getProductDetail";
	// 当前详情
	private ProductDetailInfo productDetailInfo;
	/**
	 * 0 means a brand-new product; nonzero is either a server product id or a draft id, as
	 * isUnRelease decides.
	 */
	private long productId;
	/**
	 * True when productId refers to a locally cached draft, which is published through the add
	 * call rather than the update call.
	 */
	private boolean isUnRelease;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initview looks up views, and setListener runs after so
		// every view it touches is already assigned.
		setContentView(R.layout.add_product);
		initview();
		setListener();
	}

	private void initview() {
		releaseView = findViewById(R.id.addProduct_release);
		editPhotoView = findViewById(R.id.addProduct_editPhoto);
		editPhotoTextView = findViewById(R.id.addProduct_editPhotoText);
		editTitleView = findViewById(R.id.addProduct_editTitle);

		editAddressView = findViewById(R.id.addProduct_editAddress);
		editDescribeView = findViewById(R.id.addProduct_editDescribe);
		editStokenView = findViewById(R.id.addProduct_editStoken);
		myViewPager = (ViewPager) findViewById(R.id.addProduct_viewPager);

		pageIndicator = (TextView) findViewById(R.id.addProduct_pageIndicator);

		titleView = (TextView) findViewById(R.id.addProduct_title);

		addressView = (TextView) findViewById(R.id.addProduct_address);
		describeView = findViewById(R.id.addProduct_describe);
		experienceProjectsTextLayout = findViewById(R.id.addProduct_experienceProjects_text);

		experienceProjectsView = (TextView) findViewById(R.id.addProduct_experienceProjects);
		tipsViewTextLayout = findViewById(R.id.addProduct_tips_text);
		tipsView = (TextView) findViewById(R.id.addProduct_tips);
		
		stokenLayout = findViewById(R.id.addProduct_stokenLayout);
		
		stokenView = (TextView) findViewById(R.id.addProduct_stoken);
		priceView = (TextView) findViewById(R.id.addProduct_price);
		// 设置标题
		getTitleActionBar().setTitle("编辑趣玩点");
		// The up button stores the current form as a draft before closing, subject to the checks
		// in saveProduct.
		getTitleActionBar().setUpListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 返回时将发布界面数据缓存在本地
				saveProduct();
				finish();
			}
		});
		
		productId = getIntent().getLongExtra("productId", 0);
		isUnRelease = getIntent().getBooleanExtra("isUnRelease", false);
		// With no productId the form starts empty and nothing is loaded.
		if(productId != 0) {
			if(isUnRelease) {
				DBCache dbCache = new DBCache(this);
				ProductDetailInfo info = dbCache.getProductDetail(productId);
				setDetail(info);
			} else {
				// Server detail arrives later in onAsyncTaskEnd, which then calls setDetail.
				executeAsyncTask(GETPRODUCTDETAIL);
			}
		}
		
		
		
		// Page indicator, price and stock use the numeric font from FontUtil.
		FontUtil.toNumFont(this, pageIndicator);
		FontUtil.toNumFont(this, priceView);
		FontUtil.toNumFont(this, stokenView);
		
	}

	// 设置全部view显示的数据
	private void setDetail(ProductDetailInfo info) {
		// A null info, such as a draft id missing from the cache, leaves the form empty.
		if(info != null) {
			photos = info.getPhotos();
			setViewPager(photos);
			
			
			categoryId = info.getCategoryId();
			area = info.getArea();
			name = info.getName();
			subhead = info.getSubhead();
			// Title text is "area.name" with the subhead on a second line; for example area "X",
			// name "Y", subhead "Z" shows "X.Y" then "Z".
			titleView.setText(area + "." + name + "\n" + subhead);
			titleView.setVisibility(View.VISIBLE);
			
			telephone = info.getTelephone();
			address = info.getAddress();
			lon = info.getLon();
			lat = info.getLat();
			
			// Empty phone or address becomes "", so the concatenation below does not print the
			// word "null".
			if(StringUtils.isEmpty(telephone)) {
				telephone = "";
			}
			if(StringUtils.isEmpty(address)) {
				address = "";
			}
			
			String display = "";
			// Only numbers that pass isMobile get dashes; any other number leaves display empty,
			// so just the address is shown.
			if (StringUtils.isMobile(telephone)) {
				display = StringUtils.stringinsert(telephone, "-", 3);
				display = StringUtils.stringinsert(display, "-", 8);
			}
			addressView.setText(address + "\n" + display);
			addressView.setVisibility(View.VISIBLE);
			
			experienceProjects = info.getExperienceProjects();
			tips = info.getTips();
			experienceProjectsView.setText(experienceProjects);
			tipsView.setText(tips);
			
			// Each description block is shown only when its text is non-empty, while the outer
			// describe view is always made visible.
			if(!StringUtils.isEmpty(experienceProjects)) {
				experienceProjectsTextLayout.setVisibility(View.VISIBLE);
			} else {
				experienceProjectsTextLayout.setVisibility(View.GONE);
			}
			if(StringUtils.isEmpty(tips)) {
				tipsViewTextLayout.setVisibility(View.GONE);
			} else {
				tipsViewTextLayout.setVisibility(View.VISIBLE);
			}
			describeView.setVisibility(View.VISIBLE);
			
			inventory = info.getInventory();
			price = info.getPrice();
			stokenView.setText(inventory + "");
			// Price is printed as a double here, so 12 shows as "￥12.0".
			priceView.setText("￥" + price);
			stokenLayout.setVisibility(View.VISIBLE);
		}
		
	}

	//设置监听
	private void setListener() {
		releaseView.setOnClickListener(this);
		editPhotoView.setOnClickListener(this);
		editPhotoTextView.setOnClickListener(this);
		editTitleView.setOnClickListener(this);
		editAddressView.setOnClickListener(this);
		editDescribeView.setOnClickListener(this);
		editStokenView.setOnClickListener(this);
	}

	// 返回之后修改信息
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled edit returns a code that matches no case, so nothing changes and data is
		// never read.
		switch (resultCode) {
		case RESULTCODE_TITLE_OK:
			// Title edits fall back to category 1 when "cate" is absent.
			categoryId = data.getIntExtra("cate", 1);
			area = data.getStringExtra("area");
			name = data.getStringExtra("name");
			subhead = data.getStringExtra("subhead");
			titleView.setText(area + "." + name + "\n" + subhead);
			titleView.setVisibility(View.VISIBLE);
			break;
		case RESULTCODE_ADDRESS_OK:
			telephone = data.getStringExtra("telephone");
			address = data.getStringExtra("address");
			lon = data.getDoubleExtra("lon", 0.0);
			lat = data.getDoubleExtra("lat", 0.0);
			String display = "";
			// Unlike setDetail, any non-empty phone gets dashes here, not only mobile numbers.
			if (!StringUtils.isEmpty(telephone)) {
				display = StringUtils.stringinsert(telephone, "-", 3);
				display = StringUtils.stringinsert(display, "-", 8);
			}
			addressView.setText(address + "\n" + display);
			addressView.setVisibility(View.VISIBLE);
			break;
		case RESULTCODE_DESCRIBE_OK:
			experienceProjects = data.getStringExtra("experienceProjects");
			tips = data.getStringExtra("tips");
			tipsView.setText(tips);
			experienceProjectsView.setText(experienceProjects);
			if(!StringUtils.isEmpty(experienceProjects)) {
				experienceProjectsTextLayout.setVisibility(View.VISIBLE);
			} else {
				experienceProjectsTextLayout.setVisibility(View.GONE);
			}
			describeView.setVisibility(View.VISIBLE);
			if(StringUtils.isEmpty(tips)) {
				tipsViewTextLayout.setVisibility(View.GONE);
			} else {
				tipsViewTextLayout.setVisibility(View.VISIBLE);
			}
			break;
		case RESULTCODE_STOKEN_OK:
			inventory = data.getIntExtra("inventory", 0);
			price = data.getDoubleExtra("price", 0);
			stokenView.setText(inventory + "");
			// The int cast only affects display; 12.9 shows as "￥12" while the field keeps 12.9
			// for publishing.
			priceView.setText("￥" + (int)price);
			stokenLayout.setVisibility(View.VISIBLE);
			break;
		case RESULTCODE_PHOTO_OK:
			photos = (List<String>) data.getSerializableExtra("photos");
			// Existing pages are removed before the pager is rebuilt from the returned list.
			myViewPager.removeAllViews();
			setViewPager(photos);
			// Resets the indicator to the first photo, or "0/0" when the list came back empty.
			if (photos.size() > 0)
				pageIndicator.setText("1/" + photos.size());
			else
				pageIndicator.setText("0/" + photos.size());
			break;
		}
	}

	private void setViewPager(List<String> photos) {
		// A null or empty list returns early and leaves the pager as it was.
		if (photos == null || photos.size() < 1)
			return;
		myViewPager.setVisibility(View.VISIBLE);
		setViewPagerDetail(photos);
		MyViewPagerAdapter viewPagerAdapter = new MyViewPagerAdapter(myViewList);
		myViewPager.setAdapter(viewPagerAdapter);
		myViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				int maxCount = myViewList.size();
				// Position is mapped back into the photo count; with 3 photos, position 30 gives
				// 30 % 3 + 1 = 1, shown as "1/3".
				pageIndicator.setText(position % maxCount + 1 + "/" + maxCount);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Starting at size × 10 maps to the first photo through the modulo above; with 3 photos
		// the item is 30.
		myViewPager.setCurrentItem(myViewList.size() * 10);
	}

	@SuppressLint("InflateParams")
	private void setViewPagerDetail(List<String> photos) {
		// Cleared first so a rebuild does not append to the previous pages.
		myViewList.clear();
		for (int x = 0; x < photos.size(); x++) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.viewpager_item, null);
			ImageView small_detail_img = (ImageView) view
					.findViewById(R.id.viewPager_item_img);
			// Image clicks reach onClick, but their id matches no case there, so they do nothing.
			small_detail_img.setOnClickListener(this);
			if (!photos.get(x).startsWith("http")) {
				QwbApplication.getInstance().displayImage("file://" + photos.get(x), small_detail_img);
			} else {
				QwbApplication.getInstance().displayImage(photos.get(x), small_detail_img);
			}
			small_detail_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			myViewList.add(view);
		}
	}

	@Override
	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {
		case R.id.addProduct_release:
			// A draft is always published as a new product because it has no server record yet;
			// otherwise productId 0 adds and a nonzero id updates.
			if (valid()) {
				if(isUnRelease) {
					executeAsyncTask(ADDPRODUCT);
				} else {
					if(productId == 0) {
						executeAsyncTask(ADDPRODUCT);
					} else {
						executeAsyncTask(UPDATEPRODUCT);
					}
				}
			}
			break;
		case R.id.addProduct_editPhoto:
		case R.id.addProduct_editPhotoText:
			it = new Intent(AddProductActivity.this, EditProductActivity.class);
			it.putExtra("type", EditProductActivity.TYPE_PHOTO);
			it.putExtra("photos", (Serializable) photos);
			startActivityForResult(it, REQUESTCODE_EDIT);
			break;
		case R.id.addProduct_editTitle:
			it = new Intent(AddProductActivity.this, EditProductActivity.class);
			it.putExtra("type", EditProductActivity.TYPE_TITLE);
			it.putExtra("cate", categoryId);
			it.putExtra("area", area);
			it.putExtra("name", name);
			it.putExtra("subhead", subhead);
			startActivityForResult(it, REQUESTCODE_EDIT);
			break;
		case R.id.addProduct_editAddress:
			it = new Intent(AddProductActivity.this, EditProductActivity.class);
			it.putExtra("type", EditProductActivity.TYPE_ADDRESS);
			it.putExtra("telephone", telephone);
			it.putExtra("address", address);
			it.putExtra("lon", lon);
			it.putExtra("lat", lat);
			startActivityForResult(it, REQUESTCODE_EDIT);
			break;
		case R.id.addProduct_editDescribe:
			it = new Intent(AddProductActivity.this, EditProductActivity.class);
			it.putExtra("type", EditProductActivity.TYPE_DESCRIBE);
			it.putExtra("experienceProjects", experienceProjects);
			it.putExtra("tips", tips);
			startActivityForResult(it, REQUESTCODE_EDIT);
			break;
		case R.id.addProduct_editStoken:
			it = new Intent(AddProductActivity.this, EditProductActivity.class);
			it.putExtra("type", EditProductActivity.TYPE_STOKEN);
			it.putExtra("inventory", inventory);
			it.putExtra("price", price);
			startActivityForResult(it, REQUESTCODE_EDIT);
			break;
		}
	}

	/**
	 * Checks run in a fixed order and only the first failure is shown; with both area and name
	 * empty, only the area message appears.
	 */
	private boolean valid() {
		boolean flag = false;
		String errMsg = "";
		if (StringUtils.isEmpty(area)) {
			errMsg = "地区不能为空";
		} else if (StringUtils.isEmpty(name)) {
			errMsg = "店名不能为空";
		} else if (StringUtils.isEmpty(subhead)) {
			errMsg = "副标题不能为空";
		} else if (StringUtils.isEmpty(telephone)) {
			errMsg = "电话号码不能为空";
		} else if (StringUtils.isEmpty(address)) {
			errMsg = "地址不能为空";
		} else if (StringUtils.isEmpty(experienceProjects)) {
			errMsg = "体验项目不能为空";
		} else if (StringUtils.isEmpty(tips)) {
			errMsg = "温馨贴士不能为空";
		} else if (inventory == 0) {
			errMsg = "库存不能为0";
		} else if (0 == price) {
			errMsg = "价格不能为0";
		} else {
			flag = true;
		}
		if (!flag) {
			ToastUtil.showToast(getApplicationContext(), errMsg);
		}
		return flag;
	}

	@Override
	public Object onAsyncTaskInBackground(String methodName, Object[] params)
			throws Exception {
		// The work is picked from the name passed to executeAsyncTask, and the returned object is
		// the result checked in onAsyncTaskEnd.
		if(ADDPRODUCT.equals(methodName)) {
			// Cleared so a repeated publish does not carry URLs over from an earlier attempt.
			photoUrls.clear();
			// Every entry is uploaded as a file; a failed upload is skipped, so photoUrls can hold
			// fewer entries than photos.
			for (int i = 0; i < photos.size(); i++) {
				UpYun uy = new UpYun("example-bucket", "UPYUN_OPERATOR", "UPYUN_PASSWORD");
				File image = new File(photos.get(i));
				// The remote name is today's path prefix plus 8 random characters and ".jpg",
				// which keeps uploads from the same day apart.
				String fileName = TimeUtils.todayFilePathName()
						+ FileNameUtils.getRandomNumOrLowerCaseStr(8) + ".jpg";
				boolean issuss = uy.writeFile(fileName, image, true);
				Log.i("qwbTag", fileName);
				if (issuss) {
					photoUrls.add("http://images.example" + fileName);
				}
			}

			// Add and update send the same keys, so a field added here must also go into the
			// update map.
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("photos", photoUrls);
			map.put("slogan", slogan);
			map.put("area", area);
			map.put("name", name);
			map.put("sellPoint", sellPoint);
			map.put("subhead", subhead);
			map.put("categoryId", categoryId);
			map.put("telephone", telephone);
			map.put("lon", lon);
			map.put("lat", lat);
			map.put("address", address);
			map.put("experienceProjects", experienceProjects);
			map.put("tips", tips);
			map.put("inventory", inventory);
			map.put("price", price);
	
			return interfaceService.releaseProduct(getApplicationContext(), map);
		} else if(UPDATEPRODUCT.equals(methodName)) {
			photoUrls.clear();
			// On update, entries already starting with http are kept as they are, and only local
			// files are uploaded.
			for (int i = 0; i < photos.size(); i++) {
				// 本地图片先上传，已上传的直接使用原地址
				if(!photos.get(i).startsWith("http")) {
					UpYun uy = new UpYun("example-bucket", "UPYUN_OPERATOR", "UPYUN_PASSWORD");
					File image = new File(photos.get(i));
					String fileName = TimeUtils.todayFilePathName()
							+ FileNameUtils.getRandomNumOrLowerCaseStr(8) + ".jpg";
					boolean issuss = uy.writeFile(fileName, image, true);
					Log.i("qwbTag", fileName);
					if (issuss) {
						photoUrls.add("http://images.example" + fileName);
					}
				} else {
					photoUrls.add(photos.get(i));
				}
				
			}

			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("photos", photoUrls);
			map.put("slogan", slogan);
			map.put("area", area);
			map.put("name", name);
			map.put("sellPoint", sellPoint);
			map.put("subhead", subhead);
			map.put("categoryId", categoryId);
			map.put("telephone", telephone);
			map.put("lon", lon);
			map.put("lat", lat);
			map.put("address", address);
			map.put("experienceProjects", experienceProjects);
			map.put("tips", tips);
			map.put("inventory", inventory);
			map.put("price", price);

			return interfaceService.updateProduct(getApplicationContext(), map, productId);
		} else if(GETPRODUCTDETAIL.equals(methodName)) {
			// Detail is requested with null extra parameters and the current productId.
			return interfaceService.getProductDetail(getApplicationContext(), null, productId);
		}
		// Names not handled here are passed to the base class.
		return super.onAsyncTaskInBackground(methodName, params);
	}

	@Override
	public void onAsyncTaskEnd(String context, String methodName,
			Object[] params, Object result) {
		super.onAsyncTaskEnd(context, methodName, params, result);
		// The loading indicator started in onAsyncTaskStart is hidden after any task, whatever its
		// outcome.
		showLoading(false);
		if (ADDPRODUCT.equals(methodName)) {
			// On failure the screen stays open with its data, and no message is shown here.
			ExtJsonForm ext = (ExtJsonForm) result;
			if (ext.isSuccess()) {
				Log.i("qwbTag", "发布成功");
				ToastUtil.showToast(getApplicationContext(), "发布成功");
				// A draft that was published is removed from the local cache by its id so it is
				// not offered again.
				if(isUnRelease) {
					if(dbCache == null) {
						dbCache = new DBCache(this);
					}
					dbCache.deleteProduct(productId);
				}
				finish();
			}
		} else if(UPDATEPRODUCT.equals(methodName)) {
			ExtJsonForm ext = (ExtJsonForm) result;
			if (ext.isSuccess()) {
				Log.i("qwbTag", "发布成功");
				ToastUtil.showToast(getApplicationContext(), "发布成功");
				finish();
			}
		}
		if(GETPRODUCTDETAIL.equals(methodName)) {
			ExtJsonForm ext = (ExtJsonForm)result;
			if(ext.isSuccess()) {
				// The response data is parsed as ProductDetailResponseInfo, and its product
				// becomes the current detail shown on the form.
				productDetailInfo = new Gson().fromJson(ext.getData().toString(), ProductDetailResponseInfo.class).getProduct();
				setDetail(productDetailInfo);
			}
		}
		
		
	}

	@Override
	public void onAsyncTaskStart(String methodName, Object[] params) {
		super.onAsyncTaskStart(methodName, params);
		showLoading(true);
	}

	protected void saveProduct() {
		// Edits to a product already on the server are never cached as a draft.
		if(productId != 0 && !isUnRelease) {
			return;
		}
		
		// A draft is saved only when it has a name, a subhead or at least one photo, so an
		// untouched form stores nothing.
		if(!StringUtils.isEmpty(name) || photos.size() >= 1 || !StringUtils.isEmpty(subhead)) {
			if(dbCache == null) {
				dbCache = new DBCache(this);
			}
			
			ProductDetailInfo info = new ProductDetailInfo();
			info.setId(productId);
			info.setArea(area);
			info.setCategoryId(categoryId);
			info.setCollectCount(0);
			info.setCollected(false);
			info.setExperienceProjects(experienceProjects);
			info.setInventory(inventory);
			info.setLat(lat);
			info.setLon(lon);
			info.setAddress(address);
			info.setName(name);
			// The owner avatar and id are read from stored preferences under the keys "AVATAR" and
			// "userId".
			info.setOwnerAvatar(PreferencesUtils.getStringValues(getApplicationContext(), "AVATAR"));
			info.setOwnerId(PreferencesUtils.getLongValues(getApplicationContext(), "userId"));
			// Photos are stored as their raw paths or URLs, so a reloaded draft displays them just
			// as before.
			info.setPhotos(photos);
			info.setPrice(price);
			info.setShelfStatus(2);
			info.setSlogan(slogan);
			info.setSubhead(subhead);
			info.setTelephone(telephone);
			info.setTips(tips);
			info.setTradeCount(0);
			dbCache.putProductInfo(info);
		}
	}
}
