/*
 * Shows a booked product and the customer's contact details from intent extras, and submits a
 * cancellation for the trade. The submit button runs the CancelOrder task through BaseActivity.
 * The start hook shows the loading dialog, and the background hook sends the edited name and phone
 * with tradeId to interfaceService.cancelTrade. The end hook hides the dialog and, on success,
 * returns RESULTCODE_CANCELTRADE with a cancel flag to the caller.
 */
package com.evnotix.selene.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnotix.selene.QwbApplication;
import com.evnotix.selene.R;
import com.evnotix.selene.fragment.CollectFragment;
import com.evnotix.selene.model.ExtJsonForm;
import com.evnotix.selene.utils.ToastUtil;

import java.util.HashMap;

public class CancelTradeActivity extends BaseActivity {
	/**
	 * Task title that ties the submit click to the background and end hooks.
	 */
	private static final String CANCELORDER = "CancelOrder";
	private View submitView;
	private EditText nameView, phoneView;
	private ImageView productImg;
	private TextView productTitle, productSubTitle;
	/**
	 * Defaults to 0 when the caller passes no tradeId extra; read later by the background hook.
	 */
	private long tradeId;

	private void initView() {
		submitView = findViewById(R.id.cancelTrade_submit);
		productImg = (ImageView) findViewById(R.id.cancelTrade_product_img);
		productTitle = (TextView) findViewById(R.id.cancelTrade_product_title);
		productSubTitle = (TextView) findViewById(R.id.cancelTrade_product_subTitle);
		nameView = (EditText) findViewById(R.id.cancelTrade_name);
		phoneView = (EditText) findViewById(R.id.cancelTrade_cellPhone);
		getTitleActionBar().setTitle("提交退订");
		getTitleActionBar()
				.setUpListener(new View.OnClickListener() {
					public void onClick(View view) {
						finish();
					}

				});
		submitView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				executeAsyncTask(CANCELORDER);
			}
		});
	}

	private void setData() {
		tradeId = getIntent().getLongExtra("tradeId", 0);
		String url = getIntent().getStringExtra("url");
		String title = getIntent().getStringExtra("title");
		String subTitle = getIntent().getStringExtra("subTitle");
		String customerName = getIntent().getStringExtra("customerName");
		String customerCellphone = getIntent().getStringExtra(
				"customerCellphone");
		QwbApplication.getInstance().displayImage(url, productImg);
		productTitle.setText(title);
		productSubTitle.setText(subTitle);
		nameView.setText(customerName);
		phoneView.setText(customerCellphone);

	}

	/**
	 * Tells the caller the trade was cancelled and closes this screen.
	 */
	private void setResult() {
		Intent intent = new Intent();
		intent.putExtra("cancel", true);
		setResult(CollectFragment.RESULTCODE_CANCELTRADE, intent);
		finish();
	}

	@Override
	public void onAsyncTaskEnd(String taskId, String taskTitle,
			Object[] params, Object result) {
		showLoading(false);
		// The base hook also toasts the reply message, or opens login on code 700.
		super.onAsyncTaskEnd(taskId, taskTitle, params, result);
		if (CANCELORDER.equals(taskTitle)) {
			ExtJsonForm form = (ExtJsonForm) result;
			// On failure the screen stays open so the user can edit the fields and submit again.
			if (form.isSuccess()) {
				ToastUtil.showToast(getApplicationContext(), "退订成功");
				setResult();
			}
			ToastUtil.showToast(getApplicationContext(), form.getMsg());
		}
	}

	@Override
	public Object onAsyncTaskInBackground(String taskTitle, Object[] params)
			throws Exception {
		Object result;
		if (CANCELORDER.equals(taskTitle)) {
			HashMap<String, Object> param = new HashMap<String, Object>();
			// Sends whatever the user typed, which may differ from the prefilled extras.
			param.put("customerName", nameView.getText().toString());
			param.put("customerCellphone", phoneView.getText().toString());
			result = interfaceService.cancelTrade(getApplicationContext(),
					param, tradeId);
		} else
			result = super.onAsyncTaskInBackground(taskTitle, params);
		return result;
	}

	@Override
	public void onAsyncTaskStart(String taskTitle, Object[] params) {
		super.onAsyncTaskStart(taskTitle, params);
		showLoading(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cancel_trade);
		// initView finds the views that setData fills, so it must run first.
		initView();
		setData();

	}

}
