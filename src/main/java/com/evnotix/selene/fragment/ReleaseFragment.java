/*
 * Shows the user's products in a paged list that starts from the products in DBCache and grows
 * with pages fetched by the GETRELEASE task; rows open AddProductActivity when tapped and offer a
 * delete item when swiped. Each onResume calls setData, which rebuilds the adapter from the cache,
 * resets paging to page 1 and starts a fetch. The scroll listener asks for the next page once the
 * last row shows, guarded by hasMore and loadfinish. onAsyncTaskInBackground makes the calls, and
 * onAsyncTaskEnd, matching on message, appends a page or removes a deleted product.
 */
package com.evnotix.selene.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.evnotix.selene.R;
import com.evnotix.selene.activity.AddProductActivity;
import com.evnotix.selene.adapter.ReleaseAdapter;
import com.evnotix.selene.db.DBCache;
import com.evnotix.selene.model.ExtJsonForm;
import com.evnotix.selene.model.ProductInfo2;
import com.evnotix.selene.model.ReleasePageInfo;
import com.evnotix.selene.widget.swipemenulistview.SwipeMenu;
import com.evnotix.selene.widget.swipemenulistview.SwipeMenuCreator;
import com.evnotix.selene.widget.swipemenulistview.SwipeMenuItem;
import com.evnotix.selene.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("InflateParams")
public class ReleaseFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * Task keys used both to start tasks and to tell their answers apart in onAsyncTaskEnd.
	 */
	private static final String GETRELEASE="Getrelease";
	private static final String DELETEPRODUCT="deleteProduct";
	private SwipeMenuListView listView;
	private View addView;
	private View footer;
	private ReleaseAdapter adapter;
	/**
	 * Cleared once the fetched page reaches the server's total page count, which stops further
	 * scroll loads until setData resets it.
	 */
	private boolean hasMore=true;
	/**
	 * False while a GETRELEASE fetch is in flight, so the scroll listener cannot start a second
	 * one.
	 */
	private boolean loadfinish=true;
	/**
	 * One-based page number that the background task reads when it runs, so it must be set before
	 * executeAsyncTask.
	 */
	private int page=1;
	/**
	 * Shared with the adapter; pages are appended and deletions removed in place, followed by
	 * notifyDataSetChanged.
	 */
	private List<ProductInfo2> releaseList=new ArrayList<>(); 
	private View rootView;
	private DBCache dbCache;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is kept across view recreation, so inflating and wiring happen only once
		// per fragment instance.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.release_fragment,null);
			initView(rootView);
			setListener();
			setListMenu();
		}
		// A view can have only one parent, so the kept view is detached from its old container
		// before being returned again.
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
	public void onResume() {
		super.onResume();
		setData();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	private void initView(View view) {
		dbCache=new DBCache(getActivity());
		listView=(SwipeMenuListView) view.findViewById(R.id.release_listView);
		addView=view.findViewById(R.id.release_add);
		footer=getActivity().getLayoutInflater().inflate(R.layout.footer, null);
		listView.setOnScrollListener(new ScrollListener());
		// Adding the footer before setAdapter lets the list wrap the adapter so the footer can be
		// added again later on Android versions that require this order; it is removed at once and
		// shown only while a page loads.
		listView.addFooterView(footer);
		setAdapter();
		listView.removeFooterView(footer);
	}
	private void setAdapter() {
		// Replaces the list object with the cached products; server pages are then appended after
		// them.
		releaseList=dbCache.getProductInfo();
		adapter=new ReleaseAdapter(getActivity(), releaseList);
		listView.setAdapter(adapter);
	}
	/**
	 * 设置 Page和适配器
	 */
	private void setData() {
		setAdapter();
		page=1;
		hasMore=true;
		// Marked busy before the fetch so scrolling during the first load cannot request page 2.
		loadfinish=false;
		executeAsyncTask(GETRELEASE);
	}
	/**
	 * 删除的左滑
	 */
	private void setListMenu() {
		// Every row gets a single red delete item, 200 wide, with white 16-size text.
		SwipeMenuCreator creator=new SwipeMenuCreator() {
			
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem=new SwipeMenuItem(getActivity());
				SwipeMenuItem editView=new SwipeMenuItem(getActivity());
				SwipeMenuItem downView=new SwipeMenuItem(getActivity());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xFE, 0x38,
						0x48)));
				deleteItem.setTitle("点击删除");
				deleteItem.setWidth(200);
				deleteItem.setTitleSize(16);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);
			}
		};
		listView.setMenuCreator(creator);
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Any swipe menu index leads to the delete dialog, since only one item is added.
				ProductInfo2 productInfo=(ProductInfo2) listView.getAdapter().getItem(position);
				showDeleteDialog(productInfo);
				return true;
			}
		});
		listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
			
			@Override
			public void onSwipeStart(int position) {
			}
			
			@Override
			public void onSwipeEnd(int position) {
			}
		});
	}
	private void setListener() {
		addView.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override	
			public void onItemClick(AdapterView<?> adapterView, View v,
					int position, long id) {
				ProductInfo2 productInfo=(ProductInfo2) adapterView.getAdapter().getItem(position);
				Intent intent =new Intent(getActivity(),AddProductActivity.class);
				// Passes the product's id and its unreleased flag as extras.
				intent.putExtra("productId", productInfo.getId());
				intent.putExtra("isUnRelease", productInfo.isUnRelease());
				startActivity(intent);
			}
		});
	}
	private final class ScrollListener implements AbsListView.OnScrollListener{
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			Log.i("MainActivity", "onScroll(firstVisibleItem="+firstVisibleItem+",visibleItemCount="+visibleItemCount+",totalItemCount="+totalItemCount+")");
			// Fires when the last row is visible, for example last visible position 9 with 10
			// items; the count check keeps an empty list from loading.
			if(listView.getLastVisiblePosition()+1==totalItemCount
			&&totalItemCount>0&&hasMore&&loadfinish){
				loadfinish=false;
				// The footer is added once and takes no taps, so a tap on it opens nothing.
				if (listView.getFooterViewsCount() == 0) {
					listView.addFooterView(footer, null, false);
				}
				// Advanced before the task starts because the background method reads the field,
				// not a parameter.
				page++;
				executeAsyncTask(GETRELEASE);
			}
				
		}
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			Log.i("HomeFragment", "onScrollStateChanged(scrollState="+scrollState+")");
		}
	}
	@Override
	public void onAsyncTaskEnd(String taskName, String message,
			Object[] params, Object obj) {
		super.onAsyncTaskEnd(taskName, message, params, obj);
		showLoading(false);
		ExtJsonForm result = (ExtJsonForm) obj;
		// Every answer clears the in-flight flag. An answered page drops the footer; a refused one
		// keeps it and is asked for again by the next scroll.
		if(GETRELEASE.equals(message)){
			loadfinish=true;
			if (result.isSuccess()) {
				listView.removeFooterView(footer);
			} else if (page>1) {
				// For example, a refused request for page 3 sets page back to 2, so the next
				// scroll raises it to 3 again.
				page--;
			}
		}
		if (result.isSuccess()) {
			if(GETRELEASE.equals(message)){
				Gson gson=new Gson();
				// The answer's data is parsed from its string form into the page object.
				ReleasePageInfo releasePageInfo=gson.fromJson(result.getData().toString(),ReleasePageInfo.class);
				// When the last page has arrived, for example page 3 of totalPage 3, paging stops.
				if (page>=releasePageInfo.getTotalPage()) {
					hasMore=false;
				}
				// A null or empty page list leaves the display unchanged.
				if (releasePageInfo.getList()!=null&&releasePageInfo.getList().size()>0) {
					releaseList.addAll(releasePageInfo.getList());
					adapter.notifyDataSetChanged();
				}
			}else if(DELETEPRODUCT.equals(message)){
				// The product passed by showDeleteDialog comes back in params and is removed by
				// equals from the list.
				ProductInfo2 productInfo=(ProductInfo2) params[0];
				releaseList.remove(productInfo);
				adapter.notifyDataSetChanged();
			}
		}
	}
	@Override
	public Object onAsyncTaskInBackground(String taskName, Object[] params)
			throws Exception {
		Object result;
		if(GETRELEASE.equals(taskName)){
			HashMap<String, Object> parames=new HashMap<>();
			parames.put("page", page);
			result = interfaceService.getProductList(getActivity(), parames);
		}else if(DELETEPRODUCT.equals(taskName)){
			ProductInfo2 productInfo=(ProductInfo2) params[0];
			long id=productInfo.getId();
			HashMap<String, Object> parames=new HashMap<>();
			// The product id travels as its own argument; the map is sent empty.
			result = interfaceService.deleteProduct(getActivity(), parames, id);
		}else{
			result = super.onAsyncTaskInBackground(taskName, params);
		}
		return result;
	}
	@Override
	public void onAsyncTaskStart(String taskName, Object[] obj) {
		super.onAsyncTaskStart(taskName, obj);
		// Each task start shows the loading indicator and each end in onAsyncTaskEnd hides it.
		showLoading(true);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.release_add:
			startActivity(new Intent(getActivity(), AddProductActivity.class));
			break;

		default:
			break;
		}
	}
	/**
	 * Asks before deleting; the negative button carries the confirm action and the positive button
	 * cancels.
	 */
	private void showDeleteDialog(final ProductInfo2 productInfo){
		AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
		builder.setTitle("确定要删除该玩点吗？");
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Unreleased products are removed from DBCache and the list at once with no server
				// call; others leave the list only after DELETEPRODUCT succeeds.
				if (productInfo.isUnRelease()) {
					dbCache.deleteProduct(productInfo.getId());
					releaseList.remove(productInfo);
					adapter.notifyDataSetChanged();
				}else{
					executeAsyncTask(DELETEPRODUCT,productInfo);
				}
			}
		});
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
}
