/*
 * Uploads one file as a multipart POST on a background thread and reports progress and the
 * outcome. onPreExecute may show a horizontal progress dialog. doInBackground opens the
 * connection, streams the body through a counting stream and reads the response. onProgressUpdate
 * passes percentages to the dialog and the listener. Any exception is stored and reported through
 * onUploadError in onPostExecute, instead of onUploadFinished.
 */
package com.lt.pms.yl.upload;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.lt.pms.yl.utils.FileUploadUtils;
import com.lt.pms.yl.utils.FormFile;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.HashMap;

/**
 * 后台上传一个文件（multipart），通过OnUploadListener报告进度和结果
 */
public class UploadAsyncTask extends AsyncTask<Void, Integer, String> {

	public interface OnUploadListener {
		void onUploadProgress(int percent);

		void onUploadFinished(String response);

		void onUploadError(Exception e);
	}

	private Context mContext;
	private String mFilePath;
	private String mUrl;
	private HashMap<String, String> mParams;
	private boolean mShowDefaultProgress = true;
	private ProgressDialog mProgressDialog;
	private OnUploadListener mListener;
	/**
	 * Written on the background thread and read in onPostExecute, which runs after doInBackground
	 * returns.
	 */
	private Exception mException;

	public UploadAsyncTask(Context context, String filePath, String url, HashMap<String, String> params) {
		mContext = context;
		mFilePath = filePath;
		mUrl = url;
		mParams = params;
	}

	/**
	 * 是否显示自带的进度框
	 */
	public void showDefaultProgress(boolean show) {
		mShowDefaultProgress = show;
	}

	public void setOnUploadFinishedListener(OnUploadListener listener) {
		mListener = listener;
	}

	public boolean isTaskExecuting() {
		return getStatus() == Status.RUNNING;
	}

	@Override
	protected void onPreExecute() {
		if (mShowDefaultProgress) {
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setMessage("正在上传...");
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}
	}

	@Override
	protected String doInBackground(Void... voids) {
		try {
			File file = new File(mFilePath);
			FormFile formFile = new FormFile(file.getName(), file, "file", "application/octet-stream");
			// The floor of 1 prevents division by zero for an empty file.
			final long total = Math.max(1, file.length());
			HttpURLConnection conn = FileUploadUtils.open(mUrl, mParams, formFile);
			FileUploadUtils.write(new CountingOutputStream(conn.getOutputStream(), new ProgressListener() {

				@Override
				public void transferred(long num) {
					// Percentage of the file length, capped at 100; e.g. 512 of 2048 bytes gives
					// 25.
					publishProgress((int) Math.min(100, num * 100 / total));
				}
			}), mParams, formFile);
			return FileUploadUtils.read(conn);
		} catch (Exception e) {
			// A null result, with onPostExecute choosing the error callback because mException is
			// set.
			mException = e;
			return null;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (mProgressDialog != null) {
			mProgressDialog.setProgress(values[0]);
		}
		if (mListener != null) {
			mListener.onUploadProgress(values[0]);
		}
	}

	@Override
	protected void onPostExecute(String response) {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		// With no listener the dialog is still dismissed and the result is dropped.
		if (mListener == null) {
			return;
		}
		if (mException != null) {
			mListener.onUploadError(mException);
		} else {
			mListener.onUploadFinished(response);
		}
	}

	@Override
	protected void onCancelled() {
		// A cancelled task skips onPostExecute, so the dialog is dismissed here as well.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
}
