/*
 * Runs each job as an AsyncTask on the shared thread pool and routes its lifecycle to the owner's
 * callbacks by task name, so one owner can run several named jobs at once. Each task gets a fresh
 * id and stays in the map until it finishes or is cancelled.
 */
package com.evnotix.selene.utils;

import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Runs the owner's tasks: onAsyncTaskStart on the UI thread, onAsyncTaskInBackground on a worker,
 * then onAsyncTaskEnd or onAsyncTaskError back on the UI thread. Tasks run side by side.
 */
public class AsyncTaskManager {
	private final ISupportAsyncTask owner;
	private final Map<String, Task> tasks = new HashMap<String, Task>();
	private int nextId;

	public AsyncTaskManager(ISupportAsyncTask owner) {
		this.owner = owner;
	}

	public String executeAsyncTask() {
		return executeAsyncTask(null);
	}

	public String executeAsyncTask(String taskName) {
		return executeAsyncTask(taskName, new Object[0]);
	}

	/**
	 * @return the task id, handed back as the first argument of onAsyncTaskEnd and onAsyncTaskError
	 */
	public String executeAsyncTask(String taskName, Object... params) {
		// Ids are "1", "2" and so on, unique for the life of this manager.
		String taskId = String.valueOf(++nextId);
		Task task = new Task(taskId, taskName, params);
		tasks.put(taskId, task);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return taskId;
	}

	public void cancelAsyncTask() {
		for (Task task : tasks.values()) {
			task.cancel(true);
		}
		tasks.clear();
	}

	/** Cancels the task with this id, or every task with this name. */
	public void cancelAsyncTask(String taskKey) {
		Iterator<Task> it = tasks.values().iterator();
		while (it.hasNext()) {
			Task task = it.next();
			// A key matches a task by id or by name. cancelAsyncTask("3") stops task 3, while a
			// task name stops every running task with that name; a null key matches nothing.
			if (task.taskId.equals(taskKey) || (taskKey != null && taskKey.equals(task.taskName))) {
				task.cancel(true);
				it.remove();
			}
		}
	}

	private class Task extends AsyncTask<Void, Integer, Object> {
		private final String taskId;
		private final String taskName;
		private final Object[] params;
		/**
		 * Set on the worker thread and read in onPostExecute, which AsyncTask runs after
		 * doInBackground returns.
		 */
		private Exception error;

		Task(String taskId, String taskName, Object[] params) {
			this.taskId = taskId;
			this.taskName = taskName;
			this.params = params;
		}

		@Override
		protected void onPreExecute() {
			owner.onAsyncTaskStart(taskName, params);
		}

		@Override
		protected Object doInBackground(Void... none) {
			try {
				return owner.onAsyncTaskInBackground(taskName, params);
			} catch (Exception e) {
				// The exception is kept rather than thrown, so the owner receives onAsyncTaskError
				// with the task id.
				error = e;
				return null;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			tasks.remove(taskId);
			if (error != null) {
				owner.onAsyncTaskError(taskId, taskName, error);
			} else {
				owner.onAsyncTaskEnd(taskId, taskName, params, result);
			}
		}

		@Override
		protected void onCancelled() {
			// A cancelled task never reaches onPostExecute, so only this callback runs; the task's
			// map entry was already removed by the cancel call.
			owner.onAsyncTaskCancelled(taskName);
		}
	}
}
