/*
 * Shows one project item's content in the inherited web view, fetched by the intent's "id" and
 * "type" and cached through DataDetailDao. onCreate reads the extras, then sets up the web view
 * before getData runs. A successful response with "content" replaces the cached copy for mId, and
 * on network failure the cached JSON is used if there is one. initData loads the "content" string
 * and shows it, or shows the error view on any exception.
 */
package com.lt.pms.yl.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.android.volley.util.VolleyHttpCallback;
import com.lt.pms.yl.R;
import com.lt.pms.yl.db.DataDetailDao;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DataDetailActivity extends BaseAttachActivity {

	private final String TAG = DataDetailActivity.class.getSimpleName();

	private String mId;

	private String mType;

	private DataDetailDao mDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.data_detail);
		mId = getIntent().getStringExtra("id");
		mType = getIntent().getStringExtra("type");
		mDao = new DataDetailDao(this);
		initWebView();
		initView();
		getData();
	}

	/**
	 * 初始化配置界面
	 */
	@SuppressLint("NewApi")
	private void initView() {
		String title = getIntent().getStringExtra("title");
		initTitleLayout(title);
		mWebView.getSettings().setBlockNetworkImage(false);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setUseWideViewPort(true);
	}

	@Override
	public void getData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", getUsername());
		params.put("password", getPassword());
		params.put("method", "getProjectContent");
		params.put("type", mType);
		// The item id is sent as "sid" along with its type.
		params.put("sid", mId);
		get(this, params, TAG, false, new VolleyHttpCallback() {
			@Override
			public void onSuccess(JSONObject response) {
				// Drops the cached entry for this id before storing the fresh response, if it has
				// the content.
				if (response.has("content")) {
					mDao.deleteById(mId);
					mDao.saveData(response.toString(), mId);
				}
				// Also called without "content"; initData then shows the error view and the cache
				// is left as it was.
				initData(response);
			}

			@Override
			public void onFailure() {
				showToast(getString(R.string.network_exception));
				// Falls back to the last stored response for this id; null means nothing was
				// cached.
				String json = mDao.getDataById(mId);
				if (json != null) {
					try {
						JSONObject obj = new JSONObject(json);
						initData(obj);
					} catch (JSONException e) {
						e.printStackTrace();
						showError();
					}
				} else {
					showError();
				}
			}
		});
	}

	private void initData(JSONObject response) {
		try {
			// A missing "content" key throws here, and the error view is shown instead.
			String content = response.getString("content");
			loadData(content);
			showContent();
		} catch (Exception e) {
			e.printStackTrace();
			showError();
		}
	}

}
