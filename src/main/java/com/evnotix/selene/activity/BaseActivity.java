/*
 * Shared base for the app's screens. It forwards async task calls to an AsyncTaskManager created
 * on first use with this activity. It also supplies default ISupportAsyncTask hooks that
 * subclasses override, chiefly onAsyncTaskInBackground for the work and onAsyncTaskEnd for the
 * result. Each screen registers itself with QwbApplication, fixes its orientation, and listens for
 * the login-elsewhere broadcast between onCreate and onDestroy, prompting to log in again or exit.
 * It also owns the loading dialog, the title bar helper, slide transitions on every start and
 * finish, and Umeng session tracking in onResume and onPause.
 */
package com.evnotix.selene.activity;

import android.accounts.NetworkErrorException;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import com.evnotix.selene.Contents;
import com.evnotix.selene.QwbApplication;
import com.evnotix.selene.R;
import com.evnotix.selene.model.ExtJsonForm;
import com.evnotix.selene.service.InterfaceService;
import com.evnotix.selene.service.impl.InterfaceServiceImpl;
import com.evnotix.selene.utils.AsyncTaskManager;
import com.evnotix.selene.utils.ISupportAsyncTask;
import com.evnotix.selene.utils.ToastUtil;
import com.evnotix.selene.widget.TitleActionBar;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends FragmentActivity implements
		ISupportAsyncTask {
	/**
	 * Created per activity instance and used by subclasses inside their background hooks.
	 */
	protected InterfaceService interfaceService = new InterfaceServiceImpl();
	private AsyncTaskManager _taskManager;
	/**
	 * showLoading and onAsyncTaskError set this back to null after dismissing it, so the next show
	 * builds a fresh dialog.
	 */
	public Dialog progressDlg = null;
	private AlertDialog mDlgLogin;
	private TitleActionBar titleActionBar;

	/**
	 * Lazy creation means the manager exists only once a task method is first used, and every
	 * later call shares that instance.
	 */
	private AsyncTaskManager getTaskManager() {
		if (this._taskManager == null)
			this._taskManager = new AsyncTaskManager(this);
		return this._taskManager;
	}

	
	/**
	 * Must pair with the unregisterReceiver in onDestroy; mReceiver keeps the instance so the same
	 * object is removed.
	 */
	private void registerBoradcastReceiver() {
		 IntentFilter myIntentFilter = new IntentFilter();
		  myIntentFilter.addAction(Contents.ACTION_LOGINOTHER);
		  //注册广播   
		  mReceiver = new LoingOhterRecevier();  
		  registerReceiver(mReceiver, myIntentFilter);
	}
	
	/**
	 * Not cancelable, so back or an outside tap cannot dismiss it; the user has to pick relogin or
	 * exit.
	 */
	private void showLoginDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
        builder.setTitle("提示");
        builder.setMessage("您的登录信息已过期，是否重新登录?");
        builder.setNegativeButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {	           	
                    	Intent intent=new Intent(BaseActivity.this, LoginActivity.class);
                    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    	BaseActivity.this.startActivity(intent);
                    }
                });

        builder.setPositiveButton("退出",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	dialog.dismiss();
                        QwbApplication.exit();
                    }
                });
        AlertDialog a=builder.create();
    	a.setCancelable(false);
    	a.show();  
	}
	/**
	 * Each live BaseActivity registers its own receiver, so every open screen reacts to the
	 * login-elsewhere action by showing the dialog.
	 */
	class LoingOhterRecevier extends BroadcastReceiver {  
        @Override  
        public void onReceive(Context context, Intent intent) {                 
        	showLoginDialog();
        }              
    }        
	public void cancelAsyncTask() {
		this.getTaskManager().cancelAsyncTask();
	}

	@Override
	public void cancelAsyncTask(String taskTitle) {
		this.getTaskManager().cancelAsyncTask(taskTitle);
	}

	public String executeAsyncTask() {
		return this.getTaskManager().executeAsyncTask();
	}

	public String executeAsyncTask(String taskName) {
		return this.getTaskManager().executeAsyncTask(taskName);
	}

	@Override
	public String executeAsyncTask(String taskName, Object... params) {
		return this.getTaskManager().executeAsyncTask(taskName, params);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.hold, R.anim.push_out_to_right);
	}

	/**
	 * Built on first use over this window and then reused.
	 */
	public TitleActionBar getTitleActionBar() {
		if (titleActionBar == null)
			titleActionBar = new TitleActionBar(this.getWindow());

		return titleActionBar;
	}

	@Override
	public void onAsyncTaskCancelled(String taskTitle) {

	}

	@Override
	public void onAsyncTaskEnd(String taskId, String taskTitle,
			Object[] params, Object result) {	
			// Expects result to be an ExtJsonForm. Code 700 sends the user to LoginActivity; any
			// other code, success included, shows the server message as a toast, so subclasses
			// that call super show that toast too.
			if (((ExtJsonForm) result).getCode() == 700) {
				/* 登录过期 */
				Intent intent=new Intent(this,LoginActivity.class);	
				startActivity(intent);
			}else{
				ToastUtil.showToast(this, ((ExtJsonForm) result).getMsg());
			}			
	}

	@Override
	public void onAsyncTaskError(String taskId, String taskTitle,
			java.lang.Exception exception) {

		// Clears the loading dialog first so a failed task does not leave the screen covered by
		// the non-cancelable dialog.
		if (progressDlg != null) {
			progressDlg.dismiss();
			progressDlg = null;
		}

		// A NetworkErrorException is reported as a connection problem; any other exception as a
		// server error.
		if (exception != null) {
			Log.e("接口异常", exception.toString());
			if (exception instanceof NetworkErrorException) {				
				ToastUtil.showToast(getApplicationContext(), "网络连接异常");
			} else {
				ToastUtil.showToast(getApplicationContext(), "连接服务器异常");
			}

		}

	}

	@Override
	public Object onAsyncTaskInBackground(String taskTitle, Object[] params)
			throws Exception {
		// Default does no work; subclasses handle their own task titles and fall back here for
		// unknown ones.
		return null;
	}

	@Override
	public void onAsyncTaskProgress(Integer[] uploaded) {

	}

	@Override
	public void onAsyncTaskStart(String taskTitle, Object[] params) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QwbApplication.addActivity(this);
		// requestWindowFeature has to run before setContentView, which subclasses call after
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 屏幕方向不随传感器切换
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		registerBoradcastReceiver();	
	

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a still-showing loading dialog as the screen goes away.
		showLoading(false);	
		unregisterReceiver(mReceiver); 
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through finish so the exit transition is applied.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Showing twice reuses the same dialog; hiding drops it, so the next show creates a new one.
	 */
	public void showLoading(boolean isLoading) {
		if (isLoading) {
			if (progressDlg == null) {
				progressDlg = new Dialog(this, R.style.dialog);
				progressDlg.setContentView(R.layout.loading);
				progressDlg.setCancelable(false);
			}
			progressDlg.show();
		} else {
			if (progressDlg != null) {
				progressDlg.dismiss();
				progressDlg = null;
			}
		}
	}

	public void showLoginDialog(android.content.DialogInterface.OnClickListener listener) {
        // Built once and cached: the listener given on the first call stays attached, and later
        // calls only show the same dialog again.
        if (mDlgLogin == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setPositiveButton("登录", listener);
            builder.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {	           	
                        	
                        }
                    });
            builder.setTitle("提示");
            builder.setMessage("您还没登录请先登录");
            mDlgLogin = builder.create();
        }
        mDlgLogin.show();
    }
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Every start from a subclass, including the LoginActivity start in onAsyncTaskEnd, slides
		// in from the right.
		overridePendingTransition(R.anim.push_in_from_right, R.anim.hold);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.push_in_from_right, R.anim.hold);
	}
	
	private LoingOhterRecevier mReceiver;
}
