/*
 * Renders a mixed list of IndexProductInfo and TopicInfo objects, choosing per item between a
 * goods card and a picture card by switching view visibility within one shared row layout. Goods
 * cards carry a collect icon whose FavListener starts AddFavTask or CancelFavTask, depending on
 * the item's collected flag. These tasks call the InterfaceService off the UI thread and, on a
 * successful reply, update the item's flag and count and then redraw. BaseActivity supplies
 * showLoading and serves as the context for the login redirect. imgWidth sets the size of picture
 * cards.
 */
package com.evnotix.selene.adapter;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnotix.selene.QwbApplication;
import com.evnotix.selene.R;
import com.evnotix.selene.activity.BaseActivity;
import com.evnotix.selene.activity.LoginActivity;
import com.evnotix.selene.model.ExtJsonForm;
import com.evnotix.selene.model.IndexProductInfo;
import com.evnotix.selene.model.TopicInfo;
import com.evnotix.selene.service.InterfaceService;
import com.evnotix.selene.service.impl.InterfaceServiceImpl;
import com.evnotix.selene.utils.Clickutils;
import com.evnotix.selene.utils.FontUtil;

import java.util.List;

public class IndexAdapter extends BaseAdapter {

    /**
     * Typed as BaseActivity rather than Context because the collect tasks call its showLoading.
     */
    private BaseActivity context;
    /**
     * Holds IndexProductInfo and TopicInfo objects. For an object of any other type, getView binds
     * nothing and returns the row in whatever state it had.
     */
    private List<Object> list;
    private InterfaceService interfaceService;
    /**
     * Width in pixels for picture cards; their height is derived from it.
     */
    private int imgWidth;

    public IndexAdapter(BaseActivity context, List<Object> list, int imgWidth) {
        this.context = context;
        this.list = list;
        this.imgWidth = imgWidth;
        // Each adapter creates its own service instance, and every collect task it starts uses
        // that instance.
        this.interfaceService = new InterfaceServiceImpl();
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
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.index_item, null);
            viewHolder = new ViewHolder();
            viewHolder.img = (ImageView) convertView.findViewById(R.id.indexItem_img);
            // Keeps the layout's original image params so a goods card can restore them after a
            // picture card on the same recycled row has replaced them.
            viewHolder.imgParams = viewHolder.img.getLayoutParams();
            viewHolder.collectImg = (ImageView) convertView.findViewById(R.id.indexItem_collect);
            viewHolder.img2 = (ImageView) convertView.findViewById(R.id.indexItem_img2);
            viewHolder.imgbg = (ImageView) convertView.findViewById(R.id.indexItem_img3);
            viewHolder.title = (TextView) convertView.findViewById(R.id.indexItem_title);
            viewHolder.subTitle = (TextView) convertView.findViewById(R.id.indexItem_subTitle);
            viewHolder.price = (TextView) convertView.findViewById(R.id.indexItem_price);
            viewHolder.priceText = (TextView) convertView.findViewById(R.id.indexItem_priceText);
            viewHolder.collectNum = (TextView) convertView.findViewById(R.id.indexItem_collectNum);
            viewHolder.productTitle = (TextView) convertView.findViewById(R.id.indexItem_productTitle);
            viewHolder.productSubTitle = (TextView) convertView.findViewById(R.id.indexItem_productSubTitle);

            // The number font is applied only when the row is created. Recycled rows keep it, so
            // binding need not repeat it.
            FontUtil.toNumFont(context, viewHolder.collectNum);
            FontUtil.toNumFont(context, viewHolder.price);
            FontUtil.toNumFont(context, viewHolder.priceText);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Object item = list.get(position);
        if (item instanceof IndexProductInfo) {
            final IndexProductInfo product = (IndexProductInfo) item;
            // Type 2 is the goods card. Every other type of IndexProductInfo is drawn like a
            // topic, with a title, a subhead and a picture.
            if (product.getType() == 2) {
                // 商品
                viewHolder.collectImg.setVisibility(View.VISIBLE);
                viewHolder.collectNum.setVisibility(View.VISIBLE);
                viewHolder.price.setVisibility(View.VISIBLE);
                viewHolder.img2.setVisibility(View.VISIBLE);
                viewHolder.imgbg.setVisibility(View.VISIBLE);
                viewHolder.productTitle.setVisibility(View.VISIBLE);
                viewHolder.productSubTitle.setVisibility(View.VISIBLE);
                viewHolder.title.setVisibility(View.GONE);
                viewHolder.subTitle.setVisibility(View.GONE);
                // A goods card has the image size of the layout, whatever the row showed before.
                viewHolder.img.setLayoutParams(viewHolder.imgParams);

                viewHolder.productTitle.setText(product.getArea() + "·" + product.getName());
                viewHolder.productSubTitle.setText(product.getSubhead());
                viewHolder.priceText.setVisibility(View.VISIBLE);
                // The price is cast to int before display, so any fractional part is cut off;
                // 99.9, for example, shows as "99".
                viewHolder.price.setText((int) product.getPrice() + "");
                viewHolder.collectNum.setText(product.getCollectCount() + "");

                QwbApplication.getInstance().displayImage(product.getPhoto(), viewHolder.img);
                QwbApplication.getInstance().displayImage(product.getOwnerAvatar(), viewHolder.img2);

                if (product.isCollected()) {
                    viewHolder.collectImg.setImageDrawable(context.getResources().getDrawable(
                            R.drawable.collect_on));
                } else {
                    viewHolder.collectImg.setImageDrawable(context.getResources().getDrawable(
                            R.drawable.collect_off));
                }

                // A fresh listener is set on every bind so the icon acts on the item and position
                // shown now, not those of the row the view was recycled from.
                viewHolder.collectImg.setOnClickListener(new FavListener(product, position));
            } else {
                viewHolder.collectImg.setVisibility(View.GONE);
                viewHolder.collectNum.setVisibility(View.GONE);
                viewHolder.price.setVisibility(View.GONE);
                viewHolder.priceText.setVisibility(View.GONE);
                viewHolder.img2.setVisibility(View.GONE);
                viewHolder.imgbg.setVisibility(View.GONE);
                viewHolder.productTitle.setVisibility(View.GONE);
                viewHolder.productSubTitle.setVisibility(View.GONE);
                viewHolder.title.setVisibility(View.VISIBLE);
                viewHolder.subTitle.setVisibility(View.VISIBLE);

                viewHolder.title.setText(product.getTitle());
                // setFakeBoldText on the title's paint draws it bold without needing a bold
                // typeface.
                viewHolder.title.getPaint().setFakeBoldText(true);
                viewHolder.subTitle.setText(product.getSubhead());

                // The height keeps a 540:750 ratio to the width using integer division: an
                // imgWidth of 750 gives 540, and an imgWidth of 1080 gives 583200 / 750 = 777.
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(imgWidth,
                        imgWidth * 540 / 750);
                viewHolder.img.setLayoutParams(param);

                QwbApplication.getInstance().displayImage(product.getPicture(), viewHolder.img);
            }
        } else if (item instanceof TopicInfo) {
            TopicInfo topic = (TopicInfo) item;

            viewHolder.collectImg.setVisibility(View.GONE);
            viewHolder.collectNum.setVisibility(View.GONE);
            viewHolder.price.setVisibility(View.GONE);
            viewHolder.priceText.setVisibility(View.GONE);
            viewHolder.img2.setVisibility(View.GONE);
            viewHolder.imgbg.setVisibility(View.GONE);
            viewHolder.productTitle.setVisibility(View.GONE);
            viewHolder.productSubTitle.setVisibility(View.GONE);
            viewHolder.title.setVisibility(View.VISIBLE);
            viewHolder.subTitle.setVisibility(View.VISIBLE);

            viewHolder.title.setText(topic.getTitle());
            viewHolder.title.getPaint().setFakeBoldText(true);
            viewHolder.subTitle.setText(((TopicInfo) item).getSubhead());

            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(imgWidth,
                    imgWidth * 540 / 750);
            viewHolder.img.setLayoutParams(param);

            QwbApplication.getInstance().displayImage(topic.getPicture(), viewHolder.img);
        }

        return convertView;
    }

    class ViewHolder {
        ImageView img;
        ViewGroup.LayoutParams imgParams;
        ImageView collectImg;
        ImageView img2;
        ImageView imgbg;
        TextView title;
        TextView subTitle;
        TextView price;
        TextView priceText;
        TextView collectNum;
        TextView productTitle;
        TextView productSubTitle;
    }

    /**
     * Click handler for the collect icon, holding the item and the list position from the bind
     * that created it.
     */
    class FavListener implements View.OnClickListener {
        private IndexProductInfo item;
        private int position;

        public FavListener(IndexProductInfo item, int position) {
            super();
            this.item = item;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Taps that Clickutils.isFastClick reports as fast are ignored. Otherwise
            // showLoading(true) is called, and the current collected flag picks the task:
            // collected items get CancelFavTask, all others get AddFavTask.
            if (!Clickutils.isFastClick()) {
                context.showLoading(true);
                if (!item.isCollected()) {
                    new AddFavTask(item, position).execute();
                } else {
                    new CancelFavTask(item, position).execute();
                }
            }
        }
    }


    /**
     * Sends the add request through interfaceService.addCollect in doInBackground and handles the
     * reply on the UI thread in onPostExecute.
     */
    class AddFavTask extends AsyncTask<Void, Void, ExtJsonForm> {
        private IndexProductInfo item;
        private int position;

        public AddFavTask(IndexProductInfo item, int position) {
            super();
            this.item = item;
            this.position = position;
        }

        @Override
        protected ExtJsonForm doInBackground(Void... params) {
            // Any exception is printed and leaves the result null, which onPostExecute treats as
            // no response.
            ExtJsonForm extJsonForm = null;
            try {
                extJsonForm = interfaceService.addCollect(context, null, item.getId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return extJsonForm;
        }

        @Override
        protected void onPostExecute(ExtJsonForm result) {
            super.onPostExecute(result);
            // Loading is hidden before any check, so it is cleared on every outcome, including a
            // null result.
            context.showLoading(false);
            // the request failed and no response was received
            if (result == null) {
                return;
            }
            // Code 700 opens LoginActivity. The item is left unchanged because only code 200
            // updates it.
            if (result.getCode() == 700) {
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
            }
            // Only code 200 together with isSuccess marks the item collected and adds one to its
            // count, so 12 becomes 13. The item is the same object the list holds, and set writes
            // it back at the captured position before the redraw.
            if (result.getCode() == 200) {
                if (result.isSuccess()) {
                    item.setCollected(true);
                    item.setCollectCount(item.getCollectCount() + 1);
                    list.set(position, item);
                    notifyDataSetChanged();
                    System.out.println("添加收藏成功");
                }
            }
        }
    }

    /**
     * Mirror of AddFavTask that removes the entry through deleteCollect.
     */
    class CancelFavTask extends AsyncTask<Void, Void, ExtJsonForm> {
        private IndexProductInfo item;
        private int position;

        public CancelFavTask(IndexProductInfo item, int position) {
            super();
            this.item = item;
            this.position = position;
        }

        @Override
        protected ExtJsonForm doInBackground(Void... params) {
            ExtJsonForm extJsonForm = null;
            try {
                extJsonForm = interfaceService.deleteCollect(context, null, item.getId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return extJsonForm;
        }

        @Override
        protected void onPostExecute(ExtJsonForm result) {
            super.onPostExecute(result);
            context.showLoading(false);
            // the request failed and no response was received
            if (result == null) {
                return;
            }
            // Code 700 opens LoginActivity, as adding does.
            if (result.getCode() == 700) {
                context.startActivity(new Intent(context, LoginActivity.class));
            }
            // On code 200 with success, the item is marked not collected and its count drops by
            // one, so 13 becomes 12; then the list is redrawn.
            if (result.getCode() == 200) {
                if (result.isSuccess()) {
                    item.setCollected(false);
                    item.setCollectCount(item.getCollectCount() - 1);
                    list.set(position, item);
                    notifyDataSetChanged();

                    System.out.println("取消收藏成功");
                }
            }
        }
    }
}
