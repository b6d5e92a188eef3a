/*
 * Shows the staff assigned to a sign step as removable chips and posts the edited list back. The
 * host must call show() before initData, because the views are found in onCreate. initData fills
 * mStaffList from the response's result array and draws the chips. The add icon starts
 * ChooseDepartActivity through the host activity, and the host passes the chosen list back to
 * initStaffView. OK joins the ids and posts them with action "2" and type "post", then calls the
 * refresh listener when the status is "1".
 */
package com.lt.pms.yl.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.util.VolleyHttpCallback;
import com.lt.pms.yl.MyApplication;
import com.lt.pms.yl.R;
import com.lt.pms.yl.model.Staff;
import com.lt.pms.yl.storage.SpStorage;
import com.lt.pms.yl.utils.HttpUtil;
import com.lt.pms.yl.utils.Loading;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignPersonModifyDialog extends Dialog implements View.OnClickListener {

	private Context mContext;
	/**
	 * Set by initData. The picker is started from it, so the add icon relies on initData having
	 * run.
	 */
	private Activity mActivity;
	/**
	 * The working selection. initStaffView swaps in the list it is given, so later chip removals
	 * and post() use that list.
	 */
	private ArrayList<Staff> mStaffList = new ArrayList<Staff>();
	private LinearLayout mPersonLayout;
	private Button mCancelBtn, mOkBtn;
	private ImageView mAddIv;
	private TextView mStepNameTv;

	private String mCurrentStep, mSignId;
	private OnRefreshListener mRefreshListener;

	public SignPersonModifyDialog(Context context, int alertType) {
		super(context, R.style.custom_dialog);
		mContext = context;
	}

	public SignPersonModifyDialog(Context context) {
		this(context, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_person_modify_dialog);

		mPersonLayout = (LinearLayout) findViewById(R.id.person_layout);
		mStepNameTv = (TextView) findViewById(R.id.current_step_tv);
		mCancelBtn = (Button) findViewById(R.id.dialog_cancel_button);
		mOkBtn = (Button) findViewById(R.id.dialog_ok_button);
		mAddIv = (ImageView) findViewById(R.id.add_iv);

		mCancelBtn.setOnClickListener(this);
		mOkBtn.setOnClickListener(this);
		mAddIv.setOnClickListener(this);
	}

	public void initData(Activity activity, String signid,
			String currentStep, JSONObject response) {
		mSignId = signid;
		mCurrentStep = currentStep;
		mActivity = activity;

		String stepName = response.optString("step_name");
		if (!TextUtils.isEmpty(stepName)) {
			mStepNameTv.setText("当前步骤：" + stepName);
		}

		// Each result entry becomes a Staff with pid as its id plus its name. Entries are appended
		// to whatever mStaffList already holds.
		JSONArray array = response.optJSONArray("result");
		int length = array.length();
		for (int i = 0; i < length; i++) {
			JSONObject obj = array.optJSONObject(i);
			Staff staff = new Staff();
			staff.setId(obj.optString("pid"));
			staff.setName(obj.optString("name"));

			mStaffList.add(staff);
		}

		initStaffView(mStaffList);
	}

	/**
	 * Clears the chips and draws one per staff in the given list. That list becomes the one post()
	 * sends.
	 */
	public void initStaffView(ArrayList<Staff> list) {
		mPersonLayout.removeAllViews();
		mStaffList = list;

		int size = mStaffList.size();
		for (int i = 0; i < size; i++) {
			addView(mStaffList.get(i));
		}
	}

	private void addView(final Staff staff) {
		final View view = getLayoutInflater().inflate(
				R.layout.choose_staff_tv_layout, null);
		TextView tv = (TextView) view.findViewById(R.id.tv);
		String name = staff.getName();
		tv.setText(name);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(4, 0, 0, 0);
		view.setLayoutParams(params);
		// Tapping a chip removes both the view and its Staff, so the removed person is left out of
		// the next post.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPersonLayout.removeView(view);
				mStaffList.remove(staff);
			}
		});

		mPersonLayout.addView(view);
	}

	@Override
	public void onClick(View v) {
		if (v == mAddIv) {
			Intent intent = new Intent(mContext, ChooseDepartActivity.class);
			// The current selection is passed so the picker starts from it. The result goes to the
			// host activity's onActivityResult, because the dialog cannot receive it itself.
			intent.putExtra("data", mStaffList);

			mActivity.startActivityForResult(intent, 100);
		} else if (v == mCancelBtn) {
			dismiss();
		} else if (v == mOkBtn) {
			post();
		}
	}

	private void post() {
		Loading.showLoading(mContext, "正在提交...");

		// Ids are joined with commas and no trailing separator. For example, staff with ids 5, 8
		// and 9 give "5,8,9". An empty list sends an empty string.
		StringBuffer sb = new StringBuffer();
		int size = mStaffList.size();
		for (int i = 0; i < size; i++) {
			Staff s = mStaffList.get(i);
			if (i == 0) {
				sb.append(s.getId());
			} else {
				sb.append("," + s.getId());
			}
		}

		// Credentials come from SpStorage, and the server address comes from the application
		// object.
		SpStorage sp = new SpStorage(mContext);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", sp.getUsername());
		params.put("password", sp.getPassword());
		params.put("action", "2");
		params.put("type", "post");
		params.put("sign_id", mSignId);
		params.put("method", "postSign2");
		params.put("current_step", mCurrentStep);
		params.put("pids", sb.toString());

		String url = ((MyApplication) mContext.getApplicationContext())
				.getCurrentAddress();
		HttpUtil.post(mContext, url, params, null, false,
				new VolleyHttpCallback() {

					@Override
					public void onSuccess(JSONObject response) {
						Loading.dismiss();

						// The status is compared as the string "1". On success the dialog closes
						// first, then the listener reloads the host screen.
						String status = response.optString("status");
						if ("1".equals(status)) {
							showToast("提交成功");
							dismiss();

							if (mRefreshListener != null) {
								mRefreshListener.onRefresh();
							}
						} else {
							String msg = response.optString("msg");
							showToast(msg);
						}
					}

					@Override
					public void onFailure(Exception e) {
						Loading.dismiss();
						showToast(mContext.getString(R.string.network_exception));
					}
				});
	}

	private void showToast(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}

	public void setOnRefreshListener(OnRefreshListener l) {
		mRefreshListener = l;
	}

	public interface OnRefreshListener {
		void onRefresh();
	}
}
