/*
 * Binds ProductInfo2 entries to product_item rows, showing name and subhead and loading the photo.
 * Each row's image is sized from a width the caller passes in. The layout params are rebuilt on
 * every bind from that one width, so every row's image gets the same size.
 */
package com.evnotix.selene.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnotix.selene.QwbApplication;
import com.evnotix.selene.R;
import com.evnotix.selene.model.ProductInfo2;

import java.util.List;

public class RelatedListAdapter extends BaseAdapter {
	private Context context;
	private List<ProductInfo2> list;
	/**
	 * The base width for the image size; it must exceed 40 for the size to come out positive.
	 */
	private int imgWidth;

	public RelatedListAdapter(Context context, List<ProductInfo2> list,int imgWidth) {
		this.context = context;
		this.list = list;
		this.imgWidth = imgWidth;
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
					R.layout.product_item, null);
			viewHolder = new ViewHolder();
			viewHolder.img = (ImageView) view.findViewById(R.id.productItem_img);
			viewHolder.title = (TextView) view
					.findViewById(R.id.productItem_productTitle);
			viewHolder.subTitle = (TextView) view
					.findViewById(R.id.productItem_productSubTitle);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		ProductInfo2 productInfo = list.get(position);
		viewHolder.title.setText(productInfo.getName());
		viewHolder.subTitle.setText(productInfo.getSubhead());
		// Uses integer math: width is (imgWidth-40)*2/5 and height is (imgWidth-40)/2*90/180, half
		// of that half. For imgWidth 1080, width is 1040*2/5=416 and height is 520*90/180=260.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((imgWidth-40)*2/5, (imgWidth-40)/2*90/180);
		viewHolder.img.setLayoutParams(layoutParams);
		QwbApplication.getInstance().displayImage(productInfo.getPhoto(),
				viewHolder.img);
		return view;
	}

	class ViewHolder {
		ImageView img;
		TextView title,  subTitle;
	}
}
