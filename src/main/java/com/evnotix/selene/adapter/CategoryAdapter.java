/*
 * Shows category rows, each with a CategoryInfo's name and an icon chosen by the row's position
 * rather than by anything in the item. Rows are inflated once and reused through a ViewHolder kept
 * in the view tag, so getView only rebinds the text and the icon.
 */
package com.evnotix.selene.adapter;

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

public class CategoryAdapter extends BaseAdapter {

    private Context context;
    private List<CategoryInfo> list;

    public CategoryAdapter(Context context, List<CategoryInfo> list) {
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row stores its child views in a ViewHolder tag, and a recycled row reads them
        // back, which avoids repeated findViewById lookups.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.category_item, null);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.categoryItem_name);
            viewHolder.img = (ImageView) convertView.findViewById(R.id.categoryItem_img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        CategoryInfo item = list.get(position);
        viewHolder.name.setText(item.getName());
        // Icons follow position, not category data: rows 0 to 3 get category_1, 3, 5 and 7, and
        // rows 4 to 7 get category_2, 4, 6 and 8, so position 4 shows category_2. The list order
        // has to match this mapping for each icon to fit its name.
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
            // Rows from position 8 on set no icon, so they keep whatever the layout or a recycled
            // row left in the image view.
            default:
                break;
        }
        return convertView;
    }

    class ViewHolder {
        TextView name;
        ImageView img;
    }
}
