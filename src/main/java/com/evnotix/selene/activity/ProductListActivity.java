/*
 * Lists the products of one topic, whose id and title arrive as intent extras. onCreate starts the
 * TOPICPRODUCTLIST async task: its background step fetches the list from interfaceService, and its
 * end step parses the JSON data into IndexProductInfo items and installs a new IndexAdapter.
 * Tapping a row opens ProductDetailActivity with that product's id, and onPause clears the image
 * loader's memory cache.
 */
package com.evnotix.selene.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evnotix.selene.R;
import com.evnotix.selene.adapter.IndexAdapter;
import com.evnotix.selene.model.ExtJsonForm;
import com.evnotix.selene.model.IndexProductInfo;
import com.evnotix.selene.utils.ScreenUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * 首页主题产品列表界面
 */

public class ProductListActivity extends BaseActivity {
	private static final String TOPICPRODUCTLIST = "topicProductList";

	private ListView listView;
	private IndexAdapter adapter;
	/**
	 * Starts empty, so the first adapter shows nothing. onAsyncTaskEnd replaces this reference
	 * with the parsed list, which is why a new adapter is built instead of notifying the old one.
	 */
	private List<Object> productList = new LinkedList<Object>();
	private long topicId;

	private void initView() {
		listView = (ListView) findViewById(R.id.productList_listView);

		String title = getIntent().getStringExtra("title");
		getTitleActionBar().setTitle(title);
		getTitleActionBar().setUpListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// A missing extra gives 0, which is still sent in the request.
		topicId = getIntent().getLongExtra("topicId",0);
	}

	private void setAdapter() {
		// A new adapter is built over the current productList together with the screen width each
		// time this runs.
		adapter = new IndexAdapter(this, productList,
				ScreenUtils.getScreenWidth(this));

		listView.setAdapter(adapter);
	}

	private void setData() {
		executeAsyncTask(TOPICPRODUCTLIST);
	}

	private void setListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Object object = parent.getAdapter().getItem(position);
				// Every item is cast to IndexProductInfo, the only type the end step puts into the
				// list.
				IndexProductInfo info = (IndexProductInfo) object;

				Intent intent = new Intent(ProductListActivity.this,
						ProductDetailActivity.class);
				intent.putExtra("productId", info.getId());
				startActivity(intent);
			}
		});
	}

	@Override
	public void onAsyncTaskEnd(String taskName, String taskKey, Object[] args,
			Object result) {
		super.onAsyncTaskEnd(taskName, taskKey, args, result);

		showLoading(false);

		if (TOPICPRODUCTLIST.equals(taskKey)) {
			ExtJsonForm form = (ExtJsonForm) result;
			// On failure nothing changes, and the list keeps what it already showed.
			if (form.isSuccess()) {
				Gson gson = new Gson();
				productList = gson.fromJson(form.getData().toString(),
						new TypeToken<List<IndexProductInfo>>() {

						}.getType());

				// Rebuilds the adapter, because the old one still holds the list that was
				// replaced.
				setAdapter();
			}
		}
	}

	@Override
	public Object onAsyncTaskInBackground(String taskName, Object[] args)
			throws Exception {
		Object object = null;

		if (TOPICPRODUCTLIST.equals(taskName)) {
			// Passes null as the second argument and the boxed topicId.
			object = interfaceService.getTopicProductList(
					getApplicationContext(), null, Long.valueOf(topicId));
		} else {
			object = super.onAsyncTaskInBackground(taskName, args);
		}

		return object;
	}

	@Override
	public void onAsyncTaskStart(String taskName, Object[] args) {
		super.onAsyncTaskStart(taskName, args);

		showLoading(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_list);

		initView();
		setData();
		setListener();
		// Gives the ListView an adapter over the empty list at once; the end of the async task
		// swaps in the loaded one.
		setAdapter();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clears images cached in memory whenever the screen leaves the foreground, then asks the
		// runtime to collect garbage.
		ImageLoader.getInstance().clearMemoryCache();
		System.gc();
	}
}
