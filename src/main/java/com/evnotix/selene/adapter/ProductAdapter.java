/*
 * Binds ProductInfo entries to product_item rows, showing area and name joined by "·" as the
 * title, the subhead below it, and the photo through the image loader. The first bind of a row
 * inflates it and stores its holder in the tag; later binds reuse that holder.
 */
package com.evnotix.selene.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnotix.selene.QwbApplication;
import com.evnotix.selene.R;
import com.evnotix.selene.model.ProductInfo;

import java.util.List;

/**
 * 我的产品收藏
 * 
 */
public class ProductAdapter extends BaseAdapter {
	private Context context;
	private List<ProductInfo> list;

	public ProductAdapter(Context context, List<ProductInfo> list) {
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
		ProductInfo productInfo = list.get(position);
		// For example, area "A" and name "B" give "A·B".
		viewHolder.title.setText(productInfo.getArea() + "·"
				+ productInfo.getName());
		viewHolder.subTitle.setText(productInfo.getSubhead());
		QwbApplication.getInstance().displayImage(productInfo.getPhoto(),
				viewHolder.img);
		return view;
	}

	class ViewHolder {
		/**
		 * Only img, title and subTitle are looked up and filled; the other holder fields stay
		 * null.
		 */
		ImageView img, img2, collectImg;
		TextView title, price, subTitle, collectNum;
	}
}
