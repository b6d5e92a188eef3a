/*
 * Composes and sends a mail: title, content, recipients picked in another activity, and at most
 * one attachment, either an image (from the album picker or the camera) or a file. On send, title
 * and content are checked and recipient ids are joined with commas. Without an attachment the
 * request goes through the inherited get() with a Volley callback. With one, a multipart upload
 * runs on a worker thread and reports back through the handler with codes 200 or 400. Image and
 * file share one preview layout, and choosing either clears the other, so exactly one of
 * mSelectedImagePath and mSelectedFilePath decides the upload. A successful send broadcasts a
 * refresh action and closes the screen.
 */
package com.lt.pms.yl.activity;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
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
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.util.VolleyHttpCallback;
import com.lt.pms.yl.MyApplication;
import com.lt.pms.yl.R;
import com.lt.pms.yl.activity.explorer.ChooseFileActivity;
import com.lt.pms.yl.activity.explorer.ChooseImageActivity;
import com.lt.pms.yl.model.Staff;
import com.lt.pms.yl.other.OnPhotoResultListener;
import com.lt.pms.yl.ui.dialog.BaseListViewDialog;
import com.lt.pms.yl.utils.FileUploadUtils;
import com.lt.pms.yl.utils.FormFile;
import com.lt.pms.yl.utils.Loading;
import com.lt.pms.yl.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class AddMailActivity extends BaseActivity implements View.OnClickListener {

	private final String TAG = AddMailActivity.class.getSimpleName();
	private ImageView mAddImageIv, mAddFileIv,mAddAddresseeIv;
	private Button mSendBtn;
	private LinearLayout mImageLayout,mSelectedAddresseePersonLayout;
	private String mCurrentAddress;
	private EditText mTitleEt, mContentEt;
	/**
	 * Request codes for startActivityForResult; the recipient chooser uses the literal 100, and
	 * onActivityResult tells the four cases apart by these values.
	 */
	private final int CHOOSE_FILE = 200;
	private final int ALBUM_RESULT_CODE = 300;
	private final int CAMERA_RESULT_CODE = 400;
	/**
	 * Holds the MediaStore row created before launching the camera, which is read back or deleted
	 * in onActivityResult; an album result also stores its URI here.
	 */
	private Uri mPicUri;
	private String mSelectedFilePath;
	private String mSelectedImagePath;
	/**
	 * Starts empty, is replaced wholesale by the chooser's result, and loses entries when their
	 * chips are tapped.
	 */
	private ArrayList<Staff> mSelectedAddresseeList= new ArrayList<Staff>();
	/**
	 * Dialog labels; selectPhotoType expects index 0 to be the album and index 1 to be the camera.
	 */
	private String[] mPhoto;
	private BaseListViewDialog mPhotoDialog;
	private OnPhotoResultListener mPhotoListener;
	/**
	 * Built in postWithAttach on the main thread and then read by the upload thread.
	 */
	private FormFile formfile = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_mail);
		// The address is read once here, so later changes to it are not seen by this screen.
		mCurrentAddress = ((MyApplication) getApplication()).getCurrentAddress();
		mPhoto = getResources().getStringArray(R.array.projectdata_photo_lists);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		initTitleLayout(getString(R.string.pms_addmail_title), this);
		initView();
	}

	private void initView() {
		mAddImageIv = (ImageView) findViewById(R.id.add_image_iv);
		mAddFileIv = (ImageView) findViewById(R.id.add_file_iv);
		mSendBtn = (Button) findViewById(R.id.send_btn);
		mAddAddresseeIv = (ImageView) findViewById(R.id.add_addressee_person_iv);
		mSelectedAddresseePersonLayout = (LinearLayout) findViewById(R.id.selected_addressee_person_layout);
		mAddAddresseeIv.setOnClickListener(this);
		mTitleEt = (EditText) findViewById(R.id.title_et);
		mContentEt = (EditText) findViewById(R.id.content_et);
		mImageLayout = (LinearLayout) findViewById(R.id.imagelayout);

		mAddImageIv.setOnClickListener(this);
		mAddFileIv.setOnClickListener(this);
		mSendBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.base_back_btn:
			onBackPressed();
			break;
		case R.id.add_addressee_person_iv://添加收件人
			intent=new Intent(this,ChooseDepartActivity.class);
			// The current selection is passed as the "data" extra, which works because ArrayList
			// is Serializable.
			intent.putExtra("data", mSelectedAddresseeList);
			startActivityForResult(intent, 100);
			break;
		case R.id.add_file_iv:// 选择文件
			intent = new Intent(this, ChooseFileActivity.class);
			startActivityForResult(intent, CHOOSE_FILE);
			break;
		case R.id.add_image_iv:// 插入图片
			showPhotoDialog(new OnPhotoResultListener() {
				@Override
				public void onPhotoResult(Bitmap bitmap, String imgPath) {
					addImageView(bitmap, imgPath);
				}
			});
			break;
		case R.id.send_btn:
			String title = mTitleEt.getText().toString();
			String content = mContentEt.getText().toString();
			// Trimming rejects whitespace-only input; the title is checked first, so only one hint
			// toast shows.
			if (TextUtils.isEmpty(title.trim())) {
				showToast(getString(R.string.pms_addmail_subtitle_hint));
			} else if (TextUtils.isEmpty(content.trim())) {
				showToast(getString(R.string.pms_addmail_content_hint));
			} else {
				// Example: ids "3", "7" and "12" give "3,7,12". With no recipients the value stays
				// null.
				String receiver_ids=null;
				int i=0;
				for (Staff s: mSelectedAddresseeList) {
					if (i==0) {
						receiver_ids=s.getId();
					}else {
						receiver_ids+=","+s.getId();
					}
					i++;
				}
				// The choice depends only on the attachment paths, which are mutually exclusive
				// because addImageView and addFileView each clear the other.
				if (mSelectedFilePath == null && mSelectedImagePath == null) {
					postNoAttach(title, content,receiver_ids);
				} else {
					postWithAttach(title, content,receiver_ids);
				}
			}
			break;
		default:
			break;
		}
	}

	private void postNoAttach(final String title, final String content, String receiver_ids) {
		// Both callbacks dismiss this loading dialog, whatever the outcome.
		Loading.showLoading(this, getString(R.string.send_loading), true);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", getUsername());
		params.put("password", getPassword());
		params.put("id", receiver_ids);
		params.put("title", title);
		params.put("content", content);
		params.put("method", "addMail");

		get(this, params, TAG, false, new VolleyHttpCallback() {

			@Override
			public void onSuccess(JSONObject response) {
				Loading.dismiss();
				String status = response.optString("status");
				// Only status "1" counts as success; a missing status gives optString's empty
				// string and falls into the failure branch.
				if (!TextUtils.isEmpty(status) && status.equals("1")) {
					showToast(getString(R.string.add_success));
					// The refresh broadcast is sent before finish so that other screens can reload
					// their lists.
					sendBroadcast(new Intent("com.lt.pms.yulin.data.refresh"));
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

	private void postWithAttach(final String title, final String content,String receiver_ids) {
		Loading.showLoading(this, getString(R.string.send_loading), true);
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", getUsername());
		params.put("password", getPassword());
		params.put("receiver_ids", receiver_ids);
		params.put("title", title);
		params.put("content", content);
		params.put("method", "addMail");

		// The image is checked first; it is sent under form field "Pic" as image/jpeg, and a file
		// under "file" as application/octet-stream.
		if (mSelectedImagePath != null) {
			File pic = new File(mSelectedImagePath);
			formfile = new FormFile(pic.getName(), pic, "Pic", "image/jpeg");
		} else if (mSelectedFilePath != null) {
			File file = new File(mSelectedFilePath);
			formfile = new FormFile(file.getName(), file, "file", "application/octet-stream");
		}

		// The upload blocks, so it runs off the main thread and reports only through handler
		// messages, which are handled on the main thread because the handler is created with the
		// activity.
		new Thread(new Runnable() {

			@Override
			public void run() {
				boolean result;
				try {
					result = FileUploadUtils.postFile(mCurrentAddress, params, formfile);
					if (result) {
						sendBroadcast(new Intent("com.lt.pms.yulin.data.refresh"));
						handler.sendEmptyMessage(200);
					} else {
						handler.sendEmptyMessage(400);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception is reported the same way as a false result: a failure toast
					// with the screen left open.
					handler.sendEmptyMessage(400);
				}
			}
		}).start();
	}

	private void showPhotoDialog(OnPhotoResultListener l) {
		mPhotoListener = l;
		// The dialog and its item listener are created once; later taps just show the same
		// instance again.
		if (mPhotoDialog == null) {
			mPhotoDialog = new BaseListViewDialog(this);
			mPhotoDialog.show();
			mPhotoDialog.initData(1, mPhoto);
			mPhotoDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					selectPhotoType(position);
				}
			});
		} else {
			mPhotoDialog.show();
		}
	}

	/**
	 * 相册：0；相机：1
	 * 
	 * @param position
	 */
	private void selectPhotoType(int position) {
		if (position == 0) {
			Intent intent = new Intent(this, ChooseImageActivity.class);
			intent.putExtra("from", TAG);
			startActivityForResult(intent, ALBUM_RESULT_CODE);
		} else if (position == 1) {
			// The camera path needs mounted external storage; otherwise only a toast is shown.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				ContentValues values = new ContentValues();
				// Inserting empty ContentValues creates a new image row, and passing its URI as
				// EXTRA_OUTPUT makes the camera write the full-size photo there.
				mPicUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, mPicUri);
				startActivityForResult(intent, CAMERA_RESULT_CODE);
			} else {
				showToast(getString(R.string.pms_addprojectdata_nosdcard));
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The recipient result checks only its "issuccess" extra and ignores resultCode.
		if (requestCode==100) {
			if (data!=null) {
				boolean issuccess=data.getBooleanExtra("issuccess", false);
				if (issuccess) {
					// Replaces the whole list with the chooser's selection, then initData rebuilds
					// the chips from it.
					mSelectedAddresseeList=(ArrayList<Staff>) data.getSerializableExtra("selected");
					initData();
				}
			}
		}else {
			if (resultCode == RESULT_CANCELED) {
				// No photo was taken: the empty row inserted for the camera goes again.
				if (requestCode == CAMERA_RESULT_CODE && mPicUri != null)
					getContentResolver().delete(mPicUri, null, null);
				return;
			}
			String picPath = null;
			if (requestCode == CHOOSE_FILE) {// 得到选择文件后的文件路径
				// The file attachment is kept as the URI string, and addFileView shows its name.
				Uri uri = data.getData();
				if (uri != null) {
					String filePath = uri.toString();
					addFileView(filePath);
				}
				return;
			} else if (requestCode == ALBUM_RESULT_CODE) {// 选择图片
				// If the album returns no intent, picPath stays null and the method returns at the
				// empty-path check.
				if (data != null) {
					mPicUri = data.getData();
					if (mPicUri == null) {
						return;
					}
					picPath = mPicUri.toString();
				}
			}
			// For the camera, the file path is looked up through the DATA column of the row
			// inserted before capture.
			if (requestCode == CAMERA_RESULT_CODE) {
				// 拍照
				ContentResolver cr = this.getContentResolver();
				String[] projection = { MediaStore.Images.Media.DATA };
				Cursor cursor = cr.query(mPicUri, projection, null, null, null);
				if (cursor != null) {
					cursor.moveToFirst();
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					picPath = cursor.getString(column_index);
					cursor.close();
				}
			}
			// With no usable path, nothing is attached and super.onActivityResult is skipped.
			if (picPath == null || TextUtils.isEmpty(picPath))
				return;

			// 压缩下图片
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			options.inPreferredConfig = Bitmap.Config.RGB_565; // 默认ARGB_8888
			options.inPurgeable = true;
			options.inInputShareable = true;
			options.inSampleSize = 2;// 长宽为原来的1/2
			Bitmap bitmap = BitmapFactory.decodeFile(picPath, options);
			// A timestamped copy goes in the app's image folder, and that copy, not the source
			// image, is what gets attached and uploaded.
			String savePath = ((MyApplication) getApplication()).getImagePath() + "/" + System.currentTimeMillis()
					+ ".jpg";
			Utils.savePic(bitmap, savePath);
			if (bitmap != null) {
				addImageView(bitmap, savePath);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initData() {
		mSelectedAddresseePersonLayout.removeAllViews();//先清除下避免遗留下上次打开的记录
		for (final Staff s : mSelectedAddresseeList) {
			addManagementPersonView(s);
		}
	}
	
	private void addManagementPersonView(final Staff s) {
		final View view=getLayoutInflater().inflate(R.layout.choose_staff_tv_layout, null);
		TextView tv=(TextView) view.findViewById(R.id.tv);
		String name=s.getName();
		// A name such as "dept#__#Name" shows only the part after the first marker, here "Name".
		if (name.contains("#__#")) {
			name=name.split("#__#")[1];
		}
		tv.setText(name);
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The margin is 4 pixels, giving a small gap between recipient chips.
		params.setMargins(4, 0, 0, 0);
		view.setLayoutParams(params);
		
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping a chip removes both the view and the first list entry equal to that
				// staff object, so the list stays in step with the chips.
				mSelectedAddresseePersonLayout.removeView(view);
				mSelectedAddresseeList.remove(s);
			}
		});
		
		mSelectedAddresseePersonLayout.addView(view);
	}

	/**
	 * Replaces any earlier image or file, so at most one attachment is ever shown or sent. Tapping
	 * the preview drops it again.
	 */
	private void addImageView(Bitmap bitmap, final String path) {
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
		// Layout parameter values are in pixels, so the preview is 120x120 pixels.
		iv.setLayoutParams(new LinearLayout.LayoutParams(120, 120));
		mImageLayout.addView(iv);
		iv.setImageBitmap(bitmap);
	}

	/**
	 * Mirrors addImageView for files and clears any chosen image.
	 */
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

	/**
	 * Receives 200 or 400 from the upload thread; the loading dialog is dismissed for every
	 * message.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Loading.dismiss();
			switch (msg.what) {
			case 200:
				showToast(getString(R.string.add_success));
				// No refresh broadcast here, because the upload thread has already sent it.
				finish();
				break;
			case 400:
				showToast(getString(R.string.add_failed));
				break;
			default:
				break;
			}
		}
	};
	

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first back-key press finishes the screen; repeats are ignored, and the event
		// still passes on to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			finish();
		}
		return super.dispatchKeyEvent(event);
	}
}
