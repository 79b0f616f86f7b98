/*
 * Binds ProductInfo2 items to rows that show a photo, a title made of area and name, a subtitle
 * and, when the product has share posts, their count. Child views are cached in a ViewHolder on
 * each row's tag and rebound on every getView call.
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
import com.evnotix.selene.model.ProductInfo2;

import java.util.List;

public class DynamicProductAdapter extends BaseAdapter {

    private Context context;
    private List<ProductInfo2> list;

    public DynamicProductAdapter(Context context, List<ProductInfo2> list) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.dynamic_product_item, null);
            viewHolder = new ViewHolder();
            viewHolder.img = (ImageView) convertView.findViewById(R.id.dynamicProductItem_img);
            viewHolder.title = (TextView) convertView.findViewById(R.id.dynamicProductItem_productTitle);
            viewHolder.subTitle = (TextView) convertView.findViewById(R.id.dynamicProductItem_productSubTitle);
            viewHolder.num = (TextView) convertView.findViewById(R.id.dynamicProductItem_num);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ProductInfo2 product = list.get(position);
        // The title joins area and name with a middle dot, so area A and name B give "A·B".
        viewHolder.title.setText(product.getArea() + "·" + product.getName());
        viewHolder.subTitle.setText(product.getSubhead());
        // The count label is shown only for a positive count; 3, for example, becomes "3" followed
        // by the fixed suffix. Zero or less hides the label, which also clears a count left over
        // on a recycled row.
        if (product.getSharePostCount() > 0) {
            viewHolder.num.setText(product.getSharePostCount() + "条评论");
            viewHolder.num.setVisibility(View.VISIBLE);
        } else {
            viewHolder.num.setVisibility(View.GONE);
        }


        QwbApplication.getInstance().displayImage(product.getPhoto(), viewHolder.img);

        return convertView;
    }

    class ViewHolder {
        ImageView img;
        TextView title;
        TextView subTitle;
        TextView num;
    }

}
