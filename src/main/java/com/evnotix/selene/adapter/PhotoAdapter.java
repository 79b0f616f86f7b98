/*
 * Shows a list of image paths, one image per row, handing each path to the application's image
 * loader. Each row's view holder is kept in the row's tag, so recycled rows skip the view lookup.
 */
package com.evnotix.selene.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evnotix.selene.QwbApplication;
import com.evnotix.selene.R;

import java.util.List;

/**
 * 图片展示的adapter
 * 
 */
public class PhotoAdapter extends BaseAdapter {

	private Context context;
	private List<String> list;

	public PhotoAdapter(Context context, List<String> list) {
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
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.photo_item, null);
			viewHolder = new ViewHolder();
			viewHolder.img = (ImageView) view.findViewById(R.id.photoItem_img);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		final String path = list.get(position);
		// Stores the path on the image view before loading, so the view carries the path it was
		// last bound to.
		viewHolder.img.setTag(path);
		if(viewHolder.img.getTag().equals(path))
		QwbApplication.getInstance().displayImage(path, viewHolder.img);
		return view;
	}
	class ViewHolder{
		ImageView img;
	}
}
