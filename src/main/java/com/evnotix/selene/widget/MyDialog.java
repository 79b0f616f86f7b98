/*
 * A dialog that inflates R.layout.mydialog while it is being constructed, so its setters can be
 * used before show(). The setters put text into the code, name, phone, price, count and time
 * views. The image is loaded from a URL through QwbApplication. Tapping the item area closes the
 * dialog.
 */
package com.evnotix.selene.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnotix.selene.QwbApplication;
import com.evnotix.selene.R;

/**
 * 物品已成交
 * 
 */
public class MyDialog extends Dialog {
    /**
     * Kept so that init can inflate the layout with it.
     */
    private Context context;

    View itemLayout;

    TextView codeView;
    ImageView img;
    TextView nameView;
    TextView phoneView;
    TextView priceView;
    TextView countView;
    TextView timeView;

    DialogInterface.OnClickListener rightListener;

    public MyDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;

        // Must run after context is assigned, because inflation uses that field.
        init();
    }

    /**
     * 初始化
     */
    public void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.mydialog,
                null);
        setContentView(view);

        // Every id looked up here must exist in the layout. Otherwise findViewById returns null
        // and the matching setter throws NullPointerException.
        itemLayout = view.findViewById(R.id.tradeDialog_item);

        img = (ImageView) view.findViewById(R.id.tradeDialog_img);
        nameView = (TextView) view.findViewById(R.id.tradeDialog_name);
        phoneView = (TextView) view.findViewById(R.id.tradeDialog_phone);
        priceView = (TextView) view.findViewById(R.id.tradeDialog_price);
        countView = (TextView) view.findViewById(R.id.tradeDialog_count);
        timeView = (TextView) view.findViewById(R.id.tradeDialog_time);
        codeView = (TextView) view.findViewById(R.id.tradeDialog_code);

        // A tap anywhere in the item area dismisses the dialog.
        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Only calls super; the content view was already set in the constructor.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setCode(String code) {
        codeView.setText(code);
    }

    public void setCount(String count) {
        countView.setText(count);
    }

    public void setImg(String url) {
    	// Loading is handed to the application singleton's displayImage, which fills the
    	// ImageView.
    	QwbApplication.getInstance().displayImage(url, img);
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    public void setPhone(String phone) {
        phoneView.setText(phone);

    }

    public void setPrice(String price) {
        priceView.setText(price);

    }

    public void setTime(String time) {
        timeView.setText(time);

    }
}
