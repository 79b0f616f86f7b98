/*
 * Feeds a list or grid of local images, each cell showing an ImageItem's thumbnail or, when it has
 * none, its full image. A separate list records the chosen items. addImg and removeImg edit that
 * list and trigger a redraw. getView shows toggleButton and choosetoggle only for items found in
 * the list, so what is drawn follows the selection list rather than any state inside ImageItem.
 */
package com.evnotix.selene.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evnotix.selene.QwbApplication;
import com.evnotix.selene.R;
import com.evnotix.selene.model.ImageItem;
import com.evnotix.selene.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends BaseAdapter {

    private Context context;
    private List<ImageItem> list;
    /**
     * Selection is kept apart from the data list and checked with contains, which compares by
     * ImageItem equality. addImg does not check for duplicates, so an item added twice is still
     * selected after one removeImg.
     */
    private List<ImageItem> selectedDataList = new ArrayList<ImageItem>();

    public AlbumAdapter(Context context, List<ImageItem> list) {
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
     * Returns the live selection list itself, not a copy; changes made through it appear only on
     * the next redraw.
     */
    public List<ImageItem> getSelectedDataList() {
        return selectedDataList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewholder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.album_item, null);
            viewholder = new ViewHolder();
            viewholder.imageView = (ImageView) convertView
                    .findViewById(R.id.image_view);
            viewholder.toggleButton = convertView
                    .findViewById(R.id.toggle_button);
            viewholder.choosetoggle = convertView
                    .findViewById(R.id.choosedbt);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }

        ImageItem item = list.get(position);
        if (!StringUtils.isEmpty(item.getThumbnailPath()))
            QwbApplication.getInstance().displayImage("file://" + item.getThumbnailPath(), viewholder.imageView);
        else
            QwbApplication.getInstance().displayImage("file://" + item.getImagePath(), viewholder.imageView);

        // Both markers are set in either branch because a recycled cell may still show the
        // previous item's selection.
        if (selectedDataList.contains(item)) {
            viewholder.toggleButton.setVisibility(View.VISIBLE);
            viewholder.choosetoggle.setVisibility(View.VISIBLE);
        } else {
            viewholder.toggleButton.setVisibility(View.GONE);
            viewholder.choosetoggle.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHolder {
        public ImageView imageView;
        public View toggleButton;
        public View choosetoggle;
    }

    public void addImg(ImageItem item) {
        selectedDataList.add(item);
        notifyDataSetChanged();
    }

    public void removeImg(ImageItem item) {
        selectedDataList.remove(item);
        notifyDataSetChanged();
    }
}
