/*
 * Base for fragments that run work through an AsyncTaskManager and share one loading dialog.
 * Subclasses start tasks by key with executeAsyncTask and override the ISupportAsyncTask hooks to
 * fetch data and handle the ExtJsonForm result. The base end hook opens the login screen when the
 * result code is 700, and the error hook dismisses the dialog. Activity starts get a slide-in
 * transition, and resume and pause report page events to the analytics agent.
 */
package com.evnotix.selene.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evnotix.selene.R;
import com.evnotix.selene.activity.LoginActivity;
import com.evnotix.selene.model.ExtJsonForm;
import com.evnotix.selene.service.InterfaceService;
import com.evnotix.selene.service.impl.InterfaceServiceImpl;
import com.evnotix.selene.utils.AsyncTaskManager;
import com.evnotix.selene.utils.ISupportAsyncTask;
import com.evnotix.selene.utils.ToastUtil;
import com.evnotix.selene.widget.TitleActionBar;
import com.umeng.analytics.MobclickAgent;

public class BaseFragment extends Fragment implements ISupportAsyncTask{
	private AsyncTaskManager _taskManager;
	protected InterfaceService interfaceService = new InterfaceServiceImpl();
	private TitleActionBar titleActionBar;
	public BaseFragment(){
		
	}

	/**
	 * Creates the manager on first use and passes this fragment as the receiver of its callbacks,
	 * so all execute and cancel methods act on one shared manager.
	 */
	private AsyncTaskManager getTaskManager() {
		if (_taskManager == null) {
			_taskManager = new AsyncTaskManager(BaseFragment.this);
		}
		return _taskManager;
	}

	// 取消所有异步任务
	public void cancelAsyncTask() {
		getTaskManager().cancelAsyncTask();
	}

	// 取消指定的异步任务
	public void cancelAsyncTask(String taskKey) {
		getTaskManager().cancelAsyncTask(taskKey);
	}

	// 外部类启动异步任务，异步任务参数为空
	public String executeAsyncTask() {
		return getTaskManager().executeAsyncTask();
	}

	// 外部类启动异步任务，异步任务参数为空
	public String executeAsyncTask(String taskKey) {
		return getTaskManager().executeAsyncTask(taskKey);
	}

	// 外部类启动异步任务
	public String executeAsyncTask(String taskKey, Object... params) {
		return getTaskManager().executeAsyncTask(taskKey, params);
	}

	public void onAsyncTaskCancelled(String taskKey) {
	}

	/**
	 * Requires result to be a non-null ExtJsonForm: any other type fails the cast, and null fails
	 * on getCode. Subclasses call this first, so a code of 700 opens LoginActivity before their
	 * own handling runs.
	 */
	public void onAsyncTaskEnd(String taskName, String taskKey, Object[] params, Object result) {
		ExtJsonForm extJsonForm = (ExtJsonForm)result;
		if(extJsonForm.getCode() == 700){
			this.startActivity(new Intent(getActivity(), LoginActivity.class));
		}
	}

	public void onAsyncTaskError(String taskName, String taskKey,
			Exception result) {

		// Dismisses and clears the loading dialog so a failed task does not leave it on screen.
		if(progressDlg != null){
    		progressDlg.dismiss();
    		progressDlg = null;
    	}
        if (result != null && result instanceof Exception && "" != null && !"".equals("")) {
        	ToastUtil.showToast(getActivity(), "");
        }
	}

	public Object onAsyncTaskInBackground(String taskKey, Object[] params)
			throws Exception {
		return null;
	}

	public void onAsyncTaskProgress(Integer[] progress) {
	}

	public void onAsyncTaskStart(String taskName, Object[] params) {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	/**
	 * Null whenever no dialog is held; showLoading and onAsyncTaskError both reset it to null
	 * after dismissing.
	 */
	public Dialog progressDlg = null;
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses any open loading dialog so it does not outlive the fragment.
		showLoading(false);
	}
	
	/**
	 * true shows the dialog, creating it only while the fragment has an activity; when detached,
	 * nothing happens. false dismisses it and drops the reference, so the next show builds a fresh
	 * dialog for the current activity. The user cannot cancel it, so only a false call or a task
	 * error removes it.
	 */
	public void showLoading(boolean showType) {
		if (showType) {
			if(getActivity()!=null){
				if (progressDlg == null) {
					progressDlg = new Dialog(getActivity(), R.style.dialog);
					progressDlg.setContentView(R.layout.loading);
					progressDlg.setCancelable(false);
				}
				
				progressDlg.show();
			}
		} else {
			if(progressDlg!=null){
				progressDlg.dismiss();
				progressDlg = null;
			}
		}

	}
	
	@Override
	public void startActivity(Intent intent) {
		// Needs the fragment to be attached, because getActivity() is used to apply the slide-in
		// transition after the start.
		super.startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_in_from_right,
				R.anim.hold);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		getActivity().overridePendingTransition(R.anim.push_in_from_right,
				R.anim.hold);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen"); 
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("pshare"); 
	}
}
