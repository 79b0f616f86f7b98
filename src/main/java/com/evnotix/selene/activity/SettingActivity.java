/*
 * Settings screen that shows the app version and the combined size of three cache locations: two
 * folders under external storage and the app's cache directory. Tapping clean empties them with
 * deleteFile and calls setData again to show the new size. The phone entry opens the dialer, and
 * the feedback entry opens the feedback library's screen. Logout runs the "logout" task in the
 * background; on success it closes the screen and stores isLogin as false.
 */
package com.evnotix.selene.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evnotix.selene.R;
import com.evnotix.selene.model.ExtJsonForm;
import com.evnotix.selene.utils.AppUtil;
import com.evnotix.selene.utils.FontUtil;
import com.evnotix.selene.utils.PreferencesUtils;
import com.evnotix.selene.utils.ToastUtil;
import com.umeng.fb.FeedbackAgent;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 设置页
 * 
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
	// 电话
	private View phoneView;
	// 退出
	private View logoutView;
	// 清除
	private View cleanView;
	// 版本
	private TextView versionView;
	// 文件大小
	private TextView fileSizeView;
	// 意见反馈
	private View fbView;
	// 意见反馈输入框
	private EditText feedBackView;
	// 退出异步任务标识
	private static final String LOGOUT = "logout";

	/**
	 * 初始化页面元素
	 */
	private void initView() {
		phoneView = findViewById(R.id.setting_phone);
		logoutView = findViewById(R.id.setting_logout);
		cleanView = findViewById(R.id.setting_clean);
		versionView = (TextView) findViewById(R.id.setting_version);
		fileSizeView = (TextView) findViewById(R.id.setting_fileSize);
		fbView = findViewById(R.id.setting_feedBack);
		getTitleActionBar().setTitle("设置");
		getTitleActionBar().setUpListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getTitleActionBar().setTvRightNoBg("保存", null);
		FontUtil.toNumFont(this, phoneView);// 转换为数字字体
		FontUtil.toNumFont(this, versionView);
	}

	private void setData() {
		// 设置版本号
		versionView.setText("v" + AppUtil.getAppVersionName(this));
		// 转换文件大小
		File file = new File(Environment.getExternalStorageDirectory(), dir);
		File file2 = new File(Environment.getExternalStorageDirectory(), dir2);
		File file3 = this.getCacheDir();
		//获取这些目录的大小
		try {
			// getFileSize returns bytes, so each size is in kilobytes. For example, 2,621,440
			// bytes in total gives 2560 K, which is at least 1024 and shows as "2.5M"; 512 bytes
			// shows as "0.5K".
			float size = getFileSize(file) / 1024;
			float size2 = getFileSize(file2) / 1024;
			float size3 = getFileSize(file3) / 1024;
			float allSize = size + size2 + size3;
			if (allSize < 1024) {
				DecimalFormat df = new DecimalFormat("0.0");// 使用一个数字格式化对象
				String allSizeString = df.format(allSize);// 返回String型的输出
				fileSizeView.setText(allSizeString + "K");
			} else {
				// 转换为M
				float allSize_m = allSize / 1024;
				// 格式化，只保留一位小数点
				DecimalFormat df = new DecimalFormat("0.0");
				String allSizeString = df.format(allSize_m);
				fileSizeView.setText(allSizeString + "M");
			}
		} catch (Exception e) {

			// On failure the size text keeps whatever it showed before.
			e.printStackTrace();
		}
	}

	/**
	 * 设置侦听器
	 */
	private void setListener() {
		phoneView.setOnClickListener(this);
		cleanView.setOnClickListener(this);
		logoutView.setOnClickListener(this);
		fbView.setOnClickListener(this);
	}

	private void takePhone(String string) {
		// 动作，拨号调用这个动作
		String action = "android.intent.action.DIAL";
		// 号码
		String phone = string;
		// The number becomes "tel:4000000000". ACTION_DIAL opens the dialer with it filled in
		// rather than placing the call.
		phone = String.format("tel:%s", phone);
		// 转换成需要的格式
		Uri uri = Uri.parse(phone);
		// 跳转意图
		Intent in = new Intent(action, uri);
		// 开启意图
		startActivity(in);
	}

	// 外部目录扩展
	private String dir = "Android/data/com.evnotix.selene";
	private String dir2 = "imagedemo";

	// 清除缓存
	public void deleteFile(File file) {
		// listFiles returns null for a missing path or a non-directory, which ends the walk here.
		File[] files = file.listFiles();
		// 目录不存在时无需清除
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			// Only files are deleted; subfolders are emptied recursively but left in place, and
			// delete() results are not checked.
			if (files[i].isDirectory()) {
				deleteFile(files[i]);// 递归调用
			} else {
				files[i].delete();// 删除文件
			}
		}
	}

	/*
	 * 获取当前文件的大小
	 */
	public float getFileSize(File f) throws Exception {
		// Sums file lengths in bytes recursively. A missing or unlistable directory counts as 0,
		// so setData still works before any cache exists.
		float size = 0;
		File flist[] = f.listFiles();
		// 目录不存在时大小为0
		if (flist == null) {
			return size;
		}
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getFileSize(flist[i]);
			} else {
				size = size + flist[i].length();
			}
		}
		return size;
	}

	@Override
	public void onAsyncTaskEnd(String taskName, String methodName,
			Object[] params, Object result) {
		// 隐藏加载动画
		showLoading(false);
		// 结束程序
		if (LOGOUT.equals(methodName)) {
			// 类型转换
			ExtJsonForm json = (ExtJsonForm) result;
			// finish() only schedules the close, so the preference write after it still runs. On
			// failure the user stays on this screen and logged in.
			if (json.isSuccess()) {
				finish();
				PreferencesUtils.saveBooleanValues(getApplicationContext(),
						"isLogin", false);
			}
		}
		super.onAsyncTaskEnd(taskName, methodName, params, result);
	}

	@Override
	public Object onAsyncTaskInBackground(String methodName, Object[] params)
			throws Exception {
		if (LOGOUT.equals(methodName)) {
			return interfaceService.logout(getApplicationContext(), null);
		}
		return super.onAsyncTaskInBackground(methodName, params);
	}

	@Override
	public void onAsyncTaskStart(String methodName, Object[] params) {
		super.onAsyncTaskStart(methodName, params);
		// 显示加载动画
		showLoading(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//实现拨号
		case R.id.setting_phone:
			String phone = "4000000000";
			takePhone(phone);
			break;
		//点击清除缓存
		case R.id.setting_clean:
			File file = new File(Environment.getExternalStorageDirectory(), dir);
			File file2 = new File(Environment.getExternalStorageDirectory(),
					dir2);
			File file3 = this.getCacheDir();
			deleteFile(file);
			deleteFile(file2);
			deleteFile(file3);
			ToastUtil.showToast(SettingActivity.this, "缓存已清空");
			// Recomputes and redisplays the size after clearing.
			setData();
			break;
		case R.id.setting_logout://退出登录
			executeAsyncTask(LOGOUT);
			break;
		case R.id.setting_feedBack://意见反馈
			FeedbackAgent agent = new FeedbackAgent(this);
			agent.startFeedbackActivity();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		// 初始化控件
		initView();
		// 赋值
		setData();
		// 设置监听
		setListener();
	}
}
