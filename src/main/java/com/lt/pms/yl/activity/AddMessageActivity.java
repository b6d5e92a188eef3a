/*
 * Collects recipients, a title and a body, then sends them in one request and closes the screen on
 * success. The add icon opens ChooseDepartActivity, and its answer comes back through
 * onActivityResult, which swaps in a new list and has initData rebuild the chips through addView.
 * The send button validates input, joins the recipient ids and hands them to addMessage. Tapping a
 * chip drops it from both the layout and mSelectedList, so what is sent matches what is shown.
 */
package com.lt.pms.yl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.util.VolleyHttpCallback;
import com.lt.pms.yl.R;
import com.lt.pms.yl.model.Staff;
import com.lt.pms.yl.utils.Loading;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Composes a message to staff picked in ChooseDepartActivity and sends it with method "addMessage".
 * The row of name chips always mirrors mSelectedList.
 */
public class AddMessageActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Passed to get() along with the request.
	 */
	private final String TAG = AddMessageActivity.class.getSimpleName();
	private ImageView mAddIv;
	private LinearLayout mSelectedLayout;
	/**
	 * Starts empty so the send check and the chooser extra work before any pick is made;
	 * onActivityResult replaces it wholesale rather than adding to it.
	 */
	private ArrayList<Staff> mSelectedList = new ArrayList<Staff>();
	private Button mSendBtn;
	private EditText mTitleEt, mContentEt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_message);
		initView();
	}

	private void initView() {
		init();
		initTitleLayout(getString(R.string.pms_addmessage_title));
		mAddIv = (ImageView) findViewById(R.id.add_iv);
		mAddIv.setOnClickListener(this);
		mSelectedLayout = (LinearLayout) findViewById(R.id.selected_layout);
		mSendBtn = (Button) findViewById(R.id.send_btn);
		mSendBtn.setOnClickListener(this);
		mTitleEt = (EditText) findViewById(R.id.title_et);
		mContentEt = (EditText) findViewById(R.id.content_et);
	}

	@Override
	public void onClick(View v) {
		if(v == mAddIv) {
			Intent intent = new Intent(this, ChooseDepartActivity.class);
			// Passing the current picks lets the chooser start from them.
			intent.putExtra("data", mSelectedList);
			// The chooser's answer arrives in onActivityResult below.
			startActivityForResult(intent, 100);
		} else if(v == mSendBtn) {
			// Recipients are checked before title and content, so with all three missing the user
			// sees only the recipient toast.
			if(mSelectedList == null || mSelectedList.size() == 0) {
				showToast(getString(R.string.pms_addmessage_selectsender));
				return;
			}
			String title = mTitleEt.getText().toString().trim();
			String content = mContentEt.getText().toString().trim();
			if(TextUtils.isEmpty(title)) {
				showToast(getString(R.string.pms_addmessage_title_toast));
				return;
			}
			if(TextUtils.isEmpty(content)) {
				showToast(getString(R.string.pms_addmessage_content_toast));
				return;
			}
			// comma-separated ids of the selected recipients
			StringBuffer sb = new StringBuffer();
			int size = mSelectedList.size();
			// The separator is added only while i < size - 1, so ids 3, 7 and 9 give "3,7,9" with
			// no trailing comma.
			for(int i = 0; i < size; i++) {
				sb.append(mSelectedList.get(i).getId());
				if(i < size - 1) {
					sb.append(",");
				}
			}
			addMessage(title, content, sb.toString());
		}
	}
	
	private void addMessage(String title, String content, String ids) {
		// The loading dialog shown here is dismissed in both callbacks.
		Loading.showLoading(this, getString(R.string.send_loading), true);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", getUsername());
		params.put("password", getPassword());
		params.put("title", title);
		params.put("content", content);
		params.put("method", "addMessage");
		params.put("ids", ids);
		get(this, params, TAG, false, new VolleyHttpCallback() {
			@Override
			public void onSuccess(JSONObject response) {
				Loading.dismiss();
				String status = response.optString("status");
				if(!TextUtils.isEmpty(status) && status.equals("1")) {
					showToast(getString(R.string.add_success));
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
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reacts only to a confirmed result. The returned list replaces the whole selection, and the
		// chips are rebuilt from it.
		if(resultCode == 100 && data.getBooleanExtra("issuccess", false)) {
			mSelectedList = (ArrayList<Staff>) data.getSerializableExtra("selected");
			initData();
		}
	}
	
	private void initData() {
		// Clearing first keeps chips from the previous selection from staying next to the new
		// ones.
		mSelectedLayout.removeAllViews();
		for(Staff s : mSelectedList) {
			addView(s);
		}
	}
	
	private void addView(final Staff s) {
		final View view = getLayoutInflater().inflate(R.layout.choose_staff_tv_layout, null);
		TextView tv = (TextView) view.findViewById(R.id.tv);
		String name = s.getName();
		// names may carry a prefix separated by "#__#"; show only the part after it
		if(name.contains("#__#")) {
			// For "A#__#B" this shows "B"; with more separators only the second piece is shown.
			name = name.split("#__#")[1];
		}
		tv.setText(name);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// setMargins takes pixels, so the 4 px gap does not scale with screen density.
		params.setMargins(4, 0, 0, 0);
		view.setLayoutParams(params);
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mSelectedLayout.removeView(view);
				// The listener captures this chip's view and Staff, and remove(s) drops the first
				// list element that equals it.
				mSelectedList.remove(s);
			}
		});
		mSelectedLayout.addView(view);
	}
}
