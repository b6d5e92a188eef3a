/*
 * Shows one mail opened either from a list item (a Mail) or from a push notification (a
 * PushMessage), both passed as the serializable "data" extra. It fetches the content with method
 * getMailList by mail id, loads it through the base class, marks it read, and then reveals a
 * forward button. Forwarding opens a staff chooser, asks for confirmation and sends the chosen ids
 * comma-joined. A broadcast receiver registered in onCreate and unregistered in onDestroy
 * refetches the mail and hides the comment layout when its action arrives.
 */
package com.lt.pms.yl.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.util.VolleyHttpCallback;
import com.lt.pms.yl.R;
import com.lt.pms.yl.model.Mail;
import com.lt.pms.yl.model.PushMessage;
import com.lt.pms.yl.model.Staff;
import com.lt.pms.yl.utils.Loading;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class MailDetailActivity extends BaseAttachActivity implements View.OnClickListener{

	/**
	 * Broadcast action that makes this screen refetch the mail and hide the comment layout.
	 */
	public static final String UPDATE_HASUPLOADOPINION_RECEIVER = "com.lt.pms.yl.fragment.update_hasuploadopinion_receiver";
	private final String TAG = MailDetailActivity.class.getSimpleName();
	private TextView mClickTv;
	private Mail mMail;
	private ImageView mBackBtn;
	private LinearLayout mCommentLayout;
	private TextView mForwardTv;
	private ArrayList<Staff> mSelectedList = new ArrayList<Staff>();
	private int mScreenWidth;
	
	/**
	 * Set only on the push path. The list path fills mMail instead.
	 */
	private PushMessage mPm;
	private String mTitle;
	private String mFrom;
	private String mId;
	private UpdateHasUploadOpinionReceiver mReceiver;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mail_detail);
		//获取屏幕宽度
        DisplayMetrics metric = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(metric);  
        mScreenWidth = metric.widthPixels;
        initView();
        initWebView();
        initReceiver();
        // Only "push" reads a PushMessage. Any other value, or none, reads a Mail.
        mFrom = getIntent().getStringExtra("from");
        if(mFrom != null && mFrom.equals("push")){
        	mPm = (PushMessage) getIntent().getExtras().getSerializable("data");
            mId = mPm.getId();
            mTitle = mPm.getTitle();
        }else{
        	 mMail = (Mail) getIntent().getExtras().getSerializable("data");
             mId = mMail.getId();
             mTitle = mMail.getTitle();
        }
       
        // getData runs after mId is known. Its response arrives asynchronously, so the title is
        // set before the content.
        getData();
        initTitleLayout(mTitle, this);
	}
	 
	private void initReceiver() {
		mReceiver = new UpdateHasUploadOpinionReceiver();
		IntentFilter itFilter = new IntentFilter();
		itFilter.addAction(UPDATE_HASUPLOADOPINION_RECEIVER);
		registerReceiver(mReceiver, itFilter);
	}

	private void initView() {
		init();
		mClickTv = (TextView) findViewById(R.id.click_tv);
		mClickTv.setOnClickListener(this);
		
		mBackBtn = (ImageView) findViewById(R.id.base_back_btn);
		mBackBtn.setOnClickListener(this);
		
		mCommentLayout = (LinearLayout) findViewById(R.id.comment_layout);
	}
	
	//接口数据
	private void initData(JSONObject response){
		String content = response.optString("content");
		// Any non-null "from" rebuilds mMail from the id, the title and the response's type and
		// opinion, and always marks it read. Without "from", it is marked read only when its
		// status is 0.
		if(mFrom != null){
			mMail = new Mail();
			mMail.setId(mId);
			mMail.setTitle(mTitle);
			mMail.setType(response.optString("type"));
			mMail.setOpinion(response.optString("opinion"));
			postReadStatus();
		}else{
			if(mMail.getStatus() == 0){
				postReadStatus();
			}
		}
		// Exceptions from loadData are printed so showContent still runs.
		try {
			loadData(content);
		} catch (Exception e) {
			e.printStackTrace();
		}
		showContent();
	}
	
	@Override
	public void onClick(View v) {
		if(v == mClickTv){
			Intent intent = new Intent(this, AddOpinionActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", mMail);
			intent.putExtras(bundle);
			startActivity(intent);
		}else if(v == mBackBtn){
			onBackPressed();
		}else if(v == mForwardTv){
			Intent intent = new Intent(this, ChooseDepartActivity.class);
			intent.putExtra("data", mSelectedList);
			startActivityForResult(intent, 100);
		}
	}
	
	private void forward(){
		Loading.showLoading(this, "正在发送...");
		// Staff ids are joined with commas: ids 12, 7, 30 give "12,7,30", and an empty list gives
		// "".
		StringBuffer sb = new StringBuffer();
		int size = mSelectedList.size();
		for(int i = 0;i < size;i++){
			sb.append(mSelectedList.get(i).getId());
			if(i < size - 1){
				sb.append(",");
			}
		}
		HashMap<String,String> params = new HashMap<String, String>();
		params.put("username", getUsername());
		params.put("password", getPassword());
		params.put("id", mId);
		params.put("method", "forwardMail");
		params.put("pids", sb.toString());
		get(this, params, TAG, false, new VolleyHttpCallback() {
			
			// Any successful response shows the success toast; its content is not checked.
			@Override
			public void onSuccess(JSONObject response) {
				Loading.dismiss();
				showToast("转发成功");
			}
			
			@Override
			public void onFailure(Exception e) {
				Loading.dismiss();
				showToast("转发失败，请重试");
			}
		});
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Tests resultCode 100 together with an "issuccess" extra. The returned selection replaces
		// mSelectedList and is passed back to the chooser on the next forward.
		if(resultCode == 100 && data.getBooleanExtra("issuccess", false)){
			mSelectedList = (ArrayList<Staff>) data.getSerializableExtra("selected");
			new AlertDialog.Builder(this).setTitle("邮件转发").setMessage("是否转发邮件")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					forward();
				}
			}).setNegativeButton("取消", null).show();
		}
	};
	 
	@Override
	public void getData() {
		HashMap<String,String> params = new HashMap<String, String>();
		params.put("method", "getMailList");
		params.put("username", getUsername());
		params.put("password", getPassword());
		params.put("id", mId);
		get(this, params, TAG, false, new VolleyHttpCallback() {
			@Override
			public void onSuccess(JSONObject response) {
				initData(response);
				// This runs on every successful load, including refetches from the receiver, and
				// sets the same listener again.
				mForwardTv = (TextView) findViewById(R.id.base_forward_btn);
				mForwardTv.setVisibility(View.VISIBLE);
				mForwardTv.setOnClickListener(MailDetailActivity.this);
			}

			@Override
			public void onFailure() {
				showError();
			}
		});
	} 
	 
	/**
	 * Posts markStatus with type "message". Success broadcasts two actions so other screens
	 * refresh counts and opinion state, and failure is only logged.
	 */
	private void postReadStatus(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", getUsername());
		params.put("password", getPassword());
		params.put("method", "markStatus");
		params.put("creatorid", mMail.getCreatorid());
		params.put("receiverid", mMail.getReceiverid());
		params.put("id", mId);
		params.put("type", "message");
		get(this, params, TAG, false, new VolleyHttpCallback() {
			@Override
			public void onSuccess(JSONObject response) {
				Intent intent = new Intent("com.lt.pms.yulin.fragment.update_count_receiver");
				sendBroadcast(intent);
				Intent intent2 = new Intent("com.lt.pms.yl.fragment.update_hasuploadopinion2_receiver");
				sendBroadcast(intent2);
			}
			@Override
			public void onFailure(Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guarded so onDestroy skips unregistering when no receiver was created.
		if(mReceiver != null){
			unregisterReceiver(mReceiver);
		}
	}
	
	private class UpdateHasUploadOpinionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Refetches the mail and hides the comment layout.
			getData();
			mCommentLayout.setVisibility(View.GONE);
		}
	}
}
