/*
 * Shows a sign record's attachment and lets the user download it with pause and resume, open it in
 * an external editor or viewer, and upload an edited copy back. onCreate reads the Sign from the
 * intent, and getData fetches the attachment path and size. On success, checkDownloadAttach
 * registers the save receiver, builds the SingleDownloadTask and picks the starting layout from
 * what is already on disk. The download callbacks set isDownloading, which onBackPressed checks
 * before leaving. The receiver sets isModifySuccess, which makes the next button offer an upload
 * instead of opening SignDetailActivity.
 */
package com.lt.pms.yl.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.util.VolleyHttpCallback;
import com.lt.pms.yl.MyApplication;
import com.lt.pms.yl.R;
import com.lt.pms.yl.model.DialogParams;
import com.lt.pms.yl.model.Sign;
import com.lt.pms.yl.service.DownloadFileService;
import com.lt.pms.yl.service.SingleDownloadTask;
import com.lt.pms.yl.ui.numberprogressbar.NumberProgressBar;
import com.lt.pms.yl.upload.UploadAsyncTask;
import com.lt.pms.yl.utils.DialogUtil;
import com.lt.pms.yl.utils.Utils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SignAttachActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = SignAttachActivity.class.getSimpleName();
	private Sign mSign;
	private LinearLayout mDownloadLayout;
	private LinearLayout mDownloadingLayout;
	private Button mDownloadBtn;
	private Button mContinueBtn;
	private Button mOpenBtn;
	private Button mNextBtn;
	private Button mPauseBtn;
	private NumberProgressBar mDownloadingProgressBar;
	private SingleDownloadTask mDownloadTask;
	private WPSBroadcastReceiver mWpsReceiver;
	/**
	 * Set true on every progress update and false on finish or error; pausing leaves it unchanged.
	 */
	private boolean isDownloading = false;
	private UploadAsyncTask mUploadTask;
	/**
	 * Set by WPSBroadcastReceiver when the editor reports a save; only a successful upload clears
	 * it.
	 */
	private boolean isModifySuccess = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_attach_layout);
		// The launching intent must carry a Serializable Sign under "data". initView reads its
		// contract for the title, so this assignment has to come first.
		mSign = (Sign) getIntent().getExtras().getSerializable("data");
		initView();
		getData();
	}

	private void initView() {
		init();
		// Passing this as the listener is what routes base_back_btn clicks into onClick.
		initTitleLayout(mSign.getContract(), this);
		mDownloadLayout = (LinearLayout) findViewById(R.id.download_layout);
		mDownloadingLayout = (LinearLayout) findViewById(R.id.downloading_layout);
		mContinueBtn = (Button) findViewById(R.id.continue_btn);
		mDownloadBtn = (Button) findViewById(R.id.download_btn);

		mDownloadingProgressBar = (NumberProgressBar) findViewById(R.id.downloading_progressbar);
		mNextBtn = (Button) findViewById(R.id.next_btn);
		mOpenBtn = (Button) findViewById(R.id.open_btn);
		mPauseBtn = (Button) findViewById(R.id.pause_btn);

		mContinueBtn.setOnClickListener(this);
		mDownloadBtn.setOnClickListener(this);
		mNextBtn.setOnClickListener(this);
		mOpenBtn.setOnClickListener(this);
		mPauseBtn.setOnClickListener(this);
	}

	@Override
	public void getData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", getUsername());
		params.put("password", getPassword());
		params.put("method", "getSignAttach");
		params.put("sign_id", mSign.getId());
		get(this, params, TAG, false, new VolleyHttpCallback() {
			@Override
			public void onSuccess(JSONObject response) {
				String status = response.optString("status");
				if ("1".equals(status)) {
					String attach = response.optString("attach");
					String sizeText=response.optString("attach_size");
					long size=0;
					// attach_size may be missing, which leaves the size at 0. A non-numeric value
					// would make Long.parseLong throw NumberFormatException.
					if (!TextUtils.isEmpty(sizeText)){
						size=Long.parseLong(sizeText);
					}
					mSign.setAttach(attach);
					mSign.setAttachSize(size);
					// The attach path must be stored on mSign before this call, because
					// initDownloadTask reads it to build the task.
					checkDownloadAttach();
					showContent();
				} else {
					showError();
				}
			}

			@Override
			public void onFailure() {
				showError();
			}
		});
	}

	private void checkDownloadAttach() {
		// The receiver is registered only after a successful response, which is why onDestroy
		// checks it for null.
		mWpsReceiver = new WPSBroadcastReceiver();
		IntentFilter filter = new IntentFilter("cn.wps.moffice.file.save");
		registerReceiver(mWpsReceiver, filter);
		initDownloadTask();
		// There are three starting states: a complete file shows the open button, a partial temp
		// file shows progress with a continue button, and no file shows the download button.
		if (mDownloadTask.isFileExist()) {
			mOpenBtn.setVisibility(View.VISIBLE);
		} else if (mDownloadTask.isTempFileExist()) {
			long totalSize=mSign.getAttachSize();
			long tempFileSize=mDownloadTask.getTempFileSize();
			// Multiplying before dividing keeps integer precision; for example, 500 of 2000 bytes
			// gives 100*500/2000 = 25. A size of 0 skips the division and shows 0.
			long percent=totalSize > 0 ? 100*tempFileSize/totalSize : 0;
			mDownloadingProgressBar.setProgress((int)percent);
			mDownloadingLayout.setVisibility(View.VISIBLE);
			mContinueBtn.setVisibility(View.VISIBLE);
		} else {
			mDownloadLayout.setVisibility(View.VISIBLE);
		}
	}

	private void initDownloadTask() {
		// Each call replaces the task, so a resume starts from a fresh SingleDownloadTask instead
		// of reusing the paused one.
		mDownloadTask = null;
		String savedPath = ((MyApplication) getApplication()).getDownloadPath();
		String attach = mSign.getAttach();
		mDownloadTask = new SingleDownloadTask(this, attach, savedPath,
				new SingleDownloadTask.DownloadTaskListener() {
					@Override
					public void updateProgress(SingleDownloadTask task) {
						mDownloadingProgressBar.setProgress((int) task
								.getDownloadPercent());
						isDownloading = true;
					}

					@Override
					public void finishDownload(SingleDownloadTask task) {
						mDownloadingLayout.setVisibility(View.GONE);
						mOpenBtn.setVisibility(View.VISIBLE);
						showToast("下载完成");
						isDownloading = false;
					}

					@Override
					public void errorDownload(SingleDownloadTask task,
											  Throwable error) {
						showToast("下载异常");
						mContinueBtn.setVisibility(View.VISIBLE);
						mPauseBtn.setVisibility(View.GONE);
						isDownloading = false;
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.base_back_btn:
				onBackPressed();
				break;
			case R.id.continue_btn:
				// The task is rebuilt before executing so that resuming does not run the paused
				// instance again.
				initDownloadTask();
				mPauseBtn.setVisibility(View.VISIBLE);
				mContinueBtn.setVisibility(View.GONE);
				mDownloadTask.execute();
				break;
			case R.id.pause_btn:
				mContinueBtn.setVisibility(View.VISIBLE);
				mPauseBtn.setVisibility(View.GONE);
				mDownloadTask.pause();
				break;
			case R.id.open_btn:
				checkOpenFile();
				break;
			case R.id.download_btn:
				mDownloadingLayout.setVisibility(View.VISIBLE);
				mPauseBtn.setVisibility(View.VISIBLE);
				mDownloadLayout.setVisibility(View.GONE);
				// The download reuses the task built in checkDownloadAttach, so it relies on
				// getData having succeeded.
				mDownloadTask.execute();
				break;
			case R.id.next_btn:
				// After a save broadcast, the next button uploads the edited file; otherwise it
				// opens the detail screen with the same Sign.
				if (isModifySuccess){
					showUploadDialog();
				}else {
					Intent intent=new Intent(this,SignDetailActivity.class);
					Bundle bundle=new Bundle();
					bundle.putSerializable("data",mSign);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				break;
		}
	}
	private void showUploadDialog() {
		DialogParams params = new DialogParams();
		params.ok="上传";
		params.content="是否上传附件？";
		params.okCancle=false;
		params.backCancel=false;
		DialogUtil.showAlertDialog(this, params, new DialogUtil.DialogCallback() {
			@Override
            public void okBack() {
				// Uploads the downloaded file to the current server address, using the same
				// credentials and sign_id as getData.
				DialogUtil.showProgressBar();
				String url = ((MyApplication)getApplication()).getCurrentAddress();
				File file=mDownloadTask.getDownloadFile();
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("username", getUsername());
				params.put("password", getPassword());
				params.put("sign_id", mSign.getId());
				params.put("method", "postSignAttach");
				mUploadTask = new UploadAsyncTask(SignAttachActivity.this, file.getAbsolutePath(),
						url, params);
				// The built-in progress is turned off because onUploadProgress drives the shared
				// DialogUtil progress bar instead.
				mUploadTask.showDefaultProgress(false);
				mUploadTask.setOnUploadFinishedListener(new UploadAsyncTask.OnUploadListener() {
					@Override
                    public void onUploadProgress(int percent) {
						DialogUtil.setProgress(percent);
					}
					@Override
                    public void onUploadFinished(String response) {
						DialogUtil.dismiss();
						mUploadTask=null;
						try {
							JSONObject json=new JSONObject(response);
							String errorCode=json.optString("error_code");
							// An error_code of "10000" takes priority over status and is answered
							// with a PASSWORD_MODIFY broadcast; no toast is shown in that case.
							if ("10000".equals(errorCode)){
								Intent intent = new Intent();
								intent.setAction("com.lt.pms.yulin.PASSWORD_MODIFY");
								sendBroadcast(intent);
							}else if ("1".equals(json.optString("status"))) {
								showToast("附件上传成功");
								// Clearing the flag sends the next click back to the detail screen
								// until another save broadcast arrives.
								isModifySuccess=false;
							}else {
								showToast("附件上传失败");
								mNextBtn.setText("重新上传");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							showToast("附件上传失败");
						}
					}
					@Override
                    public void onUploadError(Exception e) {
						DialogUtil.dismiss();
						showToast("附件上传失败");
						mNextBtn.setText("重新上传");
					}
				});
				mUploadTask.execute();
            }
			@Override
            public void cancleBack() {
				// Cancelling only interrupts a task that is still running; after a finished upload
				// mUploadTask is null.
				if (mUploadTask!=null&&mUploadTask.isTaskExecuting()){
					mUploadTask.cancel(true);
				}
            }
		});
	}

	@Override
	public void onBackPressed() {
		// While a download is running, leaving is confirmed through a dialog, and confirming
		// deletes the download through the task.
		if (isDownloading) {
			back();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mWpsReceiver != null)
			unregisterReceiver(mWpsReceiver);
	}

	private void back() {
		DialogParams params = new DialogParams();
		params.content = "有附件正在下载，退出将终止附件下载，是否退出？";
		DialogUtil.showAlertDialog(this, params, new DialogUtil.DialogCallback() {
            @Override
            public void okBack() {
                mDownloadTask.delete();
                finish();
            }

            @Override
            public void cancleBack() {

            }
        });
	}

	private void checkOpenFile() {
		File file = mDownloadTask.getDownloadFile();
		// A missing or non-regular file shows a download-error toast instead of attempting to open
		// it.
		if (file.isFile()) {
			// Files that Utils.isWPSFile accepts go to the editor, so edits can raise the save
			// broadcast. Other files go to any ACTION_VIEW handler, using the MIME type from
			// Utils.
			if (Utils.isWPSFile(file)) {
				openFile(file.getAbsolutePath());
			} else {
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				String type = Utils.getMIMEType(file);
				intent.setDataAndType(Uri.fromFile(file), type);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		} else {
			Toast.makeText(this, "文件下载错误", Toast.LENGTH_SHORT).show();
		}
	}

	private boolean openFile(String path) {
		boolean isSuccess=false;
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// A manage value of 0 opens the document read-only; any other value allows editing.
		if (mSign.getManage()==0){
			bundle.putString("OpenMode", "ReadOnly");
		}
		// The save broadcast is what WPSBroadcastReceiver listens for, so it must stay enabled for
		// the upload path to trigger.
		bundle.putBoolean("SendSaveBroad", true); // 保存时是否发送广播
		bundle.putBoolean("SendCloseBroad", false);// 返回时是否发送广播
		bundle.putBoolean("ClearBuffer", true);// 清除打开记录
		bundle.putBoolean("ClearTrace", true);// 清除本地历史记录
		bundle.putBoolean("AutoJump", true);
		bundle.putString("ThirdPackage", getPackageName()); // 第三方应用的包名，用于对改应用合法性的验证
		bundle.putBoolean("CacheFileInvisible", false);// 设置下载的缓存文档可见

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		// Package names are checked in order, and the first installed one is launched.
		if (Utils.checkPackage(this, "cn.wps.moffice_ent")) {
			intent.setClassName("cn.wps.moffice_ent",
					"cn.wps.moffice.documentmanager.PreStartActivity2");
		} else if (Utils.checkPackage(this, "cn.wps.moffice")) {
			intent.setClassName("cn.wps.moffice",
					"cn.wps.moffice.documentmanager.PreStartActivity2");
		} else if (Utils.checkPackage(this, "cn.wps.moffice_eng")) {
			intent.setClassName("cn.wps.moffice_eng",
					"cn.wps.moffice.documentmanager.PreStartActivity2");
		} else if (Utils.checkPackage(this, "com.kingsoft.moffice_ent")) {
			intent.setClassName("com.kingsoft.moffice_ent",
					"cn.wps.moffice.documentmanager.PreStartActivity2");
		} else if (Utils.checkPackage(this, "com.kingsoft.moffice_pro")) {
			intent.setClassName("com.kingsoft.moffice_pro",
					"cn.wps.moffice.documentmanager.PreStartActivity2");
		} else if (Utils.checkPackage(this, "com.kingsoft.moffice_pro_hw")) {
			intent.setClassName("com.kingsoft.moffice_pro_hw",
					"cn.wps.moffice.documentmanager.PreStartActivity2");
		} else{
			// 安装包不存在，弹出提示
			Toast.makeText(this, "文件打开失败，移动wps可能未安装", Toast.LENGTH_LONG).show();
			// When no editor package is found, the user is offered a download of the installer
			// through showAlertDialog, and the method returns false.
			showAlertDialog("http://downloads.example/Shared/res/wps_office.apk");
		    return false;
		}
		File file = new File(path);
		// Returns true only when startActivity did not throw; a missing file also yields false.
		if (file != null && file.exists()) {
			Uri uri = Uri.fromFile(file);
			intent.setData(uri);
			intent.putExtras(bundle);
			try {
				startActivity(intent);
				isSuccess=true;
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
		return isSuccess;
	}

	private void showAlertDialog(final String url) {
		DialogParams params = new DialogParams();
		params.title = "下载WPS";
		params.content = "检测到未安装相关软件，该软件较大，建议在WiFi环境下下载，是否下载并安装？";
		params.ok = "下载并安装";
		DialogUtil.showAlertDialog(this, params, new DialogUtil.DialogCallback() {
			@Override
            public void okBack() {
				// On confirm, the installer URL is passed to DownloadFileService as the "url"
				// extra; cancelling does nothing.
				Intent intent = new Intent(SignAttachActivity.this,
						DownloadFileService.class);
				intent.putExtra("url", url);
				startService(intent);
            }
			@Override
            public void cancleBack() {
				
            }
		});
	}

	/**
	 * Any broadcast matching the save filter marks the attachment as modified; the intent's extras
	 * are ignored.
	 */
	private class WPSBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			isModifySuccess=true;
		}

	}
}
