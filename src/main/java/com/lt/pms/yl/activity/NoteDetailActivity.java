/*
 * Loads one plan node's detail by id, shows its content in a web view and, when its status is "1",
 * offers a bottom dialog for editing the handling status, the actual start and end dates and an
 * overtime reason, with one optional image or file. getData fetches the node, and its success
 * callback fills mNodeDetail, runs initData and then shows the content; the dialog reads its
 * starting values from mNodeDetail. On send, an edit without an attachment goes out through a
 * Volley post; one with an attachment is uploaded on a worker thread that reports back through the
 * Handler with codes 200 or 400. Images come from the camera via onActivityResult or from
 * onNewIntent, and both end in addImageView. addImageView and addFileView each clear the other's
 * selection, so at most one attachment is held.
 */
package com.lt.pms.yl.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.android.volley.util.VolleyHttpCallback;
import com.lt.pms.yl.MyApplication;
import com.lt.pms.yl.R;
import com.lt.pms.yl.activity.explorer.ChooseFileActivity;
import com.lt.pms.yl.activity.explorer.ChooseImageActivity;
import com.lt.pms.yl.activity.explorer.NativeImageLoader;
import com.lt.pms.yl.activity.explorer.NativeImageLoader.NativeImageCallBack;
import com.lt.pms.yl.model.PlanChild;
import com.lt.pms.yl.other.OnPhotoResultListener;
import com.lt.pms.yl.ui.dialog.BaseListViewDialog;
import com.lt.pms.yl.utils.FileUploadUtils;
import com.lt.pms.yl.utils.FormFile;
import com.lt.pms.yl.utils.Loading;
import com.lt.pms.yl.utils.Utils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint({ "SimpleDateFormat", "InflateParams", "HandlerLeak" })
public class NoteDetailActivity extends BaseAttachActivity implements
		OnClickListener {
	private final String TAG = NoteDetailActivity.class.getSimpleName();
	// Request codes given to startActivityForResult and checked in onActivityResult;
	// CAMERA_RESULT_CODE is the one used for the capture intent.
	private final int CHOOSE_FILE = 200;
	private final int ALBUM_RESULT_CODE = 300;
	private final int CAMERA_RESULT_CODE = 400;
	private WebView mWebView;
	private Dialog mDialog;
	private TextView mStatusTv;
	private TextView mStartTimeTv;
	private TextView mEndTimeTv;
	private LinearLayout mImageLayout;
	private LinearLayout mReasonLayout;
	private EditText mReasonEt;
	private LinearLayout mClickLayout;
	private TextView mClickTv;
	private BaseListViewDialog mListViewDialog;
	private BaseListViewDialog mPhotoDialog;
	private DatePickerDialog mDatePickerDialog;
	private Calendar mCalendar;
	// Labels for the status picker; the chosen label text itself, not its index, is sent as
	// handleState and compared with getHandleStatus() on send.
	private String[] mStatusItem = { "待办", "在办", "完成", "暂停", "无需办理" };
	// Photo source options; selectPhotoType opens the image chooser for index 0 and the camera for
	// index 1.
	private String[] mPhoto;
	// Replaced on every showPhotoDialog call; onActivityResult hands each decoded camera or album
	// bitmap to whichever listener is current.
	private OnPhotoResultListener mPhotoListener;
	// Created lazily by compareTime with the pattern "yyyy-M-d", which matches the unpadded
	// strings built in onDateSet, such as "2014-3-5".
	private SimpleDateFormat mSdf;

	// Used as the edit dialog's width so it spans the screen.
	private int mScreenWidth;
	// Null until getData succeeds; initData and showMyDialog dereference it, and the click
	// listener that opens the dialog is only attached inside initData.
	private PlanChild mNodeDetail;
	// Taken from the "id" extra and sent as dataid both when reading the node and when posting a
	// change.
	private String mId;
	// Target address passed to FileUploadUtils.postFile for uploads with an attachment.
	private String mCurrentAddress;
	// At most one of these two paths is non-null at a time; the send button uses them to choose
	// between postChange and postChangeWithFile.
	private String mSelectedFilePath;
	private String mSelectedImagePath;

	// End of the planned date range; an actual end date after it makes the overtime reason field
	// appear.
	private String mPlanEndTime;
	// 拍照回来的图片Uri
	private Uri mPicUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_detail);
		mCurrentAddress = ((MyApplication) getApplication())
				.getCurrentAddress();
		// 获取图片选择的数组id
		mPhoto = getResources().getStringArray(R.array.projectdata_photo_lists);
		mId = getIntent().getStringExtra("id");
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		mScreenWidth = metric.widthPixels;
		// Views are set up before getData because its success callback calls initData, which
		// touches mClickTv and mClickLayout.
		initWebView();
		initView();
		getData();
	}

	private void initView() {
		init();
		mClickLayout = (LinearLayout) findViewById(R.id.click_layout);
		mClickTv = (TextView) findViewById(R.id.click_tv);
		// The screen title is passed in through the "title" extra.
		String title = getIntent().getStringExtra("title");
		initTitleLayout(title);
	}

	private void initData() {
		// Only a node with status "1" makes the edit trigger clickable; any other status hides the
		// whole trigger row, so the dialog can't be opened.
		if (mNodeDetail.getStatus().equals("1")) {
			mClickTv.setOnClickListener(this);
		} else {
			mClickLayout.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(mNodeDetail.getPlanTime())) {
			// The plan time is "start~end", and the part after "~" is kept; for example
			// "2014-1-1~2014-3-31" gives "2014-3-31".
			mPlanEndTime = mNodeDetail.getPlanTime().split("~")[1];
		} else {
			// Fallback end date used when the node has no plan time.
			mPlanEndTime = "2014-1-1";
		}
		try {
			// Any exception from loading the content is printed and swallowed, so the success
			// callback still goes on to showContent.
			loadData(mNodeDetail.getContent());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void getData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", getUsername());
		params.put("password", getPassword());
		params.put("method", "getNodeDetail");
		// The node is requested by its id with the user's credentials and the getNodeDetail method
		// name.
		params.put("dataid", mId);
		get(NoteDetailActivity.this, params, TAG, false,
				new VolleyHttpCallback() {

					@Override
					public void onSuccess(JSONObject response) {
						// Order matters: the node must be parsed before initData reads it, and the
						// content is shown only after the views are set up.
						mNodeDetail = PlanChild.parse(response);
						initData();
						showContent();
					}

					@Override
					public void onFailure(Exception e) {
						showError();
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Only mClickTv registers this activity as its listener, so this is the single entry to
		// the edit dialog.
		if (v == mClickTv) {
			showMyDialog();
		}
	}

	private void showMyDialog() {
		// The dialog is built once and reused; later calls only show it, so earlier edits stay and
		// the starting values from mNodeDetail are applied once.
		if (mDialog == null) {
			View view = getLayoutInflater().inflate(
					R.layout.category_plan_dialog_layout, null);
			mDialog = new Dialog(this, R.style.custom_dialog);
			mDialog.setContentView(view);
			Window dialogWindow = mDialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.CENTER);
			// lp is the window's own attributes object, so the full-screen width and the BOTTOM
			// gravity written here are what setAttributes applies.
			lp.width = mScreenWidth;
			lp.gravity = Gravity.BOTTOM;
			dialogWindow.setAttributes(lp);
			mStatusTv = (TextView) view.findViewById(R.id.status_tv);
			mStatusTv.setOnClickListener(dialogListener);
			mStatusTv.setText(mNodeDetail.getHandleStatus());
			mStartTimeTv = (TextView) view.findViewById(R.id.start_time_tv);
			mEndTimeTv = (TextView) view.findViewById(R.id.end_time_tv);
			mStartTimeTv.setOnClickListener(dialogListener);
			mEndTimeTv.setOnClickListener(dialogListener);
			String actualTime = mNodeDetail.getActualTime();
			// Actual time is also "start~end"; when it is empty both date fields stay blank, which
			// the send check treats as unedited.
			if (!TextUtils.isEmpty(actualTime)) {
				mStartTimeTv.setText(actualTime.split("~")[0]);
				mEndTimeTv.setText(actualTime.split("~")[1]);
			}
			ImageView addFileIv = (ImageView) view
					.findViewById(R.id.add_file_iv);
			ImageView addImageIv = (ImageView) view
					.findViewById(R.id.add_image_iv);
			addFileIv.setOnClickListener(dialogListener);
			addImageIv.setOnClickListener(dialogListener);
			mImageLayout = (LinearLayout) view.findViewById(R.id.imagelayout);
			Button sendBtn = (Button) view.findViewById(R.id.send_btn);
			sendBtn.setOnClickListener(dialogListener);
			mReasonLayout = (LinearLayout) view.findViewById(R.id.reason_layout);
			mReasonEt = (EditText) view.findViewById(R.id.reason_et);
			// A reason already on the node makes the reason field visible from the start, and
			// while it is shown the send check requires a non-empty reason.
			if (!TextUtils.isEmpty(mNodeDetail.getReason())) {
				mReasonLayout.setVisibility(View.VISIBLE);
				mReasonEt.setText(mNodeDetail.getReason());
			}
		}
		mDialog.show();
	}

	// Handles every clickable view inside the edit dialog, dispatching by view id.
	private OnClickListener dialogListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.add_file_iv:
				// The picked file comes back in onActivityResult under CHOOSE_FILE.
				startActivityForResult(new Intent(NoteDetailActivity.this,
						ChooseFileActivity.class), CHOOSE_FILE);
				break;
			case R.id.add_image_iv:
				// The listener is stored in mPhotoListener; a camera result calls it, which
				// replaces the shown attachment with the new thumbnail.
				showPhotoDialog(new OnPhotoResultListener() {

					@Override
					public void onPhotoResult(Bitmap bitmap, String imgPath) {
						addImageView(bitmap, imgPath);
					}
				});
				break;
			case R.id.send_btn:
				String status = mStatusTv.getText().toString();
				String startTime = mStartTimeTv.getText().toString();
				String endTime = mEndTimeTv.getText().toString();
				String reason = mReasonEt.getText().toString();
				// Both dates empty, the status unchanged and no image or file chosen counts as
				// nothing edited, so the dialog simply closes without a request.
				if (TextUtils.isEmpty(startTime)
						&& TextUtils.isEmpty(endTime)
						&& status.equals(mNodeDetail.getHandleStatus())
						&& mSelectedImagePath == null
						&& mSelectedFilePath == null) {
					// 防止没有修改内容的情况下,提交
					mDialog.dismiss();
				} else if (compareTime(startTime, endTime) == 1) {
					// compareTime returns 1 only when both dates parse and the start is strictly
					// later, so a start of "2014-3-5" against an end of "2014-3-1" lands here,
					// while a blank or unparsable date passes.
					showToast("开始时间还能大于结束时间么？数学是音乐老师教的么？");
				} else if (mReasonLayout.isShown()
						&& TextUtils.isEmpty(reason)) {
					// isShown is true only while the reason row is visible inside the showing
					// dialog, which follows the end-date check in showTimeDialog.
					showToast("需要填写超时原因");
				} else {
					// Without an attachment a plain form post is enough; otherwise a multipart
					// upload is needed.
					if (mSelectedImagePath == null
							&& mSelectedFilePath == null) {
						postChange(status, startTime, endTime, reason);
					} else {
						postChangeWithFile(status, startTime, endTime, reason);
					}
				}
				break;
			case R.id.status_tv:
				showStatusDialog();
				break;
			case R.id.start_time_tv:
				showTimeDialog(0);
				break;
			case R.id.end_time_tv:
				showTimeDialog(1);
				break;
			}
		}
	};

	private void showStatusDialog() {
		// The status picker is created once; initData and the title are applied after the first
		// show, and later calls just show it again.
		if (mListViewDialog == null) {
			mListViewDialog = new BaseListViewDialog(NoteDetailActivity.this);
			mListViewDialog.show();
			mListViewDialog.initData(1, mStatusItem);
			mListViewDialog.setTitleText("选择状态");
			mListViewDialog.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The position indexes mStatusItem directly, and only the text field changes;
					// nothing is sent until the send button is pressed.
					mStatusTv.setText(mStatusItem[position]);
				}
			});
		} else {
			mListViewDialog.show();
		}
	}

	private void postChange(String status, String startTime, String endTime,
			String reason) {
		// Sends the edited fields under the addNodePlan method, the same parameters that
		// postChangeWithFile uploads alongside its attachment.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", getUsername());
		params.put("password", getPassword());
		params.put("dataid", mId);
		params.put("handleState", status);
		params.put("actualStart", startTime);
		params.put("actualEnd", endTime);
		params.put("overtimeReason", reason);
		params.put("method", "addNodePlan");
		post(this, params, TAG, false, new VolleyHttpCallback() {

			@Override
			public void onSuccess(JSONObject response) {
				Loading.dismiss();
				// 解析status
				String status = response.optString("status");
				// Only a status of "1" counts as success; optString returns an empty string when
				// the key is missing, which falls through to the failure toast.
				if (!TextUtils.isEmpty(status) && status.equals("1")) {
					showToast(getString(R.string.add_success));
					// Announces the change with the refresh action so any receiver registered for
					// it can reload, then closes this screen.
					sendBroadcast(new Intent("com.lt.pms.yulin.note.refresh"));
					finish();
				} else {
					showToast(getString(R.string.add_failed));
				}
			}

			@Override
			public void onFailure(Exception e) {
				Loading.dismiss();
				showToast(getString(R.string.add_failed));
			}
		});
	}

	// Created as a field of the activity, so it handles messages on the main thread; the upload
	// thread sends 200 on success and 400 on failure.
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				mDialog.dismiss();
				showToast(getString(R.string.add_success));
				sendBroadcast(new Intent("com.lt.pms.yulin.note.refresh"));
				finish();
				break;
			case 400:
				showToast(getString(R.string.add_failed));
				break;
			default:
				break;
			}
			// The loading indicator shown by postChangeWithFile is dismissed after every message,
			// whether it signals success or failure.
			Loading.dismiss();
		};
	};
	// Set on the main thread before the upload thread starts, which then reads it.
	private FormFile formfile = null;

	private void postChangeWithFile(final String status,
			final String startTime, final String endTime, final String reason) {
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", getUsername());
		params.put("password", getPassword());
		params.put("dataid", mId);
		params.put("handleState", status);
		params.put("actualStart", startTime);
		params.put("actualEnd", endTime);
		params.put("overtimeReason", reason);
		params.put("method", "addNodePlan");
		// Shown here and dismissed by the handler once the upload thread reports back.
		Loading.showLoading(this, getString(R.string.send_loading), true);
		// 图片处理
		if (mSelectedImagePath != null) {
			File file = new File(mSelectedImagePath);
			formfile = new FormFile(file.getName(), file, "Pic", "image/jpeg");
		}
		// 文件处理
		else if (mSelectedFilePath != null) {
			File file = new File(mSelectedFilePath);
			formfile = new FormFile(file.getName(), file, "file",
					"application/octet-stream");
		}
		// postFile is called on a worker thread, and its boolean result or any exception is turned
		// into a handler message so the UI is only touched on the main thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					boolean result = FileUploadUtils.postFile(mCurrentAddress,
							params, formfile);
					if (result) {
						handler.sendEmptyMessage(200);
					} else {
						handler.sendEmptyMessage(400);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(400);
				}
			}
		}).start();
	}

	private void showTimeDialog(final int type) {
		// The calendar is created on first use and not updated afterwards, so every picker opens
		// at that first date rather than at the field's current value.
		if (mCalendar == null) {
			mCalendar = Calendar.getInstance();
		}
		// A new picker is built on every call so the callback captures the current type: 0 for the
		// start field, 1 for the end field.
		mDatePickerDialog = new DatePickerDialog(NoteDetailActivity.this,
				new OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// 下标从0开始
						if (type == 0) {
							mStartTimeTv.setText(year + "-" + (monthOfYear + 1)
									+ "-" + dayOfMonth);
						} else if (type == 1) {
							// The month is incremented because DatePicker months start at 0, with
							// no zero padding; for example year 2014, month 2, day 5 becomes
							// "2014-3-5".
							String endTime = year + "-" + (monthOfYear + 1)
									+ "-" + dayOfMonth;
							mEndTimeTv.setText(endTime);
							// An end date strictly after the planned end shows the reason field;
							// an equal or earlier date hides it, so picking "2014-4-1" against
							// "2014-3-31" shows it.
							if (compareTime(endTime, mPlanEndTime) == 1) {
								mReasonLayout.setVisibility(View.VISIBLE);
							} else {
								mReasonLayout.setVisibility(View.GONE);
							}
						}
					}
				}, mCalendar.get(Calendar.YEAR), mCalendar
						.get(Calendar.MONTH), mCalendar
						.get(Calendar.DAY_OF_MONTH));
		mDatePickerDialog.show();
	}

	private void showPhotoDialog(OnPhotoResultListener listener) {
		// The new listener is stored before the dialog appears, so any later camera result goes to
		// the caller of this most recent show.
		mPhotoListener = listener;
		if (mPhotoDialog == null) {
			mPhotoDialog = new BaseListViewDialog(this);
			mPhotoDialog.show();
			mPhotoDialog.initData(1, mPhoto);
			mPhotoDialog.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					selectPhotoType(position);
				}
			});
		} else {
			mPhotoDialog.show();
		}
	}

	private void selectPhotoType(int position) {
		// Index 0 opens ChooseImageActivity with this activity's tag as the "from" extra, using
		// startActivity rather than startActivityForResult.
		if (position == 0) {
			Intent intent = new Intent(this, ChooseImageActivity.class);
			intent.putExtra("from", TAG);
			startActivity(intent);
		} else if (position == 1) {
			// The camera needs mounted external storage; an empty MediaStore row is inserted to
			// get an output Uri, which is kept in mPicUri so onActivityResult can look up the file
			// path.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// 照相
				Intent intent = new Intent(
						"android.media.action.IMAGE_CAPTURE");
				ContentValues values = new ContentValues();
				// 设置Uri路径
				mPicUri = getContentResolver().insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, mPicUri);
				startActivityForResult(intent, CAMERA_RESULT_CODE);
			} else {
				showToast(getString(R.string.pms_addprojectdata_nosdcard));
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For CHOOSE_FILE the content Uri is kept as a string. Any other code
		// is treated as an image. For ALBUM_RESULT_CODE the Uri comes from the result; otherwise
		// it is the camera Uri stored earlier.
		if (resultCode == RESULT_OK) {
			if (requestCode == CHOOSE_FILE) {
				Uri uri = data.getData();
				// 文件处理
				String filePath = uri.toString();
				addFileView(filePath);
			} else {
				if (requestCode == ALBUM_RESULT_CODE && data != null) {
					mPicUri = data.getData();
				}
				ContentResolver cr = getContentResolver();
				String[] projection = new String[] { MediaStore.Images.Media.DATA };
				// The DATA column of the media row gives the filesystem path that BitmapFactory
				// can decode.
				Cursor cursor = cr.query(mPicUri, projection, null, null, null);
				if (cursor != null) {
					cursor.moveToFirst();
					int columnIndex = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					String picPath = cursor.getString(columnIndex);
					cursor.close();
					Options options = createOptions();
					// The reduced bitmap is saved as a timestamp-named JPEG in the app's image
					// directory, and that copy's path is what gets uploaded.
					Bitmap bitmap = BitmapFactory.decodeFile(picPath, options);
					String path = ((MyApplication) getApplication())
							.getImagePath()
							+ "/"
							+ System.currentTimeMillis()
							+ ".jpg";
					Utils.savePic(bitmap, path);
					if (mPhotoListener != null) {
						mPhotoListener.onPhotoResult(bitmap, path);
					}
				}
				// Only the image branch forwards the result to the base class; a CHOOSE_FILE
				// result is handled here alone.
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	private Options createOptions() {
		// RGB_565 uses 2 bytes per pixel, and a sample size of 2 halves each side, so a 4000x3000
		// photo decodes to 2000x1500.
		Options options = new Options();
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inSampleSize = 2;
		return options;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The intent's data string is used directly as an image path.
		String path = intent.getData().toString();
		Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(path,
				null, new NativeImageCallBack() {

					@Override
					public void onImageLoader(Bitmap bitmap, String path) {
						// When the loader answers through this callback, a half-size copy is saved
						// under the app's image directory and that local path becomes the
						// selection.
						if (bitmap != null) {
							Options options = createOptions();
							Bitmap scaled = BitmapFactory
									.decodeFile(path, options);
							String localPath = ((MyApplication) getApplication())
									.getImagePath()
									+ "/"
									+ System.currentTimeMillis()
									+ ".jpg";
							Utils.savePic(scaled, localPath);
							addImageView(bitmap, localPath);
						}
					}
				});
		// When the loader returns a bitmap straight away, it is shown with the original path
		// instead.
		if (bitmap != null) {
			addImageView(bitmap, path);
		}
	}

	private void addFileView(String filePath) {
		// Clearing the image selection and the layout first keeps at most one attachment.
		mSelectedImagePath = null;
		mSelectedFilePath = filePath;
		mImageLayout.removeAllViews();
		final TextView tv = new TextView(this);
		// Tapping the file name drops the file selection and removes the label.
		tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mSelectedFilePath = null;
				mImageLayout.removeView(tv);
			}
		});
		tv.setLayoutParams(new LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// Only the file name is shown, taken from the stored path by Utils.getFileName.
		tv.setText(Utils.getFileName(filePath));
		mImageLayout.addView(tv);
	}

	// This replaces any shown attachment with a 120x120 px thumbnail and clears any chosen file.
	// Tapping the thumbnail drops the image selection.
	private void addImageView(Bitmap bitmap, String path) {
		mSelectedImagePath = path;
		mSelectedFilePath = null;
		mImageLayout.removeAllViews();
		final ImageView iv = new ImageView(this);
		// 点击移除已选图片
		iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mSelectedImagePath = null;
				mImageLayout.removeView(iv);
			}
		});
		iv.setLayoutParams(new LayoutParams(120, 120));
		mImageLayout.addView(iv);
		// The bitmap is set after the view joins the layout; the selection path was already
		// recorded at the start of the method.
		iv.setImageBitmap(bitmap);
	}

	// Returns 1 only when time is strictly later than comparedTime; equal or earlier dates, or a
	// string that fails to parse such as an empty one, give 0.
	private int compareTime(String time, String comparedTime) {
		if (mSdf == null) {
			mSdf = new SimpleDateFormat("yyyy-M-d");
		}
		try {
			Date date = mSdf.parse(time);
			Date comparedDate = mSdf.parse(comparedTime);
			if (date.getTime() > comparedDate.getTime()) {
				// 大于预设时间
				return 1;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
	}
}
