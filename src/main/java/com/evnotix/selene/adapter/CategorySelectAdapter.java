/*
 * Lists categories for picking one of them. Each row gets a position-based icon, and the name is
 * coloured differently in the row whose index equals selectPosition. The caller sets the choice
 * with setSelectPosition and reads it back with getSelectPosition. The adapter keeps no link
 * between that index and a CategoryInfo, so the index only refers to the same category while the
 * list order is unchanged.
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

import com.evnotix.selene.R;
import com.evnotix.selene.model.CategoryInfo;

import java.util.List;

public class CategorySelectAdapter extends BaseAdapter {

    private Context context;
    private List<CategoryInfo> list;
    /**
     * -1 means no row is chosen, since no position can equal it.
     */
    private int selectPosition = -1;

    public CategorySelectAdapter(Context context, List<CategoryInfo> list) {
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

    /**
     * Returns -1 until setSelectPosition has been called.
     */
    public int getSelectPosition() {
        return selectPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // The holder is built once per inflated row and reused through the view tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.category_select_item, null);
            viewHolder = new ViewHolder();
            viewHolder.cateName = (TextView) convertView.findViewById(R.id.categorySelectItem_name);
            viewHolder.img = (ImageView) convertView.findViewById(R.id.categorySelectItem_img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        CategoryInfo item = list.get(position);

        // Only the chosen row gets the button_bg text colour; the others are black.
        if (selectPosition == position) {
            viewHolder.cateName.setTextColor(context.getResources().getColor(R.color.button_bg));
        } else {
            viewHolder.cateName.setTextColor(context.getResources().getColor(R.color.black));
        }

        // Uses the same position-to-icon mapping as the plain category list: rows 0 to 7 get
        // category_1, 3, 5, 7, 2, 4, 6 and 8 in that order, so position 1 shows category_3. Rows
        // from 8 on keep the icon of a recycled view.
        switch (position) {
            case 0:
                viewHolder.img.setImageDrawable(context.getResources().getDrawable(R.drawable.category_1));
                break;
            case 1:
                viewHolder.img.setImageDrawable(context.getResources().getDrawable(R.drawable.category_3));
                break;
            case 2:
                viewHolder.img.setImageDrawable(context.getResources().getDrawable(R.drawable.category_5));
                break;
            case 3:
                viewHolder.img.setImageDrawable(context.getResources().getDrawable(R.drawable.category_7));
                break;
            case 4:
                viewHolder.img.setImageDrawable(context.getResources().getDrawable(R.drawable.category_2));
                break;
            case 5:
                viewHolder.img.setImageDrawable(context.getResources().getDrawable(R.drawable.category_4));
                break;
            case 6:
                viewHolder.img.setImageDrawable(context.getResources().getDrawable(R.drawable.category_6));
                break;
            case 7:
                viewHolder.img.setImageDrawable(context.getResources().getDrawable(R.drawable.category_8));
                break;
            default:
                break;
        }
        viewHolder.cateName.setText(item.getName());
        return convertView;
    }

    /**
     * Only stores the index. The caller must call notifyDataSetChanged for the colour change to
     * appear, because visible rows are not rebound otherwise.
     */
    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    class ViewHolder {
        ImageView img;
        TextView cateName;
    }

}
