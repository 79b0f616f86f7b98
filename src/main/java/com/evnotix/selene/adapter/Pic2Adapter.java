/*
 * Shows picture paths while skipping the list's first entry, with a delete icon on each picture
 * that the edit flag shows or hides. Every adapter position p maps to list index p+1 in getCount,
 * getItem and getView, so the list must hold at least one entry. All delete icons share one
 * caller-supplied listener and carry their adapter position in the tag for it to read.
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
public class Pic2Adapter extends BaseAdapter {

	private Context context;
	private List<String> list;
	
	private View.OnClickListener onClickListener;//删除图片监听
	
	private boolean isEdit;//是否是编辑状态

	public Pic2Adapter(Context context, List<String> list,boolean isEdit,View.OnClickListener onClickListener) {
		this.context = context;
		this.list = list;
		this.isEdit = isEdit;
		this.onClickListener = onClickListener;
	}

	@Override
	public int getCount() {
		// A list of 4 gives 3 rows, and positions 0 to 2 show list entries 1 to 3.
		return list.size()-1;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position+1);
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
			viewHolder.deleteImg = (ImageView) view.findViewById(R.id.photoItem_delete);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		String path = list.get(position+1);//从第一个开始
		viewHolder.deleteImg.setOnClickListener(onClickListener);
		// The tag holds the adapter position, so the matching list index is this value plus one.
		viewHolder.deleteImg.setTag(position);//图片索引
		if(isEdit){
			viewHolder.deleteImg.setVisibility(View.VISIBLE);
		}else{
			viewHolder.deleteImg.setVisibility(View.GONE);
		}
		if(path.startsWith("http")){
			QwbApplication.getInstance().displayImage(path, viewHolder.img);	
		}else{
			QwbApplication.getInstance().displayImage("file://"+path, viewHolder.img);
		}
		return view;
	}
	class ViewHolder{
		ImageView img;
		ImageView deleteImg;
	}
	public boolean isEdit() {
		return isEdit;
	}
	/**
	 * Only stores the flag. Rows change once they are bound again, since visibility is set in
	 * getView.
	 */
	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}
	
}
