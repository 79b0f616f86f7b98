/*
 * Search screen that shows a category list by default and switches to a search mode with history
 * and hot keyword chips once the keyword field is touched. setData starts the GETCATEGORY and
 * GETHOTSEARCH tasks and redraws both chip rows; their answers fill the category list and replace
 * the hot list. History keywords come from DBCache, are saved when Enter is pressed with non-empty
 * text, and can be cleared. Chips, categories and Enter open SearchResultActivity with a keyword
 * or category, and the map icon opens MapSearchActivity; cancel returns to the category view.
 */
package com.evnotix.selene.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evnotix.selene.R;
import com.evnotix.selene.activity.MapSearchActivity;
import com.evnotix.selene.activity.SearchResultActivity;
import com.evnotix.selene.adapter.CategoryAdapter;
import com.evnotix.selene.adapter.SearchAdapter;
import com.evnotix.selene.db.DBCache;
import com.evnotix.selene.model.CategoryInfo;
import com.evnotix.selene.model.CategoryResponseInfo;
import com.evnotix.selene.model.ExtJsonForm;
import com.evnotix.selene.model.HotResponseInfo;
import com.evnotix.selene.utils.StringUtils;
import com.evnotix.selene.widget.XCFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Task keys that start the background calls and select how each answer is applied.
	 */
	private static final String GETHOTSEARCH = "getHotSearch";
	private static final String GETCATEGORY = "category";
	private ListView categoryListView;
	private View rootView;
	private EditText keywordView;
	private ImageView mapImg;
	private TextView cancelView;
	private View cleanHistoryView;
	private XCFlowLayout hotListView;
	private XCFlowLayout historyListView;
	private View searchLayout;
	private SearchAdapter historyAdapter;
	private SearchAdapter hotAdapter;
	/**
	 * Replaced on each setHistoryView call with the keywords read from DBCache.
	 */
	private List<String> historyList=new ArrayList<>();
	/**
	 * Empty until the hot-search task answers, so chips drawn before then show nothing; afterwards
	 * it holds the last list received.
	 */
	private List<String> hotList=new ArrayList<>();
	private DBCache dbCache;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is inflated, wired and loaded once, then reused when the view is
		// recreated.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.search_fragment, null);
			initView(rootView);
			setData();
			setListener();
		}
		// Detached from any earlier parent because a view can be attached to only one container.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		setData();
	}

	private void initView(View view) {
		mapImg = (ImageView) view.findViewById(R.id.search_mapImg);
		keywordView = (EditText) view.findViewById(R.id.search_keyword);
		cancelView = (TextView) view.findViewById(R.id.search_cancel);
		cleanHistoryView = view.findViewById(R.id.search_cleanHistory);
		categoryListView = (ListView) view
				.findViewById(R.id.search_categoryListView);
		searchLayout = view.findViewById(R.id.search_searchLayout);
		historyListView=(XCFlowLayout) view.findViewById(R.id.search_historyListView);
		hotListView=(XCFlowLayout) view.findViewById(R.id.search_hotListView);
		historyAdapter = new SearchAdapter(getActivity(), historyList);
		hotAdapter = new SearchAdapter(getActivity(), hotList);
		dbCache=new DBCache(getActivity());
	}

	private void setAdapter(CategoryResponseInfo categoryResponseInfo) {
		CategoryAdapter categoryAdapter = new CategoryAdapter(getActivity(),
				categoryResponseInfo.getList());
		categoryListView.setAdapter(categoryAdapter);
	}

	private void setData() {
		executeAsyncTask(GETCATEGORY);
		executeAsyncTask(GETHOTSEARCH);
		// Chips are redrawn from the current lists; hot chips show the last received answer until
		// the new one arrives.
		setHistoryView();
		setHotView();
	}


	@SuppressLint("InflateParams")
	private void setHistoryView() {
		// Cleared first so repeated calls, from onResume, touch or clearing, do not stack
		// duplicate chips.
		historyListView.removeAllViews();
		historyList=dbCache.getKeywords(20);
		for (String history : historyList) {
			View text_search=LayoutInflater.from(getActivity()).inflate(R.layout.search_item, null);
			TextView historyItem=(TextView) text_search.findViewById(R.id.searchItem_text);
			historyItem.setText(history);
			// The tag carries the keyword that onClick reads in its searchItem_text case.
			historyItem.setTag(history);
			// All chips share this fragment's onClick, which routes them by the searchItem_text
			// id.
			historyItem.setOnClickListener(this);
			ViewGroup.MarginLayoutParams params=new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			historyListView.addView(text_search, params);
		}
		historyListView.setVisibility(View.VISIBLE);
	}
	
	private void setHotView() {
		hotListView.removeAllViews();
		for (String hot : hotList) {
			View text_search=LayoutInflater.from(getActivity()).inflate(R.layout.search_item, null);
			TextView hotItem=(TextView) text_search.findViewById(R.id.searchItem_text);
			hotItem.setText(hot);
			hotItem.setTag(hot);
			hotItem.setOnClickListener(this);
			ViewGroup.MarginLayoutParams params=new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			hotListView.addView(text_search, params);
		}
		hotListView.setVisibility(View.VISIBLE);
	}

	private void setListener() {
		mapImg.setOnClickListener(this);
		cancelView.setOnClickListener(this);
		cleanHistoryView.setOnClickListener(this);
		historyListView.setOnClickListener(this);
		hotListView.setOnClickListener(this);
		keywordView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-up of Enter is handled, so one press starts one search; returning
				// true consumes it.
				if (keyCode == KeyEvent.KEYCODE_ENTER &&event.getAction() == KeyEvent.ACTION_UP) {
					String keyword=keywordView.getText().toString();
					// An empty keyword is not saved to history but still opens the result screen
					// with empty text.
					if (!StringUtils.isEmpty(keyword)) {
						dbCache.putKeyword(keyword);
					}
					Intent intent=new Intent(getActivity(), SearchResultActivity.class);
					intent.putExtra("keyword", keyword);
					startActivity(intent);
					return true;
				}
				return false;
			}
		});
		// Touching the field switches to search mode; returning false lets the field still take
		// focus and the keyboard.
		keywordView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mapImg.setVisibility(View.GONE);
				cancelView.setVisibility(View.VISIBLE);
				categoryListView.setVisibility(View.GONE);
				searchLayout.setVisibility(View.VISIBLE);
				setHistoryView();
				setHotView();
				return false;
			}
		});
		categoryListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View itemView,
							int position, long id) {
						CategoryInfo categoryInfo=(CategoryInfo) parent.getAdapter().getItem(position);
						Intent intent=new Intent(getActivity(), SearchResultActivity.class);
						// The category object itself is passed to the result screen as an extra.
						intent.putExtra("categoryInfo", categoryInfo);
						startActivity(intent);
					}
				});
	}

	@Override
	public void onAsyncTaskEnd(String taskName, String message,
			Object[] params, Object obj) {
		super.onAsyncTaskEnd(taskName, message, params, obj);
		showLoading(false);
		ExtJsonForm result = (ExtJsonForm) obj;
		if (result.isSuccess()) {
			if (GETCATEGORY.equals(message)) {
				Gson gson = new Gson();
				CategoryResponseInfo category = gson.fromJson(result.getData()
						.toString(), CategoryResponseInfo.class);
				setAdapter(category);
			}else if (GETHOTSEARCH.equals(message)) {
				Gson gson=new Gson();
				HotResponseInfo hotRespone=gson.fromJson(result.getData().toString(), HotResponseInfo.class);
				// The hot list is replaced by the server's list and the hot chips are redrawn from
				// it.
				hotList=hotRespone.getList();
				setHotView();
			}
		}
	}

	@Override
	public Object onAsyncTaskInBackground(String taskName, Object[] params)
			throws Exception {
		Object result;
		if (GETCATEGORY.equals(taskName)) {
			// Both lookups send no parameters.
			result = interfaceService.getCategory(getActivity(), null);
		}else if(GETHOTSEARCH.equals(taskName)){
			result=interfaceService.getHotList(getActivity(), null);
		}else {
			result = super.onAsyncTaskInBackground(taskName, params);
		}
		return result;
	}

	@Override
	public void onAsyncTaskStart(String taskName, Object[] obj) {
		super.onAsyncTaskStart(taskName, obj);
		showLoading(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Same switch into search mode as the touch listener, hiding the map icon and categories.
		case R.id.search_keyword:
			mapImg.setVisibility(View.GONE);
			cancelView.setVisibility(View.VISIBLE);
			categoryListView.setVisibility(View.GONE);
			searchLayout.setVisibility(View.VISIBLE);
			setHistoryView();
			setHotView();
			break;
		case R.id.search_mapImg:
			startActivity(new Intent(getActivity(), MapSearchActivity.class));
			break;
		case R.id.search_cancel:
			// Leaves search mode: clears the text, restores the category list and hides the
			// keyboard.
			keywordView.setText("");
			mapImg.setVisibility(View.VISIBLE);
			cancelView.setVisibility(View.GONE);
			categoryListView.setVisibility(View.VISIBLE);
			searchLayout.setVisibility(View.GONE);
			// The keyboard is hidden using the keyword field's window token.
			InputMethodManager inputMM =  (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMM.hideSoftInputFromWindow(keywordView.getWindowToken(), 0);
			break;
		case R.id.search_cleanHistory:
			// Stored keywords are cleared first so the redraw finds an empty history and shows no
			// chips.
			dbCache.cleanKeyword();
			setHistoryView();
			break;
		case R.id.searchItem_text:
			// The keyword comes from the chip's tag, set when the chip was built.
			String keyword=(String) v.getTag();
			Intent intent=new Intent(getActivity(), SearchResultActivity.class);
			intent.putExtra("keyword", keyword);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
