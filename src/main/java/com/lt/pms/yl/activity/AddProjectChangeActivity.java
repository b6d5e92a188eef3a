/*
 * An Android screen for adding a project change record. It first asks the server for default data,
 * then the user picks a change code, a status and a date, and may attach one image or one file
 * before submitting. onCreate calls getData, and initData fills the form and unlocks the code
 * picker and Save button. onClick sends each tap to a dialog, a picker or postChange. postChange
 * validates the form and submits text only through a Volley post, or uploads the attachment on a
 * worker thread that reports back through a Handler. The image path and file path are mutually
 * exclusive: setting one clears the other.
 */
package com.lt.pms.yl.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.util.VolleyHttpCallback;
import com.lt.pms.yl.MyApplication;
import com.lt.pms.yl.R;
import com.lt.pms.yl.activity.explorer.ChooseFileActivity;
import com.lt.pms.yl.activity.explorer.ChooseImageActivity;
import com.lt.pms.yl.activity.explorer.NativeImageLoader;
import com.lt.pms.yl.model.ChangeCode;
import com.lt.pms.yl.model.DefaultChange;
import com.lt.pms.yl.model.DialogParams;
import com.lt.pms.yl.other.OnPhotoResultListener;
import com.lt.pms.yl.ui.dialog.BaseListViewDialog;
import com.lt.pms.yl.utils.DialogUtil;
import com.lt.pms.yl.utils.FileUploadUtils;
import com.lt.pms.yl.utils.FormFile;
import com.lt.pms.yl.utils.Loading;
import com.lt.pms.yl.utils.Utils;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 添加项目工程变更
 */
@SuppressLint({ "InflateParams", "HandlerLeak" })
public class AddProjectChangeActivity extends BaseActivity implements View.OnClickListener {
	// Used as the request tag for get/post and as the "from" extra passed to ChooseImageActivity.
	private final String TAG = AddProjectChangeActivity.class.getSimpleName();
	// Server address taken from the application; only the attachment upload in postWithAttach uses
	// it.
	private String mCurrentAddress;
	// Project id from the launching intent's "id" extra; it is sent with every request.
	private String mId;
	// view
	private ImageView mAddImageIv, mAddFileIv;// 添加图片或文件
	private LinearLayout mImageLayout;// 存放选中的文件或图片
	private TextView mTimeTv, mCodeTv, mRateTv, mMoneyTv, mStatusTv;
	private EditText mNumEt, mContentEt, mEstimateEt;
	private LinearLayout mChangeStatusLayout, mChangeTimeLayout;
	private Button mSaveBtn;
	// data
	private DefaultChange mDefaultChange;
	// 选择的data
	protected String mSelectedCode;
	// Sent as the "status" parameter. The default of 1 matches the "增加" label set in initView and
	// the status dialog's preselected index 0.
	private int mStatus = 1;// 变更状态 1为增加 0为减小

	// Both dialogs are built on first use and reshown afterwards, so their list items are fixed
	// once created.
	private AlertDialog mStatusDialog;
	private BaseListViewDialog mCodeDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_project_change);
		mCurrentAddress = ((MyApplication) getApplication()).getCurrentAddress();
		mId = getIntent().getStringExtra("id");
		// mPhoto must be loaded here, before any tap can open the photo dialog that shows these
		// entries.
		mPhoto = getResources().getStringArray(R.array.projectdata_photo_lists);
		initTitleLayout(getString(R.string.pms_addprojectchange_title));
		initView();
		// getData runs after initView because its success callback writes into the views found
		// there.
		getData();
	}

	private void initView() {
		mAddImageIv = (ImageView) findViewById(R.id.add_image_iv);
		mAddFileIv = (ImageView) findViewById(R.id.add_file_iv);
		mImageLayout = (LinearLayout) findViewById(R.id.imagelayout);
		mAddImageIv.setOnClickListener(this);
		mAddFileIv.setOnClickListener(this);

		// data view
		mSaveBtn = (Button) findViewById(R.id.save_btn);
		mSaveBtn.setOnClickListener(this);
		// Save stays disabled until the defaults arrive, so postChange never runs while
		// mSelectedCode is still null.
		mSaveBtn.setEnabled(false);
		mTimeTv = (TextView) findViewById(R.id.time_tv);
		mCodeTv = (TextView) findViewById(R.id.code_tv);
		mCodeTv.setOnClickListener(this);
		// Disabled until the code list is loaded, because showCodeDialog reads mDefaultChange.
		mCodeTv.setEnabled(false);
		mNumEt = (EditText) findViewById(R.id.change_number_et);
		mMoneyTv = (TextView) findViewById(R.id.change_money_tv);
		mRateTv = (TextView) findViewById(R.id.change_rate_tv);
		mContentEt = (EditText) findViewById(R.id.change_content_et);
		mEstimateEt = (EditText) findViewById(R.id.change_estimate_et);

		// 变更状态
		mChangeStatusLayout = (LinearLayout) findViewById(R.id.change_status_layout);
		mChangeStatusLayout.setOnClickListener(this);
		// 变更时间
		mChangeTimeLayout = (LinearLayout) findViewById(R.id.change_time_layout);
		mChangeTimeLayout.setOnClickListener(this);
		mStatusTv = (TextView) findViewById(R.id.change_status_tv);
		mStatusTv.setText("增加");
	}

	/**
	 * 获取添加项目变更的默认信息
	 */
	@Override
	public void getData() {
		Loading.showLoading(this);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", getUsername());
		params.put("password", getPassword());
		params.put("method", "getAddProjectChangeDefaultData");
		params.put("id", mId);
		get(this, params, TAG, false, new VolleyHttpCallback() {

			@Override
			public void onSuccess(JSONObject response) {
				Loading.dismiss();
				mDefaultChange = DefaultChange.parse(response);
				// If the request fails, only the loading indicator is dismissed; Save and the code
				// picker stay disabled.
				initData();
			}

			@Override
			public void onFailure(Exception e) {
				Loading.dismiss();
			}
		});
	}

	private void initData() {
		// An empty code list means no change can be added, so the screen offers only an exit.
		if (mDefaultChange.getList().size() == 0) {
			// 没有可选的代码
			showExitDialog();
		} else {
			// The first code is preselected, so a valid code is already set when Save becomes
			// enabled.
			ChangeCode cc = mDefaultChange.getList().get(0);
			mSelectedCode = cc.getCode();
			mCodeTv.setText(cc.getCode());
			mRateTv.setText(cc.getRate());
			mNumEt.setText(mDefaultChange.getApplynum());
			mMoneyTv.setText(mDefaultChange.getTotalprice());
			mCodeTv.setEnabled(true);
			mSaveBtn.setEnabled(true);
		}
	}

	private void showExitDialog() {
		DialogParams params = new DialogParams();
		params.content = "此项目不能添加工程变更";
		// Back cannot dismiss this dialog; its OK button finishes the activity.
		params.backCancel=false;
		DialogUtil.showAlertDialog(this, params, new DialogUtil.DialogCallback() {
			@Override
			public void okBack() {
				finish();
			}
			
			@Override
			public void cancleBack() {
					
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (mChangeTimeLayout == v) {
			// 选择日期
			if (mCalendar == null) {
				// The calendar and date dialog are created once, so the picker starts from the
				// current date the first time it is opened.
				mCalendar = Calendar.getInstance();
			}
			if (mDatePickerDialog == null) {
				mDatePickerDialog = new DatePickerDialog(AddProjectChangeActivity.this, new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// monthOfYear is zero-based, hence the +1: month index 2 shows as 3. Parts
						// are not zero-padded.
						mTimeTv.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
					}
				}, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
			}
			mDatePickerDialog.show();
		} else if (v == mChangeStatusLayout) {
			if (mStatusDialog == null) {
				mStatusDialog = new AlertDialog.Builder(this).setSingleChoiceItems(new String[] { "增加", "减小" }, 0,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Index 0 ("增加") maps to status 1 and index 1 ("减小") to 0,
								// matching the field's encoding.
								if (which == 0) {
									mStatus = 1;
									mStatusTv.setText("增加");
								} else {
									mStatus = 0;
									mStatusTv.setText("减小");
								}
							}
						}).show();
			} else {
				mStatusDialog.show();
			}
		} else if (v == mCodeTv) {
			showCodeDialog();
		} else if (v == mSaveBtn) {
			postChange();
		} else if (v == mAddFileIv) {
			// The chosen file comes back through onActivityResult with CHOOSE_FILE.
			startActivityForResult(new Intent(this, ChooseFileActivity.class), CHOOSE_FILE);
		} else if (v == mAddImageIv) {
			// The listener is called from onActivityResult after the camera returns, with the
			// decoded bitmap and saved path.
			showPhotoDialog(new OnPhotoResultListener() {
				@Override
				public void onPhotoResult(Bitmap bitmap, String imgPath) {
					addImageView(bitmap, imgPath);
				}
			});
		}
	}

	// Request codes compared in onActivityResult to tell the file chooser, album and camera
	// results apart.
	private final int CHOOSE_FILE = 200;
	private final int ALBUM_RESULT_CODE = 300;
	private final int CAMERA_RESULT_CODE = 400;
	private String[] mPhoto;
	private BaseListViewDialog mPhotoDialog;
	private OnPhotoResultListener mPhotoListener;
	private DatePickerDialog mDatePickerDialog;
	private Calendar mCalendar;
	// A MediaStore row is created before the camera starts; the camera writes the photo into it
	// and onActivityResult reads the path back from it.
	private Uri mPicUri;

	/**
	 * 显示添加相片的dialog
	 */
	private void showPhotoDialog(OnPhotoResultListener l) {
		// Stored on every call, so the most recent caller receives the photo result.
		mPhotoListener = l;
		if (mPhotoDialog == null) {
			mPhotoDialog = new BaseListViewDialog(this);
			mPhotoDialog.show();
			mPhotoDialog.initData(1, mPhoto);
			mPhotoDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// 选择拍照或者图片
					selectPhotoType(position);
				}
			});
		} else {
			mPhotoDialog.show();
		}
	}

	/**
	 * 选择拍照或图片
	 * 
	 * @param position
	 */
	private void selectPhotoType(int position) {
		if (position == 0) {
			// 跳转到相册界面
			Intent intent = new Intent(AddProjectChangeActivity.this, ChooseImageActivity.class);
			// Started without a result request: the chosen image comes back to this activity
			// through onNewIntent instead.
			intent.putExtra("from", TAG);
			startActivity(intent);
		} else if (position == 1) {
			// 跳转到拍照界面
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				ContentValues values = new ContentValues();
				// An empty row is inserted to obtain a URI the camera app can write into.
				mPicUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, mPicUri);
				startActivityForResult(intent, CAMERA_RESULT_CODE);
			} else {
				showToast(getString(R.string.pms_addprojectdata_nosdcard));
			}
		}
	}

	/**
	 * 选择完文件后返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Non-OK results are ignored except after a camera launch, where the unused MediaStore row
		// is removed.
		if (resultCode == RESULT_OK) {
			if (requestCode == CHOOSE_FILE) {
				// 得到所选择的文件path
				Uri uri = data.getData();
				// The URI string is kept as the file path and later wrapped in a File for the
				// upload.
				String filePath = uri.toString();
				// 更新view
				addFileView(filePath);
			} else {
				// For an album result the URI comes from the returned intent; otherwise mPicUri
				// still holds the camera's target row.
				if (requestCode == ALBUM_RESULT_CODE) {
					if (data != null) {
						mPicUri = data.getData();
					}

				}
				ContentResolver cr = getContentResolver();
				String[] projection = { MediaStore.MediaColumns.DATA };
				// 本次查询是否需要过滤，过滤选择参数
				Cursor cursor = cr.query(mPicUri, projection, null, null, null);
				if (cursor != null) {
					cursor.moveToFirst();
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
					String picPath = cursor.getString(column_index);
					cursor.close();
					// 加载图片
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = false;
					// RGB_565 stores two bytes per pixel instead of four, halving memory for
					// opaque photos.
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					options.inPurgeable = true;
					options.inInputShareable = true;
					// 调整分辨率比例
					options.inSampleSize = 2;// 长宽缩小为之前的1/2
					Bitmap bitmap = BitmapFactory.decodeFile(picPath, options);
					// The down-sampled bitmap is saved under a millisecond-named file, and that
					// copy's path is what gets uploaded.
					String path = ((MyApplication) getApplication()).getImagePath() + "/" + System.currentTimeMillis()
							+ ".jpg";
					Utils.savePic(bitmap, path);
					if (mPhotoListener != null) {
						mPhotoListener.onPhotoResult(bitmap, path);
					}
				}
				super.onActivityResult(requestCode, resultCode, data);
			}
		} else if (requestCode == CAMERA_RESULT_CODE && mPicUri != null) {
			// No photo was taken: the empty row inserted for the camera goes again.
			getContentResolver().delete(mPicUri, null, null);
		}
	}

	/**
	 * 返回所选择的图片
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The loader may return a bitmap at once or return null and deliver it later through the
		// callback; either route ends in addImageView.
		String path = intent.getData().toString();
		Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(path, null,
				new NativeImageLoader.NativeImageCallBack() {
					@Override
					public void onImageLoader(Bitmap bitmap, String path) {
						if (bitmap != null) {
							addImageView(bitmap, path);
						}
					}
				});
		if (bitmap != null) {
			addImageView(bitmap, path);
		}
	}

	// At most one attachment is held: each add method nulls the other path, and postChange picks
	// the upload route from these two fields.
	private String mSelectedImagePath;
	private String mSelectedFilePath;

	/**
	 * 更新界面
	 * 
	 * @param bitmap
	 */
	private void addImageView(Bitmap bitmap, String path) {
		// Replaces any earlier attachment view. Tapping the thumbnail removes it and clears the
		// path, so the next save sends text only.
		mSelectedFilePath = null;
		mSelectedImagePath = path;
		mImageLayout.removeAllViews();
		final ImageView iv = new ImageView(this);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSelectedImagePath = null;
				mImageLayout.removeView(iv);
			}

		});
		// The 120x120 size is in raw pixels, not density-independent units.
		iv.setLayoutParams(new LinearLayout.LayoutParams(120, 120));
		mImageLayout.addView(iv);
		iv.setImageBitmap(bitmap);
	}

	/**
	 * 更新界面
	 * 
	 * @param filePath
	 */
	private void addFileView(String filePath) {
		// The file counterpart of addImageView: it clears any image choice and shows the file name
		// as a tappable label that removes itself.
		mSelectedImagePath = null;
		mSelectedFilePath = filePath;
		mImageLayout.removeAllViews();
		final TextView tv = new TextView(this);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSelectedFilePath = null;
				mImageLayout.removeView(tv);
			}
		});
		tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		tv.setText(Utils.getFileName(filePath));
		mImageLayout.addView(tv);
	}

	/**
	 * 显示选择工程变更代码的dialog
	 */
	private void showCodeDialog() {
		// Items are built once, in list order, as "code codename", so a clicked position indexes
		// the same ChangeCode list.
		if (mCodeDialog == null) {
			int size = mDefaultChange.getList().size();
			String[] items = new String[size];
			for (int i = 0; i < size; i++) {
				ChangeCode cc = mDefaultChange.getList().get(i);
				items[i] = cc.getCode() + " " + cc.getCodename();
			}
			mCodeDialog = new BaseListViewDialog(this);
			mCodeDialog.show();
			mCodeDialog.initData(0, items);
			mCodeDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ChangeCode cc = mDefaultChange.getList().get(position);
					mSelectedCode = cc.getCode();
					mCodeTv.setText(mSelectedCode);
					mRateTv.setText(cc.getRate());
				}
			});
		} else {
			mCodeDialog.show();
		}
	}

	/**
	 * 保存变更
	 */
	private void postChange() {
		// Fields are checked in order and only the first empty one is reported; the date is not
		// checked, so it may be sent empty.
		String applynum = mNumEt.getText().toString().trim();
		String content = mContentEt.getText().toString().trim();
		String estimate = mEstimateEt.getText().toString().trim();
		String time = mTimeTv.getText().toString();
		if (TextUtils.isEmpty(applynum)) {
			showToast("编号需要填写");
		} else if (TextUtils.isEmpty(content)) {
			showToast("变更事由需要填写");
		} else if (TextUtils.isEmpty(estimate)) {
			showToast("估价需要填写");
		} else {
			if (mSelectedFilePath == null && mSelectedImagePath == null) {
				// 只传递文字
				postNoAttach(applynum, content, estimate, time);
			} else {
				// 传递附件
				postWithAttach(applynum, content, estimate, time);
			}
		}
	}

	/**
	 * 没有附件
	 * 
	 * @param applynum
	 * @param content
	 * @param estimate
	 * @param time
	 */
	private void postNoAttach(String applynum, String content, String estimate, String time) {
		Loading.showLoading(this);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", getUsername());
		params.put("password", getPassword());
		params.put("method", "addProjectChange");
		params.put("id", mId);
		params.put("code", mSelectedCode);
		params.put("applynum", applynum);
		// The int status is sent as the string "1" or "0".
		params.put("status", mStatus + "");
		params.put("content", content);
		params.put("estimate", estimate);
		params.put("time", time);
		post(this, params, TAG, false, new VolleyHttpCallback() {
			@Override
			public void onSuccess(JSONObject response) {
				Loading.dismiss();
				String status = response.optString("status");
				// Only a response status of "1" counts as success; anything else, including a
				// missing status, shows the failure toast.
				if (!TextUtils.isEmpty(status) && status.equals("1")) {
					showToast("添加成功");
					// 发送广播
					sendBroadcast(new Intent("com.lt.pms.yulin.change.refresh"));
					finish();
				} else {
					showToast("添加失败");
				}
			}

			@Override
			public void onFailure(Exception e) {
				Loading.dismiss();
				showToast("添加失败");
			}
		});
	}

	// Assigned on the UI thread before the worker thread starts, then read by that thread during
	// the upload.
	private FormFile formfile = null;
	// Created with the activity on the main thread, so handleMessage runs there. what 200 means
	// success and 400 means failure.
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Loading.dismiss();
			switch (msg.what) {
			case 200:
				showToast(getString(R.string.add_success));
				// 发送广播
				sendBroadcast(new Intent("com.lt.pms.yulin.change.refresh"));
				finish();
				break;
			case 400:
				showToast(getString(R.string.add_failed));
				break;
			}
		}
	};

	/**
	 * 有附件
	 * 
	 * @param applynum
	 * @param content
	 * @param estimate
	 * @param time
	 */
	private void postWithAttach(String applynum, String content, String estimate, String time) {
		// An image takes priority over a file; postChange only calls this when at least one path
		// is set.
		Loading.showLoading(this,getString(R.string.send_loading),true);
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", getUsername());
		params.put("password", getPassword());
		params.put("method", "addProjectChange");
		params.put("id", mId);
		params.put("code", mSelectedCode);
		params.put("applynum", applynum);
		params.put("status", mStatus + "");
		params.put("content", content);
		params.put("estimate", estimate);
		params.put("time", time);
		if (mSelectedImagePath != null) {
			File file = new File(mSelectedImagePath);
			// Images go in the "Pic" part as image/jpeg; other files go in the "file" part as
			// application/octet-stream.
			formfile = new FormFile(file.getName(), file, "Pic", "image/jpeg");
		} else if (mSelectedFilePath != null) {
			File file = new File(mSelectedFilePath);
			formfile = new FormFile(file.getName(), file, "file", "application/octet-stream");
		}
		// The upload runs off the main thread, and its result is posted to the handler. An
		// exception is treated the same as a failed upload (400).
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					boolean result = FileUploadUtils.postFile(mCurrentAddress, params, formfile);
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
}
