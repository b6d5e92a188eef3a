/*
 * Builds the form that adds a quality and safety record to the project whose id arrives as the
 * "id" intent extra. getData fetches the project's code and source lists, and initData then
 * preselects the first of each and enables the form. If either list is empty, it shows a dialog
 * that closes the screen instead. The user picks a code, a source, an occurrence date, a yes/no
 * status and at most one attachment, which is either an image or a file; choosing one clears the
 * other. On save, postNoAttach sends a Volley request, or postWithAttach uploads on a worker
 * thread and reports back through handler with codes 200 and 400. Either path sends a refresh
 * broadcast and finishes on success.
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
import com.lt.pms.yl.model.DefaultQuality;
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

@SuppressLint({ "InflateParams", "HandlerLeak" })
public class AddProjectQualityActivity extends BaseActivity implements View.OnClickListener {
	// Serves as the request tag for get and post, and as the "from" extra passed to
	// ChooseImageActivity.
	private final String TAG = AddProjectQualityActivity.class.getSimpleName();
	
	private final int CHOOSE_FILE = 200;
	private final int ALBUM_RESULT_CODE = 300;
	private final int CAMERA_RESULT_CODE = 400;
	
	// Items of the photo-source dialog: position 0 opens ChooseImageActivity and position 1 opens
	// the camera.
	private String[] mPhoto;
	
	private LinearLayout mImageLayout;
	private Button mSaveBtn;
	private ImageView mAddImageIv, mAddFileIv;
	
	private String mId;
	private EditText mDesEt;
	private String mCurrentAddress;
	private DefaultQuality mDefaultQuality;
	private BaseListViewDialog mCodeDialog, mSourceDialog;
	
	private BaseListViewDialog mPhotoDialog;
	private OnPhotoResultListener mPhotoListener;
	
	private TextView mCodeTv, mSourceTv, mOccurTimeTv, mStatusTv;
	// Holds the MediaStore row inserted before the camera starts. onActivityResult reads it back,
	// or deletes it when the camera is cancelled; for the album request code it is replaced by the
	// returned data URI.
	private Uri mPicUri;
	
	private LinearLayout mOccurTimeLayout, mStatusLayout;
	private DatePickerDialog mDatePickerDialog;
	private Calendar mCalendar;
	private AlertDialog mStatusDialog;
	
	// Set to 1 for "是" and 0 for "否", and sent as the "status" string; 1 matches the dialog's
	// preselected item 0.
	private int mStatus = 1;
	private String mSelectedCode;
	private String mSelectedSource;
	// Only one attachment is held at a time, because addImageView and addFileView each null the
	// other path. When both paths are null, postChange uses postNoAttach.
	private String mSelectedImagePath;
	private String mSelectedFilePath;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_project_quality);
		// Used as the upload URL by FileUploadUtils.postFile in postWithAttach.
		mCurrentAddress = ((MyApplication) getApplication()).getCurrentAddress();
		
		mId = getIntent().getStringExtra("id");
		mPhoto = getResources().getStringArray(R.array.projectdata_photo_lists);
		
		initTitleLayout(getString(R.string.pms_addprojectquality_title));
		initView();
		// Runs after initView, because initData writes into the views that initView looks up.
		getData();
	}
	
	private void initView() {
		mAddImageIv = (ImageView) findViewById(R.id.add_image_iv);
		mAddFileIv = (ImageView) findViewById(R.id.add_file_iv);
		mImageLayout = (LinearLayout) findViewById(R.id.imagelayout);
		mAddImageIv.setOnClickListener(this);
		mAddFileIv.setOnClickListener(this);
		
		mSaveBtn = (Button) findViewById(R.id.save_btn);
		mSaveBtn.setOnClickListener(this);
		// Save, code and source selection stay disabled until initData finds non-empty code and
		// source lists.
		mSaveBtn.setEnabled(false);
		
		mOccurTimeTv = (TextView) findViewById(R.id.occur_time_tv);
		mCodeTv = (TextView) findViewById(R.id.code_tv);
		mCodeTv.setOnClickListener(this);
		mCodeTv.setEnabled(false);
		
		mDesEt = (EditText) findViewById(R.id.des_et);
		mStatusLayout = (LinearLayout) findViewById(R.id.status_layout);
		mStatusLayout.setOnClickListener(this);
		mOccurTimeLayout = (LinearLayout) findViewById(R.id.occur_time_layout);
		mOccurTimeLayout.setOnClickListener(this);
		
		mStatusTv = (TextView) findViewById(R.id.status_tv);
		mStatusTv.setText("是");

		mSourceTv = (TextView) findViewById(R.id.source_tv);
		mSourceTv.setOnClickListener(this);
		mSourceTv.setEnabled(false);
		
	}
	
	@Override
	public void getData() {
		Loading.showLoading(this);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", getUsername());
		params.put("password", getPassword());
		params.put("method", "getAddProjectQualityDefaultData");
		params.put("id", mId);
		
		get(this, params, TAG, false, new VolleyHttpCallback() {
			@Override
			public void onSuccess(JSONObject response) {
				Loading.dismiss();
				mDefaultQuality = DefaultQuality.parse(response);
				initData();
			}
			
			@Override
			public void onFailure(Exception e) {
				Loading.dismiss();
			}
		});
	}
	
	// Runs only with a parsed mDefaultQuality. Both lists must be non-empty; the first code and
	// first source become the defaults that are posted unless the user picks others.
	private void initData() {
		if (mDefaultQuality.getCodeList().size() == 0 ||
				mDefaultQuality.getSourceList().size() == 0) {
			showExitDialog();
		} else {
			DefaultQuality.Code cc = mDefaultQuality.getCodeList().get(0);
			mSelectedCode = cc.getCode();
			mCodeTv.setText(mSelectedCode);
			mCodeTv.setEnabled(true);
			mSaveBtn.setEnabled(true);
			
			DefaultQuality.Source s = mDefaultQuality.getSourceList().get(0);
			mSelectedSource = s.getSourceName();
			mSourceTv.setText(mSelectedSource);
			mSourceTv.setEnabled(true);
		}
	}
	
	// Tells the user this project cannot take a quality record. okBack finishes the activity, and
	// cancleBack does nothing.
	private void showExitDialog() {
		DialogParams params = new DialogParams();
		params.content =  "此项目不能添加质量安全";
		params.backCancel = false;
		DialogUtil.showAlertDialog(this, params, new DialogUtil.DialogCallback() {
			@Override
			public void okBack() {
				AddProjectQualityActivity.this.finish();
			}
			
			@Override
			public void cancleBack() {
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The calendar and date dialog are built on first tap, starting at that day, and are
		// reused afterwards. monthOfYear is zero-based, so March 5 arrives as 2 and is shown as
		// "year-3-5", with no zero padding.
		if (mOccurTimeLayout == v) {
			if (mCalendar == null) {
				mCalendar = Calendar.getInstance();
			}
			
			if (mDatePickerDialog == null) {
				mDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear,
							int dayOfMonth) {
						mOccurTimeTv.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
					}
				}, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), 
					mCalendar.get(Calendar.DAY_OF_MONTH));
			}
			
			mDatePickerDialog.show();
		} else if (v == mStatusLayout) {
			if (mStatusDialog == null) {
				// Built once; show() returns the dialog, which later taps reopen. A choice sets
				// mStatus and the label together, so both always agree.
				mStatusDialog = new AlertDialog.Builder(this)
					.setSingleChoiceItems(new String[]{"是", "否"}, 0, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (which == 0) {
								mStatus = 1;
								mStatusTv.setText("是");
							} else {
								mStatus = 0;
								mStatusTv.setText("否");
							}
						}
					}).show();
			} else {
				mStatusDialog.show();
			}
		} else if (v == mCodeTv) {
			showCodeDialog();
		} else if (v == mSourceTv) {
			showSourceDialog();
		} else if (v == mSaveBtn) {
			postChange();
		} else if (v == mAddFileIv) {
			// The chosen file comes back in onActivityResult under CHOOSE_FILE.
			startActivityForResult(new Intent(this, ChooseFileActivity.class), CHOOSE_FILE);
		} else if (v == mAddImageIv) {
			// The listener is stored in mPhotoListener and called from the camera branch of
			// onActivityResult with the decoded bitmap and its saved copy's path.
			showPhotoDialog(new OnPhotoResultListener() {
				
				@Override
				public void onPhotoResult(Bitmap bitmap, String imgPath) {
					addImageView(bitmap, imgPath);
				}
			});
		}
	}
	
	// Reached only once mCodeTv has been enabled, which happens after initData has checked both
	// lists. Items show "code name", but only the code is stored and displayed. The dialog is
	// built once, and a list position indexes straight into getCodeList.
	private void showCodeDialog() {
		if (mCodeDialog == null) {
			int size = mDefaultQuality.getCodeList().size();
			String[] items = new String[size];
			for (int i = 0; i < size; i++) {
				DefaultQuality.Code c = mDefaultQuality.getCodeList().get(i);
				items[i] = c.getCode() + " " + c.getCodeName();
			}
			
			mCodeDialog = new BaseListViewDialog(this);
			mCodeDialog.show();
			
			mCodeDialog.initData(0, items);
			mCodeDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					DefaultQuality.Code c = mDefaultQuality.getCodeList().get(position);
					mSelectedCode = c.getCode();
					mCodeTv.setText(mSelectedCode);
				}
			});
		} else {
			mCodeDialog.show();
		}
	}
	
	// Works like showCodeDialog, but each item is the source name and that name is what gets
	// stored and posted.
	private void showSourceDialog() {
		if (mSourceDialog == null) {
			int size = mDefaultQuality.getSourceList().size();
			String[] items = new String[size];
			for (int i = 0; i < size; i++) {
				DefaultQuality.Source s = mDefaultQuality.getSourceList().get(i);
				items[i] = s.getSourceName();
			}
			
			mSourceDialog = new BaseListViewDialog(this);
			mSourceDialog.show();
			
			mSourceDialog.initData(0, items);
			mSourceDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					DefaultQuality.Source s = mDefaultQuality.getSourceList().get(position);
					mSelectedSource = s.getSourceName();
					mSourceTv.setText(mSelectedSource);
				}
			});
		} else {
			mSourceDialog.show();
		}
	}
	
	// The listener is replaced on every call, even when the cached dialog is only reshown.
	private void showPhotoDialog(OnPhotoResultListener listener) {
		mPhotoListener = listener;
		if (mPhotoDialog == null) {
			mPhotoDialog = new BaseListViewDialog(this);
			mPhotoDialog.show();
			mPhotoDialog.initData(1, mPhoto);
			mPhotoDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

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
	
	// Position 0 starts ChooseImageActivity without asking for a result; onNewIntent handles an
	// intent whose data is an image path. Position 1 needs mounted external storage, because it
	// inserts an empty MediaStore row whose URI is passed as EXTRA_OUTPUT so that the camera
	// writes there.
	private void selectPhotoType(int position) {
		if (position == 0) {
			Intent intent = new Intent(this, ChooseImageActivity.class);
			intent.putExtra("from", TAG);
			startActivity(intent);
		} else if (position == 1) {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	            ContentValues values = new ContentValues();
	            mPicUri = this.getContentResolver()
	                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	            intent.putExtra(MediaStore.EXTRA_OUTPUT, mPicUri);
	            startActivityForResult(intent, CAMERA_RESULT_CODE);
			} else {
				showToast(getString(R.string.pms_addprojectdata_nosdcard));
			}
		}
	}
	
	// Only RESULT_OK is handled, but for a cancelled camera's empty row. CHOOSE_FILE attaches the
	// returned URI string; any other request code is treated as an image, read from mPicUri (the
	// camera) or from the returned data URI (the album).
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) { 
			if (requestCode == CHOOSE_FILE) {
				Uri uri = data.getData();
				String filePath = uri.toString();
				addFileView(filePath);
			} else {
		        if (requestCode == ALBUM_RESULT_CODE && (data != null)) {
		        	mPicUri = data.getData();
		        }
		        ContentResolver cr = this.getContentResolver();
		        String[] projection = { MediaStore.Images.Media.DATA };
		        // Looks up the DATA column, which is the file-system path of the image behind the
		        // URI, so BitmapFactory can decode it from disk.
		        Cursor cursor = cr.query(mPicUri, projection, null, null, null);
		        if (cursor != null) {
		            cursor.moveToFirst();
		            int column_index = cursor
		                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		            String picPath = cursor.getString(column_index);
		            cursor.close();
		            BitmapFactory.Options options = new BitmapFactory.Options();
		            options.inJustDecodeBounds = false;
		            options.inPreferredConfig = Bitmap.Config.RGB_565;
		            options.inPurgeable = true;
		            options.inInputShareable = true;
		            // A sample size of 2 halves each dimension, so a 4000x3000 photo decodes to
		            // 2000x1500. With RGB_565 at 2 bytes per pixel, that is about 6 MB.
		            options.inSampleSize = 2;

		            Bitmap bitmap = BitmapFactory.decodeFile(picPath, options);
		            
		            // The decoded copy is saved under the app image directory with a millisecond
		            // timestamp name, and that saved path, not the original, becomes the
		            // attachment.
		            String path = ((MyApplication) this.getApplication()).getImagePath() + "/" + 
		            		System.currentTimeMillis()  + ".jpg";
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
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The intent data's string form is the image path. loadNativeImage either returns a bitmap
		// at once or delivers it later through the callback, and both routes end in addImageView.
		String path = intent.getData().toString();
		Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(path, null, new NativeImageLoader.NativeImageCallBack() {
			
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
	
	// Replaces whatever attachment view was shown before. The thumbnail is 120x120 pixels, and
	// tapping it removes it and clears mSelectedImagePath.
	private void addImageView(Bitmap bitmap, String path) {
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
		iv.setLayoutParams(new LinearLayout.LayoutParams(120, 120));
		mImageLayout.addView(iv);
		iv.setImageBitmap(bitmap);
	}
	
	// filePath is the URI string returned by the file chooser, and its label comes from
	// Utils.getFileName. Tapping the label removes it and clears the path.
	private void addFileView(String filePath) {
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
	
	// A description is required. The date is sent as the label's current text, in the
	// year-month-day form written by the date dialog.
	private void postChange() {
		String content = mDesEt.getText().toString().trim();
		String time = mOccurTimeTv.getText().toString();
		if (TextUtils.isEmpty(content)) {
			showToast("变更事由需要填写");
		} else {
			if (mSelectedFilePath == null && mSelectedImagePath == null) {
				postNoAttach(content, time);
			} else {
				postWithAttach(content, time);
			}
		}
	}
	
	// Success requires the response "status" to equal "1". Anything else, or a network failure,
	// shows a failure toast and keeps the form open.
	private void postNoAttach(String content, String time) {
		Loading.showLoading(this);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", getUsername());
		params.put("password", getPassword());
		params.put("method", "addProjectQuality");
		params.put("id", mId);
		params.put("code", mSelectedCode);
		params.put("des", content);
		params.put("time", time);
		params.put("status", "" + mStatus);
		params.put("source", mSelectedSource);
		
		post(this, params, TAG, false, new VolleyHttpCallback() {
			@Override
			public void onSuccess(JSONObject response) {
				Loading.dismiss();
				String status = response.optString("status");
				if (!TextUtils.isEmpty(status) && status.equals("1")) {
					showToast("添加成功");
					sendBroadcast(new Intent("com.lt.pms.yulin.quality.refresh"));
					AddProjectQualityActivity.this.finish();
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
	
	// Built for each upload from whichever path is set: an image goes as part "Pic" with type
	// image/jpeg, and a file goes as part "file" with type application/octet-stream.
	private FormFile formfile = null;
	private void postWithAttach(String content, String time) {
		Loading.showLoading(this, getString(R.string.send_loading), true);
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", getUsername());
		params.put("password", getPassword());
		params.put("method", "addProjectQuality");
		params.put("id", mId);
		params.put("code", mSelectedCode);
		params.put("des", content);
		params.put("time", time);
		params.put("status", "" + mStatus);
		params.put("source", mSelectedSource);
		
		if (mSelectedImagePath != null) {
			File file = new File(mSelectedImagePath);
			formfile = new FormFile(file.getName(), file, "Pic", "image/jpeg");
		} else if (mSelectedFilePath != null) {
			File file = new File(mSelectedFilePath);
			formfile = new FormFile(file.getName(), file, "file", "application/octet-stream");
		}
		
		// Upload runs off the main thread; the result is reported through the handler
		new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                	// Blocks on the worker thread. The broadcast is sent from here, and the
                	// outcome goes to the main thread as message 200 or 400, with any exception
                	// counted as 400.
                	boolean result = FileUploadUtils.postFile(mCurrentAddress, params, formfile);
                    if (result) {
                    	sendBroadcast(new Intent("com.lt.pms.yulin.quality.refresh"));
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
	
	// Created during construction on the main thread, so handleMessage runs there and can touch
	// the UI. Every message dismisses the loader; 200 finishes the screen, and 400 leaves the form
	// open for another try.
	private Handler handler = new Handler() {
    	@Override
		public void handleMessage(Message msg) {
			Loading.dismiss();
			switch (msg.what) {
			case 200:
				showToast(getString(R.string.add_success));
				AddProjectQualityActivity.this.finish();
				break;
			case 400:
				showToast(getString(R.string.add_failed));
				break;
			default:
				break;
			}
		}
    };
}
