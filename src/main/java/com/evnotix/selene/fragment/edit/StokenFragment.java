/*
 * Lets the user edit a product's stock count and price and hands both back to the calling
 * activity. The view is inflated once and reused. initView fills the two fields from the extras
 * "inventory" and "price" on the activity's launching intent. The back button then returns the
 * edited values as a result and finishes the activity.
 */
package com.evnotix.selene.fragment.edit;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnotix.selene.R;
import com.evnotix.selene.activity.AddProductActivity;
import com.evnotix.selene.fragment.BaseFragment;
import com.evnotix.selene.utils.FontUtil;
import com.evnotix.selene.utils.StringUtils;

import java.math.BigDecimal;

public class StokenFragment extends BaseFragment {
	private View rootView;
	private ImageView backImg;
	private TextView titleView;
	private EditText stokeView, priceView;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept in rootView across calls. On a later call it may still be
		// attached to the container it was first added to. It is detached first, because a view
		// with a parent cannot be added to another one.
		if (rootView == null) {
			// Inflating with a null root leaves the layout params of the root unapplied, which is
			// why InflateParams is suppressed above.
			rootView = inflater.inflate(R.layout.stoken_fragment, null);
			initView(rootView);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	private void initView(View view) {
		backImg = (ImageView) view.findViewById(R.id.images_back);
		backImg.setVisibility(View.VISIBLE);
		titleView = (TextView) view.findViewById(R.id.tv_title);
		stokeView = (EditText) view.findViewById(R.id.stokenFragment_stoke);
		priceView = (EditText) view.findViewById(R.id.stokenFragment_price);
		titleView.setText("设置库存");
		// Each extra is put only when its field is non-empty, so a blank field leaves that key out
		// of the result intent instead of sending zero.
		backImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						AddProductActivity.class);
				if (!StringUtils.isEmpty(stokeView.getText().toString())) {
					int k = Integer.valueOf(stokeView.getText().toString());
					intent.putExtra("inventory", k);
				}
				if (!StringUtils.isEmpty(priceView.getText().toString())) {
					double j = Double.valueOf(priceView.getText().toString());
					intent.putExtra("price", j);
				}
				// The result code must be set before finish so that AddProductActivity receives it
				// in its result callback.
				getActivity().setResult(AddProductActivity.RESULTCODE_STOKEN_OK, intent);
				getActivity().finish();
			}
		});
		// Missing extras default to 0, so a product with no stock yet shows "0" in both fields;
		// for example, 5 shows as "5".
		int numb = getActivity().getIntent().getIntExtra("inventory", 0);
		double price = getActivity().getIntent().getDoubleExtra("price", 0);
		stokeView.setText(numb + "");
		// The price is shown in full, e.g. 12.5 displays as "12.5" and 12.0 as "12".
		priceView.setText(BigDecimal.valueOf(price).stripTrailingZeros().toPlainString());
		FontUtil.toNumFont(getActivity(), stokeView);
		FontUtil.toNumFont(getActivity(), priceView);
	}
}
