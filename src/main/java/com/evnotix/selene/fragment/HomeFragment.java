/*
 * Shows the home feed, a list that mixes IndexProductInfo and TopicInfo rows and is fetched page
 * by page with stored coordinates. Each resume resets to page 1 and starts GETINDEXTDATA, and the
 * scroll listener asks for the next page when the end is visible. The end hook parses an
 * IndexDataInfo, clears the rows on page 1, appends the list entries and then the products, and
 * refreshes the adapter. The adapter is built once in initView around the list field, so every
 * change goes through that list. Tapping a row opens either the product detail or a product list,
 * depending on its kind.
 */
package com.evnotix.selene.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evnotix.selene.R;
import com.evnotix.selene.activity.BaseActivity;
import com.evnotix.selene.activity.ProductDetailActivity;
import com.evnotix.selene.activity.ProductListActivity;
import com.evnotix.selene.adapter.IndexAdapter;
import com.evnotix.selene.model.ExtJsonForm;
import com.evnotix.selene.model.IndexDataInfo;
import com.evnotix.selene.model.IndexProductInfo;
import com.evnotix.selene.model.TopicInfo;
import com.evnotix.selene.utils.PreferencesUtils;
import com.evnotix.selene.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("InflateParams")
public class HomeFragment extends BaseFragment implements View.OnClickListener {

	private ListView listView;
	private View rootView;
	private View footer;
	private double longitude;
	private double latitude;
	private IndexAdapter adapter;
	private boolean hasMore = true, loadfinish = true;
	private static final String GETINDEXTDATA = "getIndextData";
	private int page = 1;
	/**
	 * The one list the adapter is built with. It is cleared and refilled in place and never
	 * reassigned.
	 */
	private List<Object> list = new ArrayList<Object>();

	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	public Object onAsyncTaskInBackground(String taskName, Object[] params)
			throws Exception {
		if (GETINDEXTDATA.equals(taskName)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("page", page);
			// Coordinates are read from preferences each time a page is requested.
			map.put("lon", PreferencesUtils.getDoubleValues(getActivity(), "Longitude"));
			map.put("lat", PreferencesUtils.getDoubleValues(getActivity(), "Latitude"));
			return interfaceService.getIndexData(getActivity(), map);
		}
		return super.onAsyncTaskInBackground(taskName, params);
	}

	@Override
	public void onAsyncTaskStart(String taskName, Object[] params) {
		super.onAsyncTaskStart(taskName, params);
		// Only the first page shows the blocking loading dialog; later pages show only the list
		// footer.
		if(page == 1){
			showLoading(true);
		}
	}

	@Override
	public void onAsyncTaskEnd(String taskName, String taskKey,
			Object[] params, Object result) {
		super.onAsyncTaskEnd(taskName, taskKey, params, result);
		showLoading(false);
		if (GETINDEXTDATA.equals(taskKey)) {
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
				System.out.println(extJsonForm.getData().toString());
				
				IndexDataInfo indexDataInfo = new Gson().fromJson(extJsonForm
						.getData().toString(), IndexDataInfo.class);
				// A page with no products ends paging.
				if(indexDataInfo.getProducts()==null || indexDataInfo.getProducts().size()<1){
					// Stops the scroll listener from asking for more until the next resume sets
					// hasMore back to true.
					hasMore = false;
					// 去除页脚
					footer.setVisibility(View.GONE);
				}
					
				if(indexDataInfo.getTopics()!=null && indexDataInfo.getTopics().size()>0){
				}
				
				// Page 1 replaces the rows. Rows from getList are appended before the page's
				// products, so this order sets display order. The list holds both
				// IndexProductInfo and TopicInfo items.
				if (page == 1) {
					list.clear();
				}
				if(indexDataInfo.getList()!=null && indexDataInfo.getList().size()>0){
					list.addAll(indexDataInfo.getList());
				}
				
				if(indexDataInfo.getProducts()!=null && indexDataInfo.getProducts().size()>0){
					list.addAll(indexDataInfo.getProducts());
				}
				
				// Rows changed above appear only after this call on the adapter built in
				// setAdapter.
				adapter.notifyDataSetChanged();
			}

		} 
	}

	private final class ScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 滚动状态改变
			Log.i("HomeFragment", "onScrollStateChanged(scrollState="
					+ scrollState + ")");
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// 正在滚动
			Log.i("MainActivity", "onScroll(firstVisibleItem="
					+ firstVisibleItem + ",visibleItemCount="
					+ visibleItemCount + ",totalItemCount=" + totalItemCount
					+ ")");

			// Same trigger as a plain end-of-list check. Example: with 20 items and last visible
			// position 19, 19 + 1 == 20, so page goes up by one and GETINDEXTDATA runs, provided
			// hasMore is true and no request is outstanding.
			if (listView.getLastVisiblePosition() + 1 == totalItemCount
					&& totalItemCount > 0 && hasMore && loadfinish) {
				loadfinish = false;
				// 加上页脚. It is added once and takes no taps, so a tap on it opens nothing.
				if (listView.getFooterViewsCount() == 0) {
					listView.addFooterView(footer, null, false);
				}
				page++;
				executeAsyncTask(GETINDEXTDATA);
			}
		}
	}

	private void initView(View view) {
		footer = getActivity().getLayoutInflater().inflate(
				R.layout.footer, null);
		listView = (ListView) view.findViewById(R.id.home_listView);
		listView.setOnScrollListener(new ScrollListener());
		// 添加页脚
		listView.addFooterView(footer);

		// On older Android versions a footer can only be added before setAdapter. Adding it,
		// setting an adapter and removing it lets the scroll listener add it again later.
		listView.setAdapter(adapter);
		listView.removeFooterView(footer);
		// Builds the real adapter before any result arrives, so the end hook has one to notify.
		setAdapter();
	}
	
	private void setAdapter(){
		// Casts the host to BaseActivity, so this fragment must be hosted by a BaseActivity
		// subclass. The screen width is passed for sizing rows.
		adapter = new IndexAdapter((BaseActivity)this.getActivity(), list,
				ScreenUtils.getScreenWidth(getActivity()));
		listView.setAdapter(adapter);
	}

	private void setData() {
		executeAsyncTask(GETINDEXTDATA);
	}
	
	private void setLocation(){
	}

	private void setListener() {
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Object object = parent.getAdapter().getItem(position);
				// A product of type 2 opens its detail screen by id, and any other type opens a
				// product list with its id and title. Anything that is not an IndexProductInfo is
				// cast to TopicInfo, so list may hold only these two classes.
				if(object instanceof IndexProductInfo){
					IndexProductInfo model = (IndexProductInfo) object;
					if(model.getType() == 2){
						//商品
						Intent intent =new Intent(HomeFragment.this.getActivity(),ProductDetailActivity.class);
						intent.putExtra("productId", model.getId());
						startActivity(intent);
					}else{
						Intent intent =new Intent(HomeFragment.this.getActivity(),ProductListActivity.class);
						intent.putExtra("topicId", model.getId());
						intent.putExtra("title", model.getTitle());
						startActivity(intent);
					}
					
				}else{
					TopicInfo model = (TopicInfo) object;
					Intent intent =new Intent(HomeFragment.this.getActivity(),ProductListActivity.class);
					intent.putExtra("topicId", model.getId());
					intent.putExtra("title", model.getTitle());
					startActivity(intent);
				}
			}
		});
	}

	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			final Bundle savedInstanceState) {
		// The view is built once and reused. On later calls it is detached from its old parent so
		// it can be returned again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.home_fragment, null);
			initView(rootView);
			setLocation();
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
		// Empties the image loader's memory cache and requests garbage collection each time the
		// fragment pauses.
		ImageLoader.getInstance().clearMemoryCache();
		System.gc();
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
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		System.gc();
		super.onHiddenChanged(hidden);
		// When the fragment becomes visible again with rows present, it scrolls back to the first
		// row.
		if (list.size() > 0 && !hidden) {
			listView.setSelection(0);
		}
	}
}
