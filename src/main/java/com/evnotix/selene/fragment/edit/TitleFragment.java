/*
 * Edits a product's title details (area, name, subhead) and picks its category from a grid loaded
 * from the server. onCreateView runs initView, setData and setListener once, in that order.
 * setData seeds the fields and categoryId from the launching intent and starts the category fetch.
 * The fetch flows through the BaseFragment async hooks: start shows loading, the background call
 * fetches categories, and end builds the grid adapter. Grid clicks change categoryId, and the back
 * button returns it with the text fields as the activity result.
 */
package com.evnotix.selene.fragment.edit;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evnotix.selene.R;
import com.evnotix.selene.activity.AddProductActivity;
import com.evnotix.selene.adapter.CategorySelectAdapter;
import com.evnotix.selene.fragment.BaseFragment;
import com.evnotix.selene.model.CategoryInfo;
import com.evnotix.selene.model.CategoryResponseInfo;
import com.evnotix.selene.model.ExtJsonForm;

public class TitleFragment extends BaseFragment {
	private View rootView;
	private ImageView backImg;
	private TextView titleView;
	private EditText sloganView, subheadView, areaView, nameView, sellPointView;
	private GridView cateGridView;
	private int categoryId;
	private static final String GETCATEGORY = "getCategory";
	private CategorySelectAdapter adapter;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView must run before setData, because setData writes into the views that initView
		// looks up. setListener relies on the grid found there too.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.title_fragment, null);
			initView(rootView);
			setData();
			setListener();
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	private void initView(View view) {
		backImg = (ImageView) view.findViewById(R.id.images_back);
		backImg.setVisibility(View.VISIBLE);
		titleView = (TextView) view.findViewById(R.id.tv_title);
		sloganView = (EditText) view.findViewById(R.id.titleFragment_slogan);
		areaView = (EditText) view.findViewById(R.id.titleFragment_area);
		nameView = (EditText) view.findViewById(R.id.titleFragment_name);
		sellPointView = (EditText) view
				.findViewById(R.id.titleFragment_sellPoint);
		subheadView = (EditText) view.findViewById(R.id.titleFragment_subhead);
		cateGridView = (GridView) view
				.findViewById(R.id.titleFragment_gridView);
		titleView.setText("标题");
		backImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						AddProductActivity.class);
				// categoryId is either the value passed in or the id from the last grid click,
				// since setListener overwrites it on each click.
				intent.putExtra("cate", categoryId);
				intent.putExtra("area", areaView.getText().toString());
				intent.putExtra("name", nameView.getText().toString());
				intent.putExtra("subhead", subheadView.getText().toString());
				getActivity().setResult(AddProductActivity.RESULTCODE_TITLE_OK, intent);
				getActivity().finish();
			}
		});
	}

	private void setAdapter(CategoryResponseInfo info) {
		adapter = new CategorySelectAdapter(getActivity(), info.getList());
		// The category the caller passed is shown as chosen.
		for (int i = 0; i < info.getList().size(); i++) {
			// A categoryId with no matching id, such as the default 0, leaves no position
			// selected. If several ids match, the last match is the one kept.
			if (info.getList().get(i).getId() == categoryId) {
				adapter.setSelectPosition(i);
			}
		}
		cateGridView.setAdapter(adapter);
	}

	private void setData() {
		// categoryId is read here, before the async fetch, so setAdapter can mark the passed
		// category when the list arrives.
		categoryId = getActivity().getIntent().getIntExtra("cate", 0);
		String area = getActivity().getIntent().getStringExtra("area");
		String name = getActivity().getIntent().getStringExtra("name");
		String subhead = getActivity().getIntent().getStringExtra("subhead");
		areaView.setText(area);
		nameView.setText(name);
		subheadView.setText(subhead);
		// Starts the category fetch. The grid stays empty until onAsyncTaskEnd receives a
		// successful result.
		this.executeAsyncTask(GETCATEGORY);
	}

	private void setListener() {
		cateGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						CategoryInfo cate = (CategoryInfo) parent.getAdapter()
								.getItem(position);
						// The adapter only redraws after notifyDataSetChanged, so the highlight
						// moves to the tapped cell.
						adapter.setSelectPosition(position);
						adapter.notifyDataSetChanged();
						categoryId = cate.getId();
					}
				});
	}

	@Override
	public void onAsyncTaskStart(String type, Object[] params) {
		super.onAsyncTaskStart(type, params);
		showLoading(true);
	}

	@Override
	public void onAsyncTaskEnd(String type, String ref, Object[] params,
			Object value) {
		showLoading(false);
		super.onAsyncTaskEnd(type, ref, params, value);
		// The response is matched by ref against the task tag. Its data field holds the category
		// JSON text, which Gson parses into CategoryResponseInfo. An unsuccessful result leaves
		// the grid without an adapter.
		if (GETCATEGORY.equals(ref)) {
			ExtJsonForm result = (ExtJsonForm) value;
			if (result.isSuccess()) {
				setAdapter(new Gson().fromJson(result.getData().toString(),
						CategoryResponseInfo.class));
			}
		}
	}

	@Override
	public Object onAsyncTaskInBackground(String type, Object[] params)
			throws Exception {
		if (GETCATEGORY.equals(type)) {
			// Runs off the UI thread. The returned ExtJsonForm arrives as the value in
			// onAsyncTaskEnd.
			return interfaceService.getCategory(getActivity(), null);
		}
		return super.onAsyncTaskInBackground(type, params);
	}

}
