/*
 * Binds each keyword of the given list to a text row. The adapter keeps the caller's list rather
 * than a copy, so the list's size and contents are read afresh on every call.
 */
package com.evnotix.selene.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import com.evnotix.selene.R;

/**
 * 搜索关键字的adapter
 */
public class SearchAdapter extends BaseAdapter {

	private Context context;
	private List<String> list;

	public SearchAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are positions, so they change whenever the list changes.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Inflates a row only when the list view offers no recycled one; a reused row just gets
		// its text replaced.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.search_item, null);
		}
		((TextView) view.findViewById(R.id.searchItem_text)).setText(list.get(position));
		return view;
	}
}
