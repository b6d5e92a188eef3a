package com.lt.pms.yl.activity.explorer;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lt.pms.yl.R;
import com.lt.pms.yl.activity.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 相册：列出手机中含图片的文件夹，点击后由ShowImageActivity显示该文件夹的图片。
 * 调用者需要结果时（AddMailActivity），ShowImageActivity的结果原样返回给调用者。
 */
public class ChooseImageActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private static final int SHOW_IMAGE = 1;

	// 文件夹路径 -> 其中的图片路径
	private LinkedHashMap<String, ArrayList<String>> mFolders = new LinkedHashMap<String, ArrayList<String>>();
	private List<String> mPaths = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_image);
		initTitleLayout(getString(R.string.pms_chooseimage_title));
		loadFolders();
		List<String> names = new ArrayList<String>();
		for (String path : mFolders.keySet()) {
			mPaths.add(path);
			names.add(new File(path).getName() + " (" + mFolders.get(path).size() + ")");
		}
		ListView listView = (ListView) findViewById(R.id.folder_listview);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(this);
	}

	/**
	 * 查询MediaStore中的图片，按所在文件夹分组，新的在前
	 */
	private void loadFolders() {
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media.DATA}, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " desc");
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			String path = cursor.getString(0);
			if (path == null) {
				continue;
			}
			String folder = new File(path).getParent();
			ArrayList<String> images = mFolders.get(folder);
			if (images == null) {
				images = new ArrayList<String>();
				mFolders.put(folder, images);
			}
			images.add(path);
		}
		cursor.close();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String folder = mPaths.get(position);
		Intent intent = new Intent(this, ShowImageActivity.class);
		intent.putExtra("from", getIntent().getStringExtra("from"));
		intent.putExtra("folername", new File(folder).getName());
		intent.putStringArrayListExtra("data", mFolders.get(folder));
		startActivityForResult(intent, SHOW_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SHOW_IMAGE && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
