/*
 * Binds trade records to list rows, showing product, customer, formatted phone, price and
 * quantity, a status label and, for two statuses, a time. getView reuses inflated rows through a
 * ViewHolder. It resets the status color and time on each bind so a recycled row does not keep
 * another trade's values.
 */
package com.evnotix.selene.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnotix.selene.QwbApplication;
import com.evnotix.selene.R;
import com.evnotix.selene.model.TradeInfo;
import com.evnotix.selene.utils.StringUtils;

import java.util.List;

public class TradeAdapter extends BaseAdapter {
	private Context context;
	private List<TradeInfo> list;

	public TradeAdapter(Context context, List<TradeInfo> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Maps a status code to its label. Any code outside 0 to 5 returns an empty string, so the
	 * status view shows nothing.
	 */
	private String getStatue(int statue) {
		String str = "";
		switch (statue) {
		// 未付款0
		case 0:
			str = "未付款";
			break;
		// 已预定1
		case 1:
			str = "已预定";
			break;
		// 已完成2
		case 2:
			str = "已完成";
			break;
		// 已评价3
		case 3:
			str = "已评价";
			break;
		// 已退款4
		case 4:
			str = "已退款";
			break;
		// 已退订5
		case 5:
			str = "已退订";
			break;
		}
		return str;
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

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;
		// Views are looked up only when a row is first inflated and are stored in the tag; later
		// binds reuse them.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.trade_item, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView
					.findViewById(R.id.tradeItem_img);
			holder.productTitle = (TextView) convertView
					.findViewById(R.id.tradeItem_productTitle);
			holder.userName = (TextView) convertView
					.findViewById(R.id.tradeItem_userName);
			holder.phone = (TextView) convertView
					.findViewById(R.id.tradeItem_phone);
			holder.price = (TextView) convertView
					.findViewById(R.id.tradeItem_price);
			holder.count = (TextView) convertView
					.findViewById(R.id.tradeItem_count);
			holder.statue = (TextView) convertView
					.findViewById(R.id.tradeItem_statue);
			holder.creatTime = (TextView) convertView
					.findViewById(R.id.tradeItem_creatTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		TradeInfo item = list.get(position);
		// The title joins area and product name with a middle dot.
		holder.productTitle.setText(item.getArea() + "·"
				+ item.getProductName());
		holder.userName.setText(item.getCustomerName());
		String phone = item.getCustomerCellphone();
		// Dashes go in at offset 3 and then at offset 8. The second offset applies to the already
		// dashed string, so it counts the first dash.
		String phoneStr = StringUtils.stringinsert(phone, "-", 3);
		String phoneStr1 = StringUtils.stringinsert(phoneStr, "-", 8);
		holder.phone.setText(phoneStr1);
		holder.price.setText("￥" + item.getPrice());

		// Shows unit price times count: price 50 and count 2 give ￥50X2.
		holder.count.setText("￥" + item.getPrice() + "X" + item.getCount());

		holder.statue.setText(getStatue(item.getStatus()));
		// Only statuses 4 and 2 set a color and time text; other statuses show the plain color and
		// no time, whatever a recycled row last showed.
		holder.statue.setTextColor(context.getResources().getColor(R.color.black));
		holder.creatTime.setText("");
		// Status 4 shows createTime and status 2 shows completeTime, each in its own color.
		if (item.getStatus() == 4) {
			holder.statue.setTextColor(context.getResources().getColor(
					R.color.order_on));
			holder.creatTime.setText(item.getCreateTime());
		}
		if (item.getStatus() == 2) {
			holder.statue.setTextColor(context.getResources().getColor(
					R.color.button_bg));
			holder.creatTime.setText(item.getCompleteTime());
		}

		QwbApplication.getInstance().displayImage(item.getCustomerAvatar(),
				holder.img);
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		TextView productTitle;
		TextView userName;
		TextView phone;
		TextView price;
		TextView count;
		TextView statue;
		TextView creatTime;
	}

}
