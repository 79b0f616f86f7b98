/*
 * Feeds a list of TradeInfo orders into list rows that show the product image, title, subtitle,
 * creation time, price, quantity, a status label and one action button. The integer order status
 * drives three things in getView: the label from getStatue, the button text from getOperate, and
 * which OperateOrder callback the button fires. These three switches must stay in step whenever a
 * status is added or changed. The caller supplies the callback and can push one changed order back
 * through updateData, which rewrites the shared list and redraws.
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
import com.evnotix.selene.utils.FontUtil;
import com.evnotix.selene.utils.StringUtils;

import java.util.List;

/**
 * 我的订单
 */
public class OrderAdapter extends BaseAdapter {
	private Context context;
	private List<TradeInfo> list;
	/**
	 * Receives the button actions; it is called from the row click listeners, so it must be
	 * non-null before any row is tapped.
	 */
	private OperateOrder operateOrder;
	private int screenWidth;

	public OrderAdapter(Context context, List<TradeInfo> list,OperateOrder operateOrder, int screenWidth) {
		this.context = context;
		this.list = list;
		this.operateOrder = operateOrder;
		this.screenWidth = screenWidth;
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

	/**
	 * 订单状态对应的显示文字
	 */
	private String getStatue(int status) {
		// Any status outside 0 to 5 falls through to "未知".
		String statue = "未知";
		switch (status) {
		case 0:
			statue = "未付款";
			break;
		case 1:
			statue = "已预定";
			break;
		case 2:
			statue = "已完成";
			break;
		case 3:
			statue = "已评价";
			break;
		case 4:
			statue = "已退款";
			break;
		case 5:
			statue = "已退订";
			break;
		}
		return statue;
	}

	/**
	 * 订单状态对应的操作按钮文字
	 */
	private CharSequence getOperate(int operatePreStatus) {
		// Statuses 3, 4 and 5 all map to "删除". An unknown status keeps "不可操作", and for it the
		// click listener in getView calls nothing.
		String operate = "不可操作";
		switch (operatePreStatus) {
		case 0:
			operate = "去支付";
			break;
		case 1:
			operate = "退订";
			break;
		case 2:
			operate = "去评价";
			break;
		case 3:
			operate = "删除";
			break;
		case 4:
			operate = "删除";
			break;
		case 5:
			operate = "删除";
			break;
		}
		return operate;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// On first use the row is inflated, its views are looked up once and the holder is stored
		// in the tag. A recycled row skips all of that and reads the holder back.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.order_item, null);
			viewHolder = new ViewHolder();
			viewHolder.img = (ImageView) view.findViewById(R.id.orderItem_img);
			viewHolder.productTitle = (TextView) view
					.findViewById(R.id.orderItem_productTitle);
			viewHolder.time = (TextView) view.findViewById(R.id.orderItem_time);
			viewHolder.price = (TextView) view
					.findViewById(R.id.orderItem_price);
			viewHolder.count = (TextView) view
					.findViewById(R.id.orderItem_count);
			viewHolder.code = (TextView) view.findViewById(R.id.orderItem_code);
			viewHolder.subTitle = (TextView) view
					.findViewById(R.id.orderItem_subTitle);
			viewHolder.statue = (TextView) view
					.findViewById(R.id.orderItem_statue);
			viewHolder.operate = (TextView) view
					.findViewById(R.id.orderItem_operate);
			// The number font is applied only when a row is inflated; recycled rows keep it.
			FontUtil.toNumFont(context, viewHolder.price);
			FontUtil.toNumFont(context, viewHolder.time);
			FontUtil.toNumFont(context, viewHolder.count);
			FontUtil.toNumFont(context, viewHolder.code);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		final TradeInfo tradeInfo = list.get(position);
		viewHolder.time.setText(tradeInfo.getCreateTime());
		viewHolder.price.setText("￥"+tradeInfo.getPrice());
		// Shows unit price times quantity, e.g. price 25 and count 3 gives "25X3".
		viewHolder.count.setText(tradeInfo.getPrice()+"X"+tradeInfo.getCount());
		// Only status 1 shows the code. The else branch hides it because a recycled row may still
		// show the code of an earlier status-1 order.
		if(tradeInfo.getStatus()==1){
			viewHolder.code.setText("消费验证码："+StringUtils.toCodeFrom(tradeInfo.getCode()));
			viewHolder.code.setVisibility(View.VISIBLE);
		}else{
			viewHolder.code.setVisibility(View.GONE);
		}
		viewHolder.productTitle.setText(tradeInfo.getArea() + "·"
				+ tradeInfo.getProductName());
		viewHolder.subTitle.setText(tradeInfo.getSubhead());
		viewHolder.statue.setText(getStatue(tradeInfo.getStatus()));
		viewHolder.operate.setText(getOperate(tradeInfo.getStatus()));

		QwbApplication.getInstance().displayImage(tradeInfo.getPhoto(),
				viewHolder.img);
		// A new listener replaces the previous one on every bind, so a click acts on the order and
		// position now shown. Example: status 1 shows "已预定" with button "退订", and a click calls
		// cancelTrade.
		viewHolder.operate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirrors getOperate case by case: 0 pay, 1 cancel, 2 comment, 3 to 5 delete.
				switch (tradeInfo.getStatus()) {
				case 0:
					operateOrder.prePay(tradeInfo,position);
					break;
				case 1:
					operateOrder.cancelTrade(tradeInfo,position);
					break;
				case 2:
					operateOrder.commentTrade(tradeInfo,position);
					break;
				case 3:
				case 4:
				case 5:
					operateOrder.deleteTrade(tradeInfo,position);
					break;
				}
			}
		});
		return view;
	}

	class ViewHolder {
		ImageView img;
		TextView statue, operate;
		TextView productTitle,code, subTitle, price, count, time;
	}

	public interface OperateOrder {
		// 删除订单
		public void deleteTrade(TradeInfo tradeInfo,int position);

		// 去评价
		public void commentTrade(TradeInfo tradeInfo,int position);

		// 去支付
		public void prePay(TradeInfo tradeInfo,int position);

		// 退订
		public void cancelTrade(TradeInfo tradeInfo,int position);
	}
	
	/**
	 * Replaces the order at position, which must be within the list, and redraws all rows. It
	 * writes into the same list object the constructor received, so the caller's list changes too.
	 */
	public void updateData(int position,TradeInfo tradeInfo){
		list.set(position, tradeInfo);
		notifyDataSetChanged();
	}
}
