/*
 * Shows a paged list of products found either by a typed keyword or by a category passed in the
 * starting Intent. onCreate builds the views, binds an IndexAdapter to the shared list and starts
 * the first "searchResult" task. onAsyncTaskInBackground sends the current page together with the
 * term or the category id, and onAsyncTaskEnd appends the returned products to the list. The
 * scroll listener raises page and starts the next task when the last row shows. The hasMore and
 * loadfinish flags keep it from asking again until the previous page has come back or after an
 * empty page.
 */
package com.evnotix.selene.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evnotix.selene.R;
import com.evnotix.selene.adapter.IndexAdapter;
import com.evnotix.selene.db.DBCache;
import com.evnotix.selene.model.CategoryInfo;
import com.evnotix.selene.model.ExtJsonForm;
import com.evnotix.selene.model.IndexProductInfo;
import com.evnotix.selene.model.SearchResponseInfo;
import com.evnotix.selene.model.TopicInfo;
import com.evnotix.selene.utils.ScreenUtils;
import com.evnotix.selene.utils.StringUtils;
import com.evnotix.selene.utils.ToastUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 搜索页：输入关键字搜索，结果显示，售物品结果显示
 * 
 */
public class SearchResultActivity extends BaseActivity implements
		View.OnClickListener {
	// 上部布局
	private View topLayout1, topLayout2;
	// 返回按钮
	private View backImg1, backImg2;
	// 分类名称
	private TextView categoryNameView;
	// 关键字
	private EditText keywordText;
	// 数据列表
	private ListView listView;
	// 脚部布局
	private View footer;
	// 无数据布局
	private View noLayout;
	// 是否有更多
	private boolean hasMore = true;
	// 数据集合
	private List<Object> list = new ArrayList<Object>();
	// 列表加载结束标记
	private boolean loadfinish = true;
	// 加载页码
	private int page = 1;
	// 适配器
	private IndexAdapter adapter;
	// 分类Id
	private int categoryId;
	// 关键字
	private String term;
	// 搜索报文结果异步任务标识
	private static final String SEARCHRESULT = "searchResult";

	/**
	 * 初始化页面元素
	 */
	@SuppressLint("InflateParams")
	private void initView() {
		topLayout1 = findViewById(R.id.searchResult_topLayout1);
		topLayout2 = findViewById(R.id.searchResult_topLayout2);
		backImg1 = findViewById(R.id.searchResult_back1);
		backImg2 = findViewById(R.id.searchResult_back2);
		categoryNameView = (TextView) findViewById(R.id.searchResult_CategoryName);
		keywordText = (EditText) findViewById(R.id.searchResult_keyword);
		noLayout = findViewById(R.id.searchResult_noLayout);
		listView = (ListView) findViewById(R.id.searchResult_listView);
		// 底部加载更多布局，初始时不显示
		footer = getLayoutInflater().inflate(R.layout.footer, null);
		listView.setOnScrollListener(new ScrollListener());
		// The footer is added and removed around setAdapter. adapter is still null here because
		// onCreate calls setAdapter() only after initView(); the real adapter is bound there.
		listView.addFooterView(footer);
		listView.setAdapter(adapter);
		listView.removeFooterView(footer);
		// term stays null when only a category is passed. onAsyncTaskInBackground then falls back
		// to categoryId.
		term = getIntent().getStringExtra("keyword");
		// 有分类时按分类搜索，否则按关键字搜索
		CategoryInfo category = (CategoryInfo) getIntent().getSerializableExtra("categoryInfo");
		// A category shows the first top bar with the category name. Otherwise the second bar
		// shows an editable keyword box, prefilled with term.
		if(category != null){
			categoryId = category.getId();
			categoryNameView.setText(category.getName());
			topLayout1.setVisibility(View.VISIBLE);
			topLayout2.setVisibility(View.GONE);
		}else{
			keywordText.setText(term);
			topLayout1.setVisibility(View.GONE);
			topLayout2.setVisibility(View.VISIBLE);
		}
		// 侦听后退按钮
		backImg1.setOnClickListener(this);
		backImg2.setOnClickListener(this);
	}

	/**
	 * 加载主列表数据
	 */
	private void setAdapter() {
		adapter = new IndexAdapter(this, list,
				ScreenUtils.getScreenWidth(SearchResultActivity.this));
		listView.setAdapter(adapter);
	}

	/**
	 * 设置侦听器
	 */
	private void setListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 判断点击的哪个位置
				Object obj = parent.getAdapter().getItem(position);
				// The two checks are independent; a row that is neither a product nor a topic
				// opens nothing.
				if (obj instanceof IndexProductInfo) {
					IndexProductInfo product = (IndexProductInfo) obj;
					Intent intent = new Intent(SearchResultActivity.this,
							ProductDetailActivity.class);
					intent.putExtra("productId", product.getId());
					startActivity(intent);
				}
				if (obj instanceof TopicInfo) {
					TopicInfo topic = (TopicInfo) obj;
					Intent intent = new Intent(SearchResultActivity.this,
							ProductListActivity.class);
					intent.putExtra("topicId", topic.getId());
					startActivity(intent);
				}
			}
		});
		keywordText.setOnKeyListener(new View.OnKeyListener() {	
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only Enter on key-up is consumed (true). Every other key event, Enter key-down
				// included, returns false so the EditText still handles normal typing.
				boolean result = true;
				// 66为enter，抬起时触发搜索
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_UP) {
					String keyword = keywordText.getText().toString();
					if (!keyword.isEmpty()) {							
						term = keywordText.getText().toString();
						// 保存在数据库中
						DBCache dbCache = new DBCache(SearchResultActivity.this);
						dbCache.putKeyword(term);
						// Resetting list, page and hasMore before notifying clears the old rows at
						// once, so the new search starts again at page 1 and can page further.
						list.clear();
						page = 1;
						hasMore = true;
						adapter.notifyDataSetChanged();
						executeAsyncTask(SEARCHRESULT);
					} else {
						// 关键字为空时提示
						ToastUtil.showMyToast(SearchResultActivity.this,"请输入搜索关键字");
					}
				} else {
					result = false;
				}
				return result;
			}
		});
	}

	/**
	 * 异步任务为主线成返回后需要操作的UI
	 */
	@Override
	public void onAsyncTaskEnd(String taskName, String methodName,
			Object[] params, Object result) {
		// 隐藏加载动画
		showLoading(false);
		super.onAsyncTaskEnd(taskName, methodName, params, result);
		// Dispatch is on methodName, the same SEARCHRESULT string passed to executeAsyncTask.
		if (SEARCHRESULT.equals(methodName)) {
			// 类型转换
			ExtJsonForm json = (ExtJsonForm) result;
			// When the response is not a success, the list, footer and no-data layout are left as
			// they were; only loadfinish is reset below.
			if (json.isSuccess()) {
				// An answered page drops the footer that the scroll added.
				listView.removeFooterView(footer);
				// 将json数据解析为SearchResponseInfo
				Gson gson = new Gson();
				// The response data is converted to a string and parsed again by Gson into
				// SearchResponseInfo.
				SearchResponseInfo searchResponseInfo = gson.fromJson(json
						.getData().toString(), SearchResponseInfo.class);
				// An empty or missing page stops further paging. The "no
				// data" layout appears only when the very first page is empty. An empty later page
				// leaves the existing rows visible.
				if (searchResponseInfo.getProducts().getList() == null
						|| searchResponseInfo.getProducts().getList().size() <= 0) {
					// 找不到更多，不再加载更多
					hasMore = false;
					if (page == 1) {
						noLayout.setVisibility(View.VISIBLE);
					}
				} else {
					// New rows are appended, not replaced, so page 2 lands below page 1.
					list.addAll(searchResponseInfo.getProducts().getList());
					adapter.notifyDataSetChanged();
					noLayout.setVisibility(View.GONE);
				}
			}
		}
		// Runs after every finished task, whether or not it succeeded, so the scroll listener may
		// request the next page.
		loadfinish = true;
	}

	/**
	 * 异步任务第二步，必须在子线程中执行的方法
	 */
	@Override
	public Object onAsyncTaskInBackground(String methodName, Object[] params)
			throws Exception {
		if (SEARCHRESULT.equals(methodName)) {
			HashMap<String, Object> paramters = new HashMap<String, Object>();
			// page is read when the task runs. The scroll listener has already incremented it, so
			// a scroll after page 1 sends page 2.
			paramters.put("page", page);
			// A non-empty term wins over the category. With neither, categoryId keeps its default
			// 0.
			if(StringUtils.isEmpty(term)){
				paramters.put("categoryId", categoryId);
			}else{
				// The term is URL-encoded as UTF-8, so for example "a b" is sent as "a+b".
				paramters.put("term", URLEncoder.encode(term,"utf-8"));
			}
			return interfaceService.searchProductList(
					getApplicationContext(), paramters);
		}
		return super.onAsyncTaskInBackground(methodName, params);
	}

	/**
	 * 异步任务第一步，主线程中执行 与onAsyncTaskInBackground(String apiMethodName, Object[]
	 * params)配对
	 */
	@Override
	public void onAsyncTaskStart(String methodName, Object[] params) {
		super.onAsyncTaskStart(methodName, params);
		// 显示加载动画
		showLoading(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchResult_back1:
	    case R.id.searchResult_back2:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result);
		// 初始化控件
		initView();
		// 加载数据
		setAdapter();
		// 设置监听器
		setListener();
		executeAsyncTask(SEARCHRESULT);
	}

	/**
	 * 滑动加载更多的监听实现类 OnScrollListener OnScrollListener.SCROLL_STATE_FLING
	 * 手指飞速滚动，onScroll连续调用 OnScrollListener.SCROLL_STATE_IDLE 列表停止滚动
	 * OnScrollListener.SCROLL_STATE_TOUCH_SCROLL 手指滚动列表
	 */
	private final class ScrollListener implements AbsListView.OnScrollListener {

		/**
		 * 该回调会被连续的调用
		 * 
		 * @param firstVisibleItem
		 *            第一个可见条目的位置
		 * @param visibleItemCount
		 *            屏幕可以见的有多少
		 * @param totalItemCount
		 *            这个数是以最初的首个位置开始算起，一共有多少个的item
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			Log.i("MainActivity", "onScroll(firstVisibleItem="
					+ firstVisibleItem + ",visibleItemCount="
					+ visibleItemCount + ",totalItemCount=" + totalItemCount
					+ ")");
			// totalItemCount counts the footer too. With 10 rows and no footer, a last visible
			// position of 9 gives 9 + 1 == 10 and triggers loading; the > 0 check keeps an empty
			// list from triggering.
			if (listView.getLastVisiblePosition() + 1 == totalItemCount
					&& (totalItemCount > 0)) {
				if (hasMore) {
					// loadfinish is set false before the request starts, so repeated onScroll
					// calls during the same load do nothing until onAsyncTaskEnd resets it.
					if (loadfinish) {
						loadfinish = false;
						// 添加加载更多布局
						// The footer is added once and takes no taps, so a tap on it opens nothing.
						if (listView.getFooterViewsCount() == 0) {
							listView.addFooterView(footer, null, false);
						}
						// page is raised before the task starts so the background step sends the
						// next page number, for example 1 becomes 2.
						page++;
						executeAsyncTask(SEARCHRESULT);
					}
				}
			}
		}

		/**
		 * scrollState 滚动的状态 这里有几种 Int scrollState AbsListView.
		 * OnScrollListener.SCROLL_STATE_FLING 飞速移动，连续调用有用 AbsListView.
		 * OnScrollListener.SCROLL_STATE_IDLE
		 * 列表停止，就只有该状态和滚动的时候有用，onScroll一次性调用 AbsListView.
		 * OnScrollListener.SCROLL_STATE_TOUCH_SCROLL 慢慢拖动
		 */
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Only logs the state; paging is driven entirely by onScroll.
			Log.i("MainActivity", "onScrollStateChanged(scrollState="
					+ scrollState + ")");
		}
	}


	@Override
	public void onPause() {
		super.onPause();
		// 释放图片内存缓存
		ImageLoader.getInstance().clearMemoryCache();
		// Releases cached bitmaps when the screen leaves the foreground and requests a garbage
		// collection.
		System.gc();
	}
	
}
