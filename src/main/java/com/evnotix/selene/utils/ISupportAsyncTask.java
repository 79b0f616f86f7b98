package com.evnotix.selene.utils;

/**
 * 异步任务接口
 */
public interface ISupportAsyncTask {

	/**
	 * 执行异步方法
	 * @param taskName 异步任务名称方法名
	 * @param params 方法参数
	 */
	public String executeAsyncTask(String taskName, Object... params);

	/**
	 * 取消异步方法
	 */
	public void cancelAsyncTask(String message);
    /**
     * 异步方法开始
     */
	public void onAsyncTaskStart(String taskName, Object[] params);
	/**
	 * 异步方法进行中
	 */
	public Object onAsyncTaskInBackground(String taskName, Object[] params) throws Exception;
	/**
	 * 异步方法进度变化
	 * @param progress
	 */
	public void onAsyncTaskProgress(Integer[] progress);
    /**
     * 异步方法结束
     * @param result
     */
	public void onAsyncTaskEnd(String taskId, String taskName, Object[] params, Object result);
    /**
     * 异步方法取消
     */
	public void onAsyncTaskCancelled(String message);
    /**
     * 异步方法错误
     * @param e
     */
	public void onAsyncTaskError(String taskId, String taskName,Exception e);

}
