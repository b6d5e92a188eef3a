/*
 * Runs the screen for adding a project data entry with a category, a title, content and at most
 * one attachment. On start it loads category names and ids from the server, and falls back to a
 * resource list when the reply is empty, malformed or fails. An image comes from the camera
 * through onActivityResult or as a path through onNewIntent, and a file comes through
 * onActivityResult; addImageView and addFileView each clear the other's path, so one attachment at
 * most is set. Sending without an attachment uses the Volley post; with one, a background thread
 * uploads a multipart form and reports 200 or 400 through the handler.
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
import com.lt.pms.yl.activity.explorer.NativeImageLoader;
import com.lt.pms.yl.other.OnPhotoResultListener;
import com.lt.pms.yl.ui.dialog.BaseListViewDialog;
import com.lt.pms.yl.utils.FileUploadUtils;
import com.lt.pms.yl.utils.FormFile;
import com.lt.pms.yl.utils.Loading;
import com.lt.pms.yl.utils.Utils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint warning is silenced for the anonymous Handler subclass held in the handler field below.
 */
@SuppressLint("HandlerLeak")
public class AddProjectDataActivity extends BaseActivity implements View.OnClickListener{

	private final String TAG = AddProjectDataActivity.class.getSimpleName();
	
	private TextView mCategoryTv;
	private EditText mTitleEt;
	private EditText mContentEt;
	private LinearLayout mImageLayout;
	private ImageView mAddImageIv;
	private ImageView mAddFileIv;
	private Button mSendBtn;
	/**
	 * Labels for the photo dialog; selectPhotoType treats position 0 as the image picker and
	 * position 1 as the camera.
	 */
	private String[] mPhoto;
	/**
	 * mCategory and mCategoryId are parallel arrays: index i of each describes the same category,
	 * and both are always replaced together.
	 */
	private String[] mCategory;
	private BaseListViewDialog mCategoryDialog;
	private String[] mCategoryId;
	private BaseListViewDialog mPhotoDialog;
	private String mId;
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private final int CHOOSE_FILE = 200;
	private final int ALBUM_RESULT_CODE = 300;
	private final int CAMERA_RESULT_CODE = 400;
	/**
	 * MediaStore row the camera writes its photo into; it is read back on success and deleted on
	 * cancel.
	 */
	private Uri mPicUri;
	/**
	 * Upload target for FileUploadUtils.postFile, read once here so the background thread needs no
	 * application access.
	 */
	private String mCurrentAddress;
	/**
	 * At most one of these two paths is non-null at a time, and whichever is set picks the form
	 * field used for the upload.
	 */
	private String mSelectedImagePath;
	private String mSelectedFilePath;
	private String mCurrentCategoryId;
	private int mScreenWidth;
	/**
	 * Replaced on each showPhotoDialog call; it receives the decoded camera bitmap and the path of
	 * its saved copy.
	 */
	private OnPhotoResultListener mPhotoListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_project_data);
		mCurrentAddress = ((MyApplication) getApplication()).getCurrentAddress();
		mId = getIntent().getStringExtra("id");
		mPhoto = getResources().getStringArray(R.array.projectdata_photo_lists);
		DisplayMetrics metric = new DisplayMetrics();  
	    getWindowManager().getDefaultDisplay().getMetrics(metric);  
	    mScreenWidth = metric.widthPixels;  
		initTitleLayout(getString(R.string.pms_addprojectdata_title));
		initView();
		// Runs after initView because both reply callbacks write into mCategoryTv.
		getData();
	}
	
	private void initView() {
		mAddImageIv = (ImageView) findViewById(R.id.add_image_iv);
		mAddFileIv = (ImageView) findViewById(R.id.add_file_iv);
		mSendBtn = (Button) findViewById(R.id.send_btn);
		mCategoryTv = (TextView) findViewById(R.id.category_tv);
		mTitleEt = (EditText) findViewById(R.id.title_et);
		mContentEt = (EditText) findViewById(R.id.content_et);
		mImageLayout = (LinearLayout) findViewById(R.id.imagelayout);
		mAddImageIv.setOnClickListener(this);
		mAddFileIv.setOnClickListener(this);
		mSendBtn.setOnClickListener(this);
		mCategoryTv.setOnClickListener(this);
	}

	@Override
	public void getData() {
		Loading.showLoading(this);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", getUsername());
		params.put("password", getPassword());
		params.put("method", "getProjectDataCategory");
		get(this, params, TAG, false, new VolleyHttpCallback() {
			
			@Override
			public void onSuccess(JSONObject response) {
				Loading.dismiss();
				try {
					JSONArray array = response.getJSONArray("result");
					// An empty list would leave mCategory[0] undefined, so the resource defaults
					// are used instead.
					if (array.length() == 0) {
						createDefaultCategory();
						return;
					}
					mCategory = new String[array.length()];
					mCategoryId = new String[array.length()];
					// optString yields an empty string for a missing key, so neither array gets
					// null slots.
					for(int size = array.length(), i = 0; i < size; i++) {
						JSONObject obj = array.getJSONObject(i);
						mCategory[i] = obj.optString("groupname");
						mCategoryId[i] = obj.optString("groupid");
					}
					// The first category is preselected so a send without opening the dialog still
					// carries a type id.
					mCategoryTv.setText(mCategory[0]);
					mCurrentCategoryId = mCategoryId[0];
				} catch (JSONException e) {
					e.printStackTrace();
					showToast(getString(R.string.data_exception));
					// A malformed reply still leaves a usable category list.
					createDefaultCategory();
				}
			}
			
			@Override
			public void onFailure(Exception exception) {
				Loading.dismiss();
				showToast(getString(R.string.network_exception));
				createDefaultCategory();
			}
		});
	}
	
	private void createDefaultCategory() {
		mCategory = getResources().getStringArray(R.array.projectdata_lists);
		// The names from resources carry no ids, so each is numbered by its place from 1.
		mCategoryId = new String[mCategory.length];
		for (int i = 0; i < mCategory.length; i++) {
			mCategoryId[i] = String.valueOf(i + 1);
		}
		// The resource array must hold at least one name or this index throws.
		mCategoryTv.setText(mCategory[0]);
		mCurrentCategoryId = mCategoryId[0];
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_file_iv:
			startActivityForResult(new Intent(this, ChooseFileActivity.class), CHOOSE_FILE);
			break;

		case R.id.add_image_iv:
			showPhotoDialog(new OnPhotoResultListener() {
				
				@Override
				public void onPhotoResult(Bitmap bitmap, String imgPath) {
					addImageView(bitmap, imgPath);
				}
			});
			break;
			
		case R.id.send_btn:
			// Title is checked before content; the first empty one shows its hint and stops the
			// send.
			String title = mTitleEt.getText().toString();
			String content = mContentEt.getText().toString();
			String type = mCurrentCategoryId;
			if(TextUtils.isEmpty(title)) {
				showToast(getString(R.string.pms_addprojectdata_subtitle_hint));
				return;
			}
			if(TextUtils.isEmpty(content)) {
				showToast(getString(R.string.pms_addprojectdata_content_hint));
				return;
			}
			
			// Only the attachment paths decide the route; title, content and type are the same for
			// both.
			if(mSelectedFilePath == null && mSelectedImagePath == null) {
				postNoAttach(title, content, type);
			} else {
				postWithAttach(title, content, type);
			}
			break;
			
		case R.id.category_tv:
			showCategoryDialog();
			break;

		default:
			break;
		}
	}
	
	private void postNoAttach(String title, String content, String type) {
		Loading.showLoading(this, getString(R.string.send_loading), true);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", getUsername());
		params.put("password", getPassword());
		params.put("id", mId);
		params.put("title", title);
		params.put("type", type);
		params.put("content", content);
		params.put("method", "postProjectData");
		post(this, params, TAG, false, new VolleyHttpCallback() {
			
			@Override
			public void onSuccess(JSONObject response) {
				Loading.dismiss();
				// Only a status of "1" counts as success; a missing or other status shows the
				// failure toast and keeps the form open.
				String status = response.optString("status");
				if(!TextUtils.isEmpty(status) && status.equals("1")) {
					showToast(getString(R.string.add_success));
					// Announces the new entry with a refresh broadcast before the screen closes.
					sendBroadcast(new Intent("com.lt.pms.yulin.data.refresh"));
					finish();
				} else {
					showToast(getString(R.string.add_failed));
				}
			}
			
			@Override
			public void onFailure(Exception exception) {
				Loading.dismiss();
				showToast(getString(R.string.add_failed));
			}
		});
	}
	
	private void postWithAttach(String title, String content, String type) {
		Loading.showLoading(this, getString(R.string.send_loading), true);
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", getUsername());
		params.put("password", getPassword());
		params.put("id", mId);
		params.put("title", title);
		params.put("type", type);
		params.put("content", content);
		params.put("method", "postProjectData");
		final FormFile formfile;
		// An image path wins over a file path; images go as field "Pic" with image/jpeg, files as
		// field "file" with application/octet-stream.
		if(mSelectedImagePath != null) {
			final File file = new File(mSelectedImagePath);
			formfile = new FormFile(file.getName(), file, "Pic", "image/jpeg");
		} else if(mSelectedFilePath != null) {
			final File file = new File(mSelectedFilePath);
			formfile = new FormFile(file.getName(), file, "file", "application/octet-stream");
		} else {
			formfile = null;
		}
		// The upload is network work, so it runs off the main thread; toasts and finish run later
		// in the handler on the UI thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					boolean result = FileUploadUtils.postFile(mCurrentAddress, params, formfile);
					if(result) {
						sendBroadcast(new Intent("com.lt.pms.yulin.data.refresh"));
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
	
	// Receives the upload result from the background thread: 200 = success, 400 = failure
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Loading.dismiss();
			// The loading dialog is dismissed for every code; 200 closes the screen, while 400
			// keeps it open so the user can send again.
			switch (msg.what) {
			case 200:
				showToast(getString(R.string.add_success));
				finish();
				break;

			case 400:
				showToast(getString(R.string.add_failed));
				break;
				
			default:
				break;
			}
		};
	};
	
	/**
	 * The dialog is built once and then reused; the click listener reads both arrays at the moment
	 * of the click.
	 */
	private void showCategoryDialog() {
		if(mCategoryDialog == null) {
			mCategoryDialog = new BaseListViewDialog(this);
			mCategoryDialog.show();
			mCategoryDialog.initData(0, mCategory);
			mCategoryDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					mCategoryTv.setText(mCategory[position]);
					mCurrentCategoryId = mCategoryId[position];
				}
			});
		} else {
			mCategoryDialog.show();
		}
	}
	
	private void showPhotoDialog(OnPhotoResultListener listener) {
		mPhotoListener = listener;
		// Only the listener changes on later calls; the dialog and its item handling are reused.
		if(mPhotoDialog == null) {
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
	
	private void selectPhotoType(int position) {
		if (position == 0) {
			// The picker is started without a result code; the "from" extra carries this class's
			// simple name.
			Intent intent = new Intent(this, ChooseImageActivity.class);
			intent.putExtra("from", TAG);
			startActivity(intent);
		} else if (position == 1) {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				ContentValues values = new ContentValues();
				// An empty MediaStore row is inserted first so the camera has a known Uri to write
				// into.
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
		// Cancelled or failed results are ignored, but for the camera's empty row, deleted below.
		if (resultCode == RESULT_OK) {
			if (requestCode == CHOOSE_FILE) {
				 // For a chosen file the Uri's string form is kept as its path, not a resolved
				 // file system path.
				 Uri uri = data.getData();
				 String filePath = uri.toString();
				 addFileView(filePath);
			} else {
				// For the camera request the intent data is not used, since the photo was written
				// to mPicUri.
				if (requestCode == ALBUM_RESULT_CODE && data != null) {
					mPicUri = data.getData();
				}
				
				ContentResolver cr = getContentResolver();
				String[] projection = {MediaStore.Images.Media.DATA};
				// The DATA column gives the file system path of the photo behind the MediaStore
				// Uri.
				Cursor cursor = cr.query(mPicUri, projection, null, null, null);
				if(cursor != null) {
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);
					String picPath = cursor.getString(columnIndex);
					cursor.close();
					// inSampleSize 2 halves each side: a 4000×3000 photo decodes to 2000×1500, and
					// at two bytes per RGB_565 pixel that is 6,000,000 bytes.
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = false;
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					options.inPurgeable = true;
					options.inInputShareable = true;
					options.inSampleSize = 2;
					Bitmap bitmap = BitmapFactory.decodeFile(picPath, options);
					// The reduced copy is saved under the app's image path with a timestamp name,
					// and that copy's path is the one uploaded.
					String path = ((MyApplication)getApplication()).getImagePath() + "/" + System.currentTimeMillis() + ".jpg";
					Utils.savePic(bitmap, path);
					if(mPhotoListener != null) {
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
		// The intent data string is used directly as the image path.
		String path = intent.getData().toString();
		// Both the direct return value and the callback lead to addImageView, each only when its
		// bitmap is non-null.
		Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(path, null, new NativeImageLoader.NativeImageCallBack() {
			
			@Override
			public void onImageLoader(Bitmap bitmap, String path) {
				if(bitmap != null) {
					addImageView(bitmap, path);
				}
			}
		});
		if(bitmap != null) {
			addImageView(bitmap, path);
		}
	}
	
	private void addImageView(Bitmap bitmap, String path) {
		// Choosing an image drops any chosen file and clears the preview row, keeping one
		// attachment at most.
		mSelectedFilePath = null;
		mSelectedImagePath = path;
		mImageLayout.removeAllViews();
		final ImageView iv = new ImageView(this);
		// Tapping the thumbnail removes it and clears the image path, so the next send goes
		// without an attachment.
		iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mSelectedImagePath = null;
				mImageLayout.removeView(iv);
			}
		});
		// The thumbnail is a fixed 120 by 120 pixels whatever the screen density.
		iv.setLayoutParams(new LinearLayout.LayoutParams(120, 120));
		mImageLayout.addView(iv);
		iv.setImageBitmap(bitmap);
	}
	
	private void addFileView(String filePath) {
		// Choosing a file drops any chosen image in the same way; tapping the name removes the
		// file again.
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
		// Only the name from Utils.getFileName is shown, while the full Uri string is kept for the
		// upload.
		tv.setText(Utils.getFileName(filePath));
		mImageLayout.addView(tv);
	}

}
