/*
 * Lists the user's published and unpublished products as release_item rows. Each row has a title,
 * subtitle, publish-state label, image and a preview button. The preview button opens
 * ProductDetailActivity for that row's product and passes its id and its unpublished flag as
 * extras. A photo may be a remote URL or a local file path, and getView picks the loader form by
 * its prefix.
 */
package com.evnotix.selene.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnotix.selene.QwbApplication;
import com.evnotix.selene.R;
import com.evnotix.selene.activity.ProductDetailActivity;
import com.evnotix.selene.model.ProductInfo2;

import java.util.List;

/**
 * 我的发布列表
 */
public class ReleaseAdapter extends BaseAdapter {
	private Context context;
	private List<ProductInfo2> list;

	public ReleaseAdapter(Context context, List<ProductInfo2> list) {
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
					R.layout.release_item, null);
			viewHolder = new ViewHolder();
			viewHolder.img = (ImageView) view.findViewById(R.id.releaseItem_img);
			viewHolder.title = (TextView) view
					.findViewById(R.id.releaseItem_productTitle);
			viewHolder.subTitle = (TextView) view
					.findViewById(R.id.releaseItem_productSubTitle);
			viewHolder.statue = (TextView) view
					.findViewById(R.id.releaseItem_statue);
			viewHolder.preview = (TextView) view
					.findViewById(R.id.releaseItem_preview);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		final ProductInfo2 productInfo = list.get(position);
		viewHolder.title.setText(productInfo.getArea() + "·"
				+ productInfo.getName());
		viewHolder.subTitle.setText(productInfo.getSubhead());
		// Both branches set the text, so a recycled row never keeps the previous product's label.
		if(productInfo.isUnRelease()){
			viewHolder.statue.setText("未发布");
		}else{
			viewHolder.statue.setText("已发布");
		}
		if(productInfo.getPhoto().startsWith("http")){
			QwbApplication.getInstance().displayImage(productInfo.getPhoto(),
					viewHolder.img);
		}else{
			QwbApplication.getInstance().displayImage("file://"+productInfo.getPhoto(),
					viewHolder.img);
		}
		// The listener is replaced on every bind and captures the final productInfo, so it always
		// opens the product the row shows now.
		viewHolder.preview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,ProductDetailActivity.class);
				// The id and the unpublished flag go as extras named "productId" and "unRelease".
				intent.putExtra("productId", productInfo.getId());
				intent.putExtra("unRelease", productInfo.isUnRelease());
				context.startActivity(intent);
			}
		});
		return view;
	}

	class ViewHolder {
		ImageView img;
		TextView statue, preview;
		TextView title, subTitle;
	}
}
