/*
 * Follows AsyncTask's order. onPreExecute shows the dialog on the UI thread, doInBackground calls
 * the loader and stores any exception in error, and then onPostExecute or onCancelled runs on the
 * UI thread and dismisses the dialog. The error field carries the failure across threads, so the
 * result itself can be null.
 */
package com.zendanex.antidistraction.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.zendanex.antidistraction.R;
import com.zendanex.antidistraction.entities.AntiDistractionMenuItem;

import java.util.List;

/**
 * Runs a ListLoader in the background and hands the items, or the error, to the listener. While it
 * runs a cancelable progress dialog is shown (unless showProgress is false); cancelling that dialog
 * cancels the task and tells the listener. A task cancelled by its caller tells nobody.
 */
public class ListLoaderTask extends AsyncTask<Void, Void, List<AntiDistractionMenuItem>> {

	Context context;
	ListLoader loader;
	AsyncTaskListener<List<AntiDistractionMenuItem>> listener;
	boolean showProgress;
	ProgressDialog progressDialog;
	Exception error;

	public ListLoaderTask(Context context, ListLoader loader, AsyncTaskListener<List<AntiDistractionMenuItem>> listener) {
		this(context, loader, listener, true);
	}

	public ListLoaderTask(Context context, ListLoader loader, AsyncTaskListener<List<AntiDistractionMenuItem>> listener,
			boolean showProgress) {
		this.context = context;
		this.loader = loader;
		this.listener = listener;
		this.showProgress = showProgress;
	}

	@Override
	protected void onPreExecute() {
		if (showProgress) {
			// Indeterminate and cancelable; with showProgress false, progressDialog stays null and
			// dismissProgress does nothing.
			progressDialog = ProgressDialog.show(context, "", context.getString(R.string.loading), true, true,
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							// cancel(true) makes AsyncTask call onCancelled instead of
							// onPostExecute, so the listener gets onCanceled and no result.
							cancel(true);
							listener.onCanceled();
						}
					});
		}
	}

	@Override
	protected List<AntiDistractionMenuItem> doInBackground(Void... params) {
		try {
			return loader.loadList();
		} catch (Exception e) {
			// Kept for onPostExecute, because doInBackground cannot throw a checked exception.
			error = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(List<AntiDistractionMenuItem> result) {
		dismissProgress();
		// An error wins over the result; a null result without an error still goes to
		// onTaskComplete.
		if (error != null) {
			listener.onTaskError(error);
		} else {
			listener.onTaskComplete(result);
		}
	}

	@Override
	protected void onCancelled() {
		// Only closes the dialog; the listener hears of a cancel solely through the dialog's
		// cancel handler.
		dismissProgress();
	}

	private void dismissProgress() {
		// isShowing guards against a dialog that is already gone, for instance one the user
		// cancelled.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
