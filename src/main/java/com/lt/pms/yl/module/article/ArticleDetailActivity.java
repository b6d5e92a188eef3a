/*
 * Shows one article. onCreate takes the id and title from the launch intent's serialized "data"
 * extra, which is a PushMessage when "from" is "push" and an Article otherwise. It then requests
 * the article by id, caches the JSON reply in ArticleDetailDao and renders it through initData.
 * When the network fails, getData falls back to the cached copy. Unread articles are marked read
 * on the server, and adding an opinion goes through AddOpinionActivity, which triggers a reload.
 * mId must be set before getData runs, because every request and cache lookup is keyed by it.
 */
package com.lt.pms.yl.module.article;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.util.VolleyHttpCallback;
import com.lt.pms.yl.R;
import com.lt.pms.yl.activity.AddOpinionActivity;
import com.lt.pms.yl.activity.BaseAttachActivity;
import com.lt.pms.yl.activity.MainActivity;
import com.lt.pms.yl.db.ArticleDetailDao;
import com.lt.pms.yl.model.Article;
import com.lt.pms.yl.model.PushMessage;
import com.lt.pms.yl.ui.dialog.BaseListViewDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleDetailActivity extends BaseAttachActivity implements
		View.OnClickListener {
	private final String TAG = ArticleDetailActivity.class.getSimpleName();
	private TextView mClickTv;
	private ArticleDetailDao mDao;
	private String[] mItem;
	private BaseListViewDialog mListViewDialog;
	private Dialog mDialog;
	/**
	 * Screen width in pixels, read once in onCreate.
	 */
	private int mScreenWidth;
	private TextView mSpinnerTv;
	private View mDialogView;
	private EditText mInputEt;
	private ImageView mBackBtn;
	private String mId;
	private String mTitle;
	/**
	 * Any non-null value means the activity was opened with a "from" extra. That decides whether
	 * initData rebuilds mArticle from the reply and where back navigation leads.
	 */
	private String mFrom;
	private LinearLayout mCommentLayout;
	private Article mArticle;
	private PushMessage mPushMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article_detail);

		mDao = new ArticleDetailDao(this);
		mItem = getResources().getStringArray(R.array.article_lists);

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		mScreenWidth = metric.widthPixels; // 自动计算屏幕宽度

		initView();
		initWebView();

		// A "from" value other than "push" still takes the Article branch here. initData later
		// treats it like the push case, because that check tests only for non-null.
		mFrom = getIntent().getStringExtra("from");
		if (mFrom != null && mFrom.equals("push")) {
			mPushMessage = (PushMessage) getIntent().getExtras().getSerializable("data");
			mId = mPushMessage.getId();
			mTitle = mPushMessage.getTitle();
		} else {
			mArticle = (Article) getIntent().getExtras().getSerializable("data");
			mId = mArticle.getId();
			mTitle = mArticle.getTitle();
		}
		// Fetching starts before the title bar is set up. The reply arrives through a callback, so
		// the page content fills in later.
		getData();
		initTitleLayout(mTitle, this);
	}

	private void initView() {
		init();
		mClickTv = (TextView) findViewById(R.id.click_tv);
		mClickTv.setOnClickListener(this);
		mBackBtn = (ImageView) findViewById(R.id.base_back_btn);
		mBackBtn.setOnClickListener(this);
		mCommentLayout = (LinearLayout) findViewById(R.id.comment_layout);
	}

	/**
	 * Fills mArticle from a detail reply and renders it. When mFrom is set, a fresh Article is
	 * built from the reply's type, manage and status fields; otherwise the intent's Article keeps
	 * those and only gets content and opinion. In both branches, manage 0 hides the comment area
	 * and status 0 triggers postReadStatus.
	 */
	private void initData(JSONObject response) {
		String content = response.optString("content");
		String opinion = response.optString("opinions");
		if (mFrom != null) {
			String type = response.optString("type");
			int manage = response.optInt("manage");
			// status is read as a string and parsed to an int. A reply of "0" means unread and
			// leads to postReadStatus.
			int status = Integer.parseInt(response.optString("status"));

			mArticle = new Article();
			mArticle.setId(mId);
			mArticle.setTitle(mTitle);
			mArticle.setType(type);
			mArticle.setManage(manage);
			mArticle.setContent(content);
			mArticle.setOpinion(opinion);
			mArticle.setStatus(status);
			/**
			 * 权限(为0时，不可见)
			 */
			if (mArticle != null && mArticle.getManage() == 0) {
				mCommentLayout.setVisibility(View.GONE);
			}
			/**
			 * status为0时，未读，需要发送http请求标记为已读状态
			 */
			if (mArticle.getStatus() == 0) {
				postReadStatus();
			}
		} else {
			mArticle.setContent(content);
			mArticle.setOpinion(opinion);
			if (mArticle.getManage() == 0) {
				mCommentLayout.setVisibility(View.GONE);
			}
			if (mArticle.getStatus() == 0) {
				postReadStatus();
			}
		}

		// Exceptions from loadData are caught, so showContent still runs and the page leaves its
		// loading state.
		try {
			loadData(content);
		} catch (Exception e) {
			e.printStackTrace();
		}
		showContent();
	}

	@Override
	public void onClick(View v) {
		if (v == mClickTv) {
			Intent intent = new Intent(this, AddOpinionActivity.class);
			String title = mArticle.getTitle();
			// When the title contains either phrase, the opinion screen is opened with showOpinion
			// false.
			if (title.contains("收文流程设置") || title.contains("发文流程设置")) {
				intent.putExtra("showOpinion", false);
			}
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", mArticle);
			intent.putExtras(bundle);
			// Request code 100 is not checked in onActivityResult; any result carrying data
			// triggers a reload.
			startActivityForResult(intent, 100);
		} else if (v == mBackBtn) {
			onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A reload happens only when data is non-null, so a plain back press from the opinion
		// screen refreshes nothing. A successful submission also hides the comment area.
		if (data != null) {
			boolean issuccess = data.getBooleanExtra("issuccess", false);
			if (issuccess) {
				mCommentLayout.setVisibility(View.GONE);
				getData();
			} else {
				getData();
			}
		}
	}

	/**
	 * Sends markStatus with type "article" for mId. On success it broadcasts an update so count
	 * displays can refresh. On failure it only logs, so the article stays unread on the server and
	 * is marked again the next time it is opened.
	 */
	private void postReadStatus() {
		// 发送未读状态请求更新未读状态为已读
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", getUsername());
		params.put("password", getPassword());
		params.put("method", "markStatus");
		params.put("id", mId);
		params.put("type", "article");
		get(this, params, TAG, false, new VolleyHttpCallback() {

			public void onSuccess(JSONObject response) {
				// 发送刷新未读的广播
				sendBroadcast(new Intent("com.lt.pms.yulin.fragment.update_count_receiver"));

			}

			public void onFailure(Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
		});
	}

	@Override
	public void getData() {
		// Reloads the article detail. On success the cached row for mId is deleted before the new
		// JSON is saved, keeping one row per id.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "getArticleList");
		params.put("username", getUsername());
		params.put("password", getPassword());
		params.put("id", mId);
		get(this, params, TAG, false, new VolleyHttpCallback() {

			public void onSuccess(JSONObject response) {
				mDao.deleteById(mId);
				mDao.saveData(response.toString(), mId);

				initData(response);
			}

			// Offline path: the cached JSON is parsed and rendered, then the comment area is
			// hidden so no opinion is added to cached content. A missing or unparsable cache shows
			// the error view.
			public void onFailure() {
				String json = mDao.getDataById(mId);
				if (json != null) {
					try {
						JSONObject obj = new JSONObject(json);
						initData(obj);
						mCommentLayout.setVisibility(View.GONE);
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

	@Override
	public void onBackPressed() {
		// When opened with a "from" extra, back goes to MainActivity with CLEAR_TOP and finishes
		// this activity, instead of returning to whatever was below it.
		if (mFrom != null) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} else {
			super.onBackPressed();
		}
	}
}
