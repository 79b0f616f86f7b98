/*
 * Shows a paged list of products fetched with a stored timestamp, and loads the next page when the
 * list is scrolled to its end. Each resume resets to page 1 and starts the GETDYNAMIC task. The
 * background hook builds the request from page and the timestamp, and the end hook parses a
 * ReleasePageInfo, replaces or appends rows, and stores a new timestamp. The page, hasMore and
 * loadfinish fields are shared between the scroll listener and the end hook, so scrolling starts
 * at most one page request until the previous one answers. Tapping a row opens DynamicActivity for
 * that product.
 */
package com.evnotix.selene.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.evnotix.selene.R;
import com.evnotix.selene.activity.DynamicActivity;
import com.evnotix.selene.adapter.DynamicProductAdapter;
import com.evnotix.selene.db.DBCache;
import com.evnotix.selene.model.ExtJsonForm;
import com.evnotix.selene.model.ProductInfo2;
import com.evnotix.selene.model.ReleasePageInfo;
import com.evnotix.selene.utils.StringUtils;
import com.evnotix.selene.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("InflateParams")
public class DynamicFragment extends BaseFragment implements View.OnClickListener {

	private ListView listView;
	private View rootView;
	private static final String GETDYNAMIC = "getDynamic";
	private DynamicProductAdapter adapter;
	private View footer;
	/**
	 * 1-based page to request. The scroll listener increments it before each request, and the end
	 * hook decrements it again when a later page is refused.
	 */
	private int page = 1;
	/**
	 * hasMore turns false once the last page has arrived. loadfinish is false while a page request
	 * is outstanding, and that blocks further scroll loads.
	 */
	private boolean hasMore = true, loadfinish = true;
	private List<ProductInfo2> dynamicList = new ArrayList<ProductInfo2>();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.collect_myCollect:
			// Requests the current page again without changing page.
			executeAsyncTask(GETDYNAMIC);
			break;

		default:
			break;
		}

	}
	
	/**
	 * Reads the stored last_timestamp and falls back to TimeUtils.getNowDay() when it is empty.
	 * The end hook overwrites it after each successful load.
	 */
	private String getLastTime(){
		DBCache dbCache = new DBCache(getActivity());
		String lastTime = dbCache.getValue("last_timestamp");
		if(StringUtils.isEmpty(lastTime)){
			lastTime = TimeUtils.getNowDay();
		}
		return lastTime;
	}

	@Override
	public Object onAsyncTaskInBackground(String taskName, Object[] params)
			throws Exception {
		if (GETDYNAMIC.equals(taskName)) {
			Map<String, Object> params1 = new HashMap<String, Object>();
			params1.put("page", page);
			params1.put("timestamp", getLastTime());
			// The request reads page when the task runs, so the scroll listener must increment it
			// before calling executeAsyncTask.
			return interfaceService.getProductList(getActivity(), params1);
		}
		return super.onAsyncTaskInBackground(taskName, params);
	}

	@Override
	public void onAsyncTaskStart(String taskName, Object[] params) {
		super.onAsyncTaskStart(taskName, params);
		// Shown for every page, including pages loaded by scrolling.
		showLoading(true);
	}

	@Override
	public void onAsyncTaskEnd(String taskName, String taskKey,
			Object[] params, Object result) {
		super.onAsyncTaskEnd(taskName, taskKey, params, result);
		showLoading(false);
		if (GETDYNAMIC.equals(taskKey)) {
			ExtJsonForm extJsonForm = (ExtJsonForm) result;
			// Every answer clears the in-flight flag. An answered page drops the footer; a refused one
			// keeps it and is asked for again by the next scroll.
			loadfinish = true;
			if (extJsonForm.isSuccess()) {
				listView.removeFooterView(footer);
			} else if (page > 1) {
				page--;
			}
			if (extJsonForm.isSuccess()) {
			     ReleasePageInfo releasePageInfo = new Gson().fromJson(extJsonForm.getData()
			    		 .toString(), ReleasePageInfo.class);
			    	
				// The last page is reached when page equals the total page count. For example,
				// page 3 of 3 stops further loading.
				if(page==releasePageInfo .getTotalPage()){
					hasMore = false;
				}
				//写入时间戳。
				DBCache dbCache = new DBCache(getActivity());
				// Stored before the rows are applied, so the next request, including the reload on
				// resume, sends this newer value.
				dbCache.putValue("last_timestamp", TimeUtils.getNowDay());
				
				
				if(releasePageInfo.getList()!=null && releasePageInfo.getList().size()>0){
					
					// Page 1 replaces the list object and builds a new adapter around it. Later
					// pages append to that list and rely on the adapter made by page 1. A page
					// with no rows changes nothing.
					if(page==1)
					{
						dynamicList = releasePageInfo.getList();
						setAdapter();
					}else{
						dynamicList.addAll(releasePageInfo.getList());
						adapter.notifyDataSetChanged();
					}
				}
				
				
			}

		} 
	}

	/**
	 * On older Android versions a footer can only be added before setAdapter, so adding and then
	 * removing it here lets the scroll listener add it back later. adapter is still null at this
	 * point; the first page-1 result creates it.
	 */
	private void initView(View view) {
		listView = (ListView) view.findViewById(R.id.dynamic_listView);
		footer = getActivity().getLayoutInflater().inflate(
				R.layout.footer, null);
		listView.setOnScrollListener(new ScrollListener());
		// 添加页脚
		listView.addFooterView(footer);
		listView.setAdapter(adapter);
		listView.removeFooterView(footer);
	}

	private void setAdapter() {
		adapter = new DynamicProductAdapter(getActivity(), dynamicList);
		listView.setAdapter(adapter);
	}

	private void setData() {
		executeAsyncTask(GETDYNAMIC);
	}

	private void setListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps reach only product rows, because the footer is added as non-selectable.
				ProductInfo2 myCollectInfo = (ProductInfo2) parent
						.getAdapter().getItem(position);
					Intent intent = new Intent(DynamicFragment.this
							.getActivity(), DynamicActivity.class);
					
					intent.putExtra("productUrl", myCollectInfo.getPhoto());
					intent.putExtra("productName", myCollectInfo.getName());
					intent.putExtra("productId", myCollectInfo.getId());
					intent.putExtra("isFromSelf", true);
					startActivity(intent);

			}

		});
	}

	private final class ScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// Fires when the last row, footer included, is visible, the list is not empty, more
			// pages remain and no request is outstanding. Example: with 10 items and last visible
			// position 9, 9 + 1 == 10, so page goes from 1 to 2 and a request starts.
			if (listView.getLastVisiblePosition() + 1 == totalItemCount
					&& totalItemCount > 0 && hasMore && loadfinish) {
				loadfinish = false;
				// 加上页脚
				// The footer is added once and takes no taps, so a tap on it opens nothing.
				if (listView.getFooterViewsCount() == 0) {
					listView.addFooterView(footer, null, false);
				}
				page++;
				executeAsyncTask(GETDYNAMIC);
			}
		}
	}

	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			final Bundle savedInstanceState) {
		// The view is built once and reused. On later calls it is detached from its old parent so
		// it can be returned again without having two parents.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.dynamic_fragment, null);
			initView(rootView);
			setListener();
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Each resume reloads from page 1.
	 */
	public void onResume() {
		super.onResume();
		page = 1;
		hasMore = true;
		// Cleared so scrolling cannot start another request until this page-1 load answers.
		loadfinish = false;
		setData();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
}
