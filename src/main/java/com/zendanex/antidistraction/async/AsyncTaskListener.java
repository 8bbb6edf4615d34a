/*
 * In ListLoaderTask, each run reports to at most one of these three methods.
 */
package com.zendanex.antidistraction.async;

/**
 * Receives the outcome of a background task on the UI thread.
 * 
 * @param <T> the type of the task's result
 */
public interface AsyncTaskListener<T> {

	void onTaskComplete(T result);

	void onTaskError(Exception e);

	/** Called only when the user cancels the task (its progress dialog) */
	void onCanceled();
}
