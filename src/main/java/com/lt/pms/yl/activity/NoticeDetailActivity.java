/*
 * Shows one notice's content in the inherited web view. The notice is identified either by a
 * PushMessage from a push intent or by the id, title and status extras from the list. getData asks
 * the server for the notice, caches a reply that has content under its id and renders it; on
 * failure it falls back to that cached copy. After a successful reply, postReadStatus reports the
 * notice as read unless its status is already 1.
 */
package com.lt.pms.yl.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebSettings;

import com.android.volley.util.VolleyHttpCallback;
import com.lt.pms.yl.R;
import com.lt.pms.yl.db.NoticeDetailDao;
import com.lt.pms.yl.model.PushMessage;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeDetailActivity extends BaseAttachActivity {
	private final String TAG = NoticeDetailActivity.class.getSimpleName();
	private String mId;
	private String mTitle;
	private int mStatus = 0;
	private NoticeDetailDao mDao;
	private String mFrom;
	private PushMessage mPm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_detail);
		mDao = new NoticeDetailDao(this);
		
		mFrom = getIntent().getStringExtra("from");
		if(mFrom!=null && mFrom.equals("push")){
			mPm = (PushMessage) getIntent().getExtras().getSerializable("data");
			mId = mPm.getId();
			mTitle = mPm.getTitle();
		}else{
			mId = getIntent().getStringExtra("id");
			// Without a status extra, the default of 1 counts as already read, so no read report
			// is sent; a notice opened from a push keeps 0 and is reported.
			mStatus = getIntent().getIntExtra("status", 1);
			mTitle = getIntent().getStringExtra("title");
		}
		
		initView();
		getData();
	}
	
	//初始化控件
	@SuppressLint("NewApi") 
	private void initView() {
		init();
		initTitleLayout(mTitle);
		initWebView();
		// KitKat and later use text autosizing; older versions use the single-column layout.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)
           {
   			mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
           } else {
        	   mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
           }
	}

	private void initData(JSONObject response) {
		try {
			// If "content" is missing, the exception is caught and the error view is shown instead.
			String detail = response.getString("content");
			loadData(detail);
			showContent();
			
		} catch (JSONException e) {
			e.printStackTrace();
			showError();
		} catch (Exception e) {
			e.printStackTrace();
			showError();
		}
	}
	
	//数据请求
	@Override
	public void getData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", getUsername());
		params.put("password", getPassword());
		params.put("method", "getNoticeList");
		params.put("id", mId);
		get(this, params, TAG, false, new VolleyHttpCallback() {			
			@Override
			public void onSuccess(JSONObject response) {
				// The stored copy for this id is replaced before rendering by a reply that has the
				// content, so a later failure shows the latest content.
				if (response.has("content")) {
					mDao.deleteById(mId);
					mDao.saveData(response.toString(),mId);
				}
				initData(response);
				// Runs after any successful reply, even one without content.
				postReadStatus();
			}
			
			@Override
			public void onFailure(Exception e) {
				// Falls back to the copy saved under this id. If there is none, or it cannot be
				// parsed, the error view shows, and the network toast appears either way.
				String json = mDao.getDataById(mId);
				if(json!=null){
					try {
						JSONObject obj = new JSONObject(json);
						initData(obj);
					} catch (JSONException e1) {
						e1.printStackTrace();
						showError();
					}
				}else{
					showError();
				}
				showToast(getString(R.string.network_exception));
			}

			
		});
	}
	private void postReadStatus() {
		// Skipped when the notice was already read; a failure of this report is ignored.
		if(mStatus!=1){
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("username", getUsername());
			params.put("password", getPassword());
			params.put("method", "markStatus");
			params.put("id", mId);
			params.put("type", "notice");
			get(this, params, TAG, false, new VolleyHttpCallback() {
				@Override
				public void onSuccess(JSONObject response) {
					// Sent only after the server accepts the read mark.
					sendBroadcast(new Intent("com.lt.pms.yulin.fragment.update_count_receiver"));
				}
				@Override
				public void onFailure() {
					
				}
			});
		}
	}
	
}
