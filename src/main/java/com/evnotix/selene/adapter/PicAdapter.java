/*
 * Shows locally picked pictures plus one trailing tile, so it reports one more row than the list
 * holds. Positions below list.size() load a file path and show the delete icon. The position equal
 * to list.size() loads a fixed drawable through the image loader with the app's display options
 * and hides the delete icon. An empty list shows only the trailing tile.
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
 * 产品广播的图片提交
 * 
 */
public class PicAdapter extends BaseAdapter {

	private Context context;
	private List<String> list;

	public PicAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// 多返回一个是为了添加按钮
		return list.size() + 1;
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
			view = LayoutInflater.from(context).inflate(R.layout.photo_item,
					null);
			viewHolder = new ViewHolder();
			viewHolder.img = (ImageView) view.findViewById(R.id.photoItem_img);
			viewHolder.deleteImg = (ImageView) view
					.findViewById(R.id.photoItem_delete);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// This is the extra trailing slot. Both branches set the delete icon's visibility because
		// rows are recycled between the two kinds.
		if (position == list.size()) {
			QwbApplication
					.getInstance()
					.mImageLoader
					.displayImage(
							"drawable://2130837505",
							viewHolder.img,
							QwbApplication.getInstance().mDisplayImageOptions);
			viewHolder.deleteImg.setVisibility(View.GONE);
		} else {
			viewHolder.deleteImg.setVisibility(View.VISIBLE);
			String path = list.get(position);
			// List entries are treated as local file paths.
			QwbApplication.getInstance().displayImage("file://" + path,viewHolder.img);
		}
		return view;
	}

	class ViewHolder {
		ImageView img;
		ImageView deleteImg;
	}
}
