/*
 * Shows one work item that arrives as a serialized Work. It loads the item's content from the
 * server and, when the request fails, falls back to the copy cached under the item's id. After a
 * successful load it reports the item as read, unless its status is already "1", and then sends a
 * broadcast. Tapping the click text opens a bottom reply dialog that posts a comment. The comment
 * button opens WorkCommentActivity with the title, id and type.
 */
package com.lt.pms.yl.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.util.VolleyHttpCallback;
import com.lt.pms.yl.R;
import com.lt.pms.yl.db.WorkDetailDao;
import com.lt.pms.yl.model.Work;
import com.lt.pms.yl.utils.Loading;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkDetailActivity extends BaseAttachActivity implements View.OnClickListener {

	private final String TAG = WorkDetailActivity.class.getSimpleName();
	private WorkDetailDao mDao;
	/**
	 * Screen width in pixels, read once in onCreate and used as the reply dialog's width.
	 */
	private int mScreenWidth;
	private TextView mClickTv;
	private Button mLookCommentBtn;
	/**
	 * Built on first use and then reused, so the same EditText and its typed text survive between
	 * openings.
	 */
	private Dialog mDialog;
	private Work mWork;
	private String mType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_detail);
		mDao = new WorkDetailDao(this);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		mScreenWidth = metric.widthPixels;
		initView();
		// initView must run first because getData reads mWork.
		getData();
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		init();
		// Requires the "data" extra. Without any extras, getExtras() returns null and this line
		// throws.
		mWork = (Work) getIntent().getExtras().getSerializable("data");
		mType = getIntent().getStringExtra("type");
		String title = mWork.getTitle();
		initTitleLayout(title);
		mClickTv = (TextView) findViewById(R.id.click_tv);
		mLookCommentBtn = (Button) findViewById(R.id.lookcomment_btn);
		mClickTv.setOnClickListener(this);
		mLookCommentBtn.setOnClickListener(this);
		initWebView();
	}

	@Override
	public void getData() {
		HashMap<String, String> params = new HashMap<>();
		params.put("username", getUsername());
		params.put("password", getPassword());
		// Uses the same method name as the list request, but with an id in place of a page index.
		params.put("method", "getWorkList");
		params.put("id", mWork.getId());
		get(this, params, TAG, false, new VolleyHttpCallback() {
			@Override
			public void onSuccess(JSONObject response) {
				// Only a response carrying content replaces the cached entry for this id. The old
				// entry is deleted before the new one is saved.
				if (response.has("content")) {
					mDao.deleteById(mWork.getId());
					mDao.saveData(response.toString(), mWork.getId());
				}
				// initData runs even without content. Its getString call then throws and the error
				// state is shown.
				initData(response);
				// The read status is reported only after a successful load, never from the cached
				// fallback.
				postReadStatus();
			}

			@Override
			public void onFailure(Exception e) {
				// Falls back to the cached JSON for this id. The page shows the error state only
				// when there is no cache or the cache fails to parse.
				String json = mDao.getDataById(mWork.getId());
				if (json != null) {
					try {
						JSONObject obj = new JSONObject(json);
						initData(obj);
					} catch (JSONException e1) {
						e1.printStackTrace();
						showError();
					}
				} else {
					showError();
				}
				// The network toast appears even when the cached copy filled the page.
				showToast(getString(R.string.network_exception));
			}
		});
	}

	/**
	 * 获取到数据后，初始化界面
	 */
	public void initData(JSONObject response) {
		try {
			// Unlike optString, getString throws when the key is missing, and that sends control
			// to the error branch.
			String content = response.getString("content");
			loadData(content);
			showContent();
		} catch (JSONException e) {
			e.printStackTrace();
			showError();
		} catch (Exception e) {
			e.printStackTrace();
			showError();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mClickTv) {
			showCommentWindow();
		} else if (v == mLookCommentBtn) {
			String title = mWork.getTitle();
			String id = mWork.getId();
			Intent intent = new Intent(this, WorkCommentActivity.class);
			intent.putExtra("title", title);
			intent.putExtra("id", id);
			intent.putExtra("type", mType);
			startActivity(intent);
		}
	}

	/**
	 * 显示回复的窗口
	 */
	private void showCommentWindow() {
		if (mDialog == null) {
			View view = getLayoutInflater().inflate(R.layout.comment_popupwindow, null);
			mDialog = new Dialog(this, R.style.custom_dialog);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setContentView(view);
			Window dialogWindow = mDialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.CENTER);
			// setGravity(CENTER) is applied to this same attributes object, then overwritten with
			// BOTTOM before setAttributes. The dialog therefore sits at the bottom and spans the
			// full screen width.
			lp.width = mScreenWidth;
			lp.gravity = Gravity.BOTTOM;
			dialogWindow.setAttributes(lp);
			// Declared final so the anonymous send listener can read the text when it is tapped.
			final EditText commentEt = (EditText) view.findViewById(R.id.comment_et);
			TextView sendTv = (TextView) view.findViewById(R.id.send_tv);
			sendTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String content = commentEt.getText().toString();
					postReply(content);
				}
			});
		}
		mDialog.show();
	}

	/**
	 * 评论
	 */
	private void postReply(String content) {
		// Empty input shows a hint and sends no request.
		if (TextUtils.isEmpty(content)) {
			showToast(getString(R.string.input_hint));
		} else {
			Loading.showLoading(this);
			HashMap<String, String> params = new HashMap<>();
			params.put("username", getUsername());
			params.put("password", getPassword());
			params.put("id", mWork.getId());
			params.put("type", mType);
			params.put("content", content);
			params.put("method", "postReply");
			post(this, params, TAG, false, new VolleyHttpCallback() {
				@Override
				public void onSuccess(JSONObject response) {
					Loading.dismiss();
					// The dialog closes only when the server replies. On a network failure it
					// stays open with the text, so the user can send it again.
					mDialog.dismiss();
					String status = response.optString("status");
					// Only status "1" counts as success. A missing or different status shows the
					// failure toast.
					if (!TextUtils.isEmpty(status) && status.equals("1")) {
						showToast(getString(R.string.comment_success));
					} else {
						showToast(getString(R.string.comment_failed));
					}
				}

				@Override
				public void onFailure() {
					Loading.dismiss();
					showToast(getString(R.string.network_exception));
				}
			});
		}
	}

	/**
	 * 标记未读状态为已读状态
	 */
	private void postReadStatus() {
		// Skips the request when the item is already "1". The type sent here is the fixed value
		// "work", not mType.
		if (!mWork.getStatus().equals("1")) {
			HashMap<String, String> params = new HashMap<>();
			params.put("username", getUsername());
			params.put("password", getPassword());
			params.put("method", "markStatus");
			params.put("id", mWork.getId());
			params.put("type", "work");
			get(this, params, TAG, false, new VolleyHttpCallback() {
				@Override
				public void onSuccess(JSONObject response) {
					// The broadcast is sent only after the server accepts the mark. A failure is
					// silently ignored.
					sendBroadcast(new Intent("com.lt.pms.yulin.fragment.update_count_receiver"));
				}

				@Override
				public void onFailure() {

				}
			});
		}
	}

}
