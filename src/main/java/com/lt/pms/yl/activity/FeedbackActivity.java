/*
 * Collects feedback text and optional contact details and posts them with method "feedback" to the
 * application's current address. The address is read once in onCreate from MyApplication; submit
 * checks the input, shows a loading dialog and sends the form. The dialog is dismissed on both
 * success and failure, and only a "status" of "1" counts as sent and closes the screen.
 */
package com.lt.pms.yl.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.util.VolleyHttpCallback;
import com.lt.pms.yl.MyApplication;
import com.lt.pms.yl.R;
import com.lt.pms.yl.utils.HttpUtil;
import com.lt.pms.yl.utils.Loading;

import java.util.HashMap;

import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {

	private EditText mAdviceEt;

	private EditText mContactEt;

	private Button mSubmitBtn;

	private String mCurrentAddress;

	private final String TAG = FeedbackActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		mCurrentAddress = ((MyApplication) getApplication())
				.getCurrentAddress();
		initView();
	}

	private void initView() {
		initTitleLayout(getString(R.string.pms_feedback_title));
		mAdviceEt = (EditText) findViewById(R.id.feedback_advice);
		mContactEt = (EditText) findViewById(R.id.feedback_contact);
		mSubmitBtn = (Button) findViewById(R.id.submit_btn);
		mSubmitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	private void submit() {
		String advice = mAdviceEt.getText().toString();
		String contact = mContactEt.getText().toString();
		// Empty advice stops here with a toast, and nothing is sent.
		if (TextUtils.isEmpty(advice)) {
			showToast(getString(R.string.pms_feedback_advice_toast));
		} else {
			Loading.showLoading(this,
					getString(R.string.pms_feedback_submit), true);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("username", getUsername());
			params.put("password", getPassword());
			params.put("advice", advice);
			params.put("method", "feedback");
			// Contact is added only when filled in, so an empty field leaves the key out.
			if (!TextUtils.isEmpty(contact)) {
				params.put("contact", contact);
			}
			// Posts to mCurrentAddress, captured in onCreate, so a later change to the
			// application's address does not reach an open screen.
			HttpUtil.post(this, mCurrentAddress, params, TAG, false,
					new VolleyHttpCallback() {
						@Override
						public void onSuccess(JSONObject response) {
							String status = response.optString("status");
							Loading.dismiss();
							// optString gives "" for a missing status, so a reply without one gets
							// the failure toast and the screen stays open.
							if (!TextUtils.isEmpty(status)
									&& status.equals("1")) {
								showToast(getString(R.string.send_success));
								finish();
							} else {
								showToast(getString(R.string.send_failed));
							}
						}

						@Override
						public void onFailure(Exception e) {
							Loading.dismiss();
							showToast(getString(R.string.send_failed));
						}
					});
		}
	}
}
