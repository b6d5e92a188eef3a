/*
 * Lets the user write an opinion on an article, pick handler and viewer staff, set a message flag
 * and submit it all in one request. onCreate reads the Article extra and splits its stored opinion
 * into phrases for a picker dialog, then initView wires the widgets. Chooser results come back in
 * onActivityResult under request codes 100 and 110. Each replaces the matching list, and initData
 * redraws that row of name chips. Save joins the staff ids with commas and calls postArticle,
 * which on status "1" broadcasts refreshes and finishes with issuccess true under result code 100.
 */
package com.lt.pms.yl.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.util.VolleyHttpCallback;
import com.lt.pms.yl.R;
import com.lt.pms.yl.model.Article;
import com.lt.pms.yl.model.Staff;
import com.lt.pms.yl.ui.ShSwitchView;
import com.lt.pms.yl.ui.dialog.BaseListViewDialog;
import com.lt.pms.yl.utils.Loading;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class AddOpinionActivity extends BaseActivity implements View.OnClickListener {

	private final String TAG = AddOpinionActivity.class.getSimpleName();

	private ImageView mAddManagementIv;
	private ImageView mAddViewStaffIv;
	private ShSwitchView mMessageHintSwitch;
	private LinearLayout mSelectedManagementPersonLayout;
	private LinearLayout mSelectedViewStaffLayout;
	/**
	 * Both selection lists are read by the chips, the chooser launch and save, and
	 * onActivityResult replaces them as whole lists.
	 */
	private ArrayList<Staff> mSelectedManagementPersonList = new ArrayList<Staff>();
	private ArrayList<Staff> mSelectedViewStaffList = new ArrayList<Staff>();
	private LinearLayout mCommentLayout;
	private LinearLayout mOpinionLayout;

	private TextView mSpinnerTv;
	private EditText mInputEt;
	private BaseListViewDialog mListViewDialog;
	private TextView mSaveTv;

	/**
	 * Always holds at least one element, because String.split returns one element even for empty
	 * input, so mItem[0] is safe to read.
	 */
	private String[] mItem; // personal phrase
	private String mId; // article id
	private boolean mShowOpinion = true;
	private Article mArticle;

	/**
	 * Re-enables the message switch once the delayed message posted by the switch listener
	 * arrives; the message code is not checked.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mMessageHintSwitch.setEnabled(true);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_opinion_article);
		mArticle = (Article) getIntent().getExtras().getSerializable("data");
		mShowOpinion = getIntent().getBooleanExtra("showOpinion", true);
		mId = mArticle.getId();
		String opinion = "";
		if (mArticle != null && !TextUtils.isEmpty(mArticle.getOpinion())) {
			// Keeps the text between the first and last double quote, so the stored value must
			// contain quotes; for example ["Agree","Read"] becomes Agree","Read, and the split on
			// the next line yields Agree and Read.
			opinion = mArticle.getOpinion().substring(mArticle.getOpinion().indexOf("\"") + 1, mArticle.getOpinion().lastIndexOf("\""));
		}

		mItem = opinion.split("\",\"");

		initView();
	}

	private void initView() {
		init();
		String title = null;
		// Type "1" picks the first title and any other value picks the second; the same type is
		// sent back with the post.
		if (mArticle.getType().equals("1")) {
			title = "发文意见";
		} else {
			title = "收文意见";
		}
		initTitleLayout(title, this, Color.RED);

		mAddManagementIv = (ImageView) findViewById(R.id.add_management_person_iv);
		mSelectedManagementPersonLayout = (LinearLayout) findViewById(R.id.selected_management_person_layout);
		mAddManagementIv.setOnClickListener(this);

		mAddViewStaffIv = (ImageView) findViewById(R.id.add_view_staff_iv);
		mSelectedViewStaffLayout = (LinearLayout) findViewById(R.id.selected_view_staff_layout);
		mAddViewStaffIv.setOnClickListener(this);


		mMessageHintSwitch = (ShSwitchView) findViewById(R.id.ismessagehint_switchbtn);
		mMessageHintSwitch.setOn(true, false);
		// Both branches do the same thing: the switch is disabled and re-enabled 2000 ms later,
		// which blocks rapid toggling.
		mMessageHintSwitch.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {

			@Override
			public void onSwitchStateChange(boolean isOn) {
				if (isOn) {
					mMessageHintSwitch.setEnabled(false);
					handler.sendEmptyMessageDelayed(1, 2000);
				} else {
					mMessageHintSwitch.setEnabled(false);
					handler.sendEmptyMessageDelayed(1, 2000);
				}
			}
		});
		mMessageHintSwitch.setOn(false);

		mCommentLayout = (LinearLayout) findViewById(R.id.comment_layout);
		mOpinionLayout = (LinearLayout) findViewById(R.id.opinion_layout);
		mSaveTv = (TextView) findViewById(R.id.click_save_tv);
		mSaveTv.setOnClickListener(this);
		mInputEt = (EditText) findViewById(R.id.opinion_et);
		mSpinnerTv = (TextView) findViewById(R.id.add_your_opinion_sp);
		// The first phrase prefills both the picker label and the editable input.
		mSpinnerTv.setText(mItem[0]);
		mInputEt.setText(mItem[0]);
		mSpinnerTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showOther();
			}
		});

		// With the opinion section hidden, save also skips its empty-opinion check.
		if (!mShowOpinion) {
			mOpinionLayout.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 100 is the handler chooser and 110 the viewer chooser; only a confirmed pick carries
		// "selected", a back out keeps the current selection.
		if (requestCode == 100) {
			if (data != null && data.getBooleanExtra("issuccess", false)) {
				mSelectedManagementPersonList = (ArrayList<Staff>) data.getSerializableExtra("selected");
				initData(requestCode);
			}
		} else if (requestCode == 110) {
			if (data != null && data.getBooleanExtra("issuccess", false)) {
				mSelectedViewStaffList = (ArrayList<Staff>) data.getSerializableExtra("selected");
				initData(requestCode);
			}
		}

	}
	
	/**
	 * Any code other than 100 rebuilds the viewer row. Views are cleared first so chips are not
	 * duplicated when the chooser returns again.
	 */
	private void initData(int requestCode) {
		if (requestCode == 100) {
			mSelectedManagementPersonLayout.removeAllViews();
			for (int i = 0; i < mSelectedManagementPersonList.size(); i++) {
				final Staff s = mSelectedManagementPersonList.get(i);
				addManagementPersonView(s);
			}
		} else {
			mSelectedViewStaffLayout.removeAllViews();
			for (int i = 0; i < mSelectedViewStaffList.size(); i++) {
				final Staff s = mSelectedViewStaffList.get(i);
				addViewStaffView(s);
			}
		}

	}

	private void addManagementPersonView(final Staff s) {
		final View view = getLayoutInflater().inflate(R.layout.choose_staff_tv_layout, null);
		TextView tv = (TextView) view.findViewById(R.id.tv);
		String name = s.getName();
		// Names of the form A#__#B show only the part after the marker, here B.
		if (name.contains("#__#")) {
			name = name.split("#__#")[1];
		}
		tv.setText(name);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(4, 0, 0, 0);
		view.setLayoutParams(params);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removes both the chip and the Staff from the shared list, so the next save or
				// chooser launch no longer sees that person.
				mSelectedManagementPersonLayout.removeView(view);
				mSelectedManagementPersonList.remove(s);
			}
		});
		mSelectedManagementPersonLayout.addView(view);
	}
	
	private void addViewStaffView(final Staff s) {
		final View view = getLayoutInflater().inflate(R.layout.choose_staff_tv_layout, null);
		TextView tv = (TextView) view.findViewById(R.id.tv);
		String name = s.getName();
		// Same name rule as the handler row: only the text after #__# is shown.
		if (name.contains("#__#")) {
			name = name.split("#__#")[1];
		}
		tv.setText(name);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(4, 0, 0, 0);
		view.setLayoutParams(params);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removing from the viewer list here keeps the ids sent on save in step with the
				// visible chips.
				mSelectedViewStaffLayout.removeView(view);
				mSelectedViewStaffList.remove(s);
			}
		});
		mSelectedViewStaffLayout.addView(view);
	}


	private void showOther() {

		// The dialog is built once and reused, so its item listener is attached only on first
		// creation. Choosing a phrase fills both views and puts the cursor at the end of the
		// input.
		if (mListViewDialog == null) {
			mListViewDialog = new BaseListViewDialog(this);
			mListViewDialog.show();
			mListViewDialog.initData(1, mItem);
			mListViewDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					mSpinnerTv.setText(mItem[position]);
					mInputEt.setText(mItem[position]);
					mInputEt.setSelection(mItem[position].length());
				}
			});
		} else {
			mListViewDialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mSaveTv) {
			String opinion = mInputEt.getText().toString().trim();
			// An opinion is required only while the opinion section is shown.
			if (mShowOpinion && TextUtils.isEmpty(opinion)) {
				Toast.makeText(this, "请填写意见", Toast.LENGTH_SHORT).show();
				return;
			}

			String handle_persons = null;

			// Builds a comma list of ids, such as ids 7 and 9 giving "7,9". An empty list leaves
			// the string null, so postArticle leaves the parameter out.
			int i = 0;
			if (mSelectedManagementPersonList != null) {
				for (Staff s : mSelectedManagementPersonList) {
					if (i == 0) {
						handle_persons = s.getId();
					} else {
						handle_persons += "," + s.getId();
					}
					i++;
				}
			}

			String check_persons = null;

			int j = 0;
			if (mSelectedViewStaffList != null) {
				for (Staff s : mSelectedViewStaffList) {
					if (j == 0) {
						check_persons = s.getId();
					} else {
						check_persons += "," + s.getId();
					}
					j++;
				}
			}

			// The switch state is sent as "1" for on and "0" for off.
			postArticle(opinion, handle_persons, check_persons, mMessageHintSwitch.isOn() ? "1" : "0");
		} else if (v == mAddManagementIv) {
			Intent intent = new Intent(this, ChooseDepartActivity.class);
			// The current handler selection goes to the chooser under "data"; its reply returns to
			// onActivityResult with code 100.
			intent.putExtra("data", mSelectedManagementPersonList);
			startActivityForResult(intent, 100);
		} else if (v == mAddViewStaffIv) {
				Intent intent = new Intent(this, ChooseDepartActivity.class);
				// The viewer chooser uses request code 110, which routes its reply to the viewer
				// list.
				intent.putExtra("data", mSelectedViewStaffList);
				startActivityForResult(intent, 110);
		} else if (v.getId() == R.id.base_back_btn) {
			// The on-screen back button reports issuccess false under code 100, matching the
			// hardware back key handling.
			Intent intent = new Intent();
			intent.putExtra("issuccess", false);
			setResult(100, intent);
			finish();
			onBackPressed();
		}
	}

	/**
	 * Credentials come from the base class on every call. handles and viewpeople are sent only
	 * when non-empty, while message, opinion and type are always sent.
	 */
	private void postArticle(String opinion, String handle_persons, String check_persons, String receive_message) {
		Loading.showLoading(this);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", getUsername());
		params.put("password", getPassword());
		params.put("method", "postArticle");
		params.put("id", mId);
		if (!TextUtils.isEmpty(handle_persons)) {
			params.put("handles", handle_persons);
		}

		if (!TextUtils.isEmpty(check_persons)) {
			params.put("viewpeople", check_persons);
		}

		params.put("message", receive_message);

		params.put("opinion", opinion);
		params.put("type", mArticle.getType());
		get(this, params, TAG, false, new VolleyHttpCallback() {

			@Override
			public void onSuccess(JSONObject response) {
				Loading.dismiss();
				String status = response.optString("status");
				// Only a status of exactly "1" counts as success; a missing status is treated as a
				// failure.
				if (TextUtils.isEmpty(status) || !status.equals("1")) {
					showToast(getString(R.string.send_failed));
				} else {
					// Hides the comment section, then tells other screens to refresh their counts
					// and their uploaded-opinion state.
					mCommentLayout.setVisibility(View.GONE);
					showToast(getString(R.string.send_success));
					sendBroadcast(new Intent("com.lt.pms.yulin.fragment.update_count_receiver"));
					sendBroadcast(new Intent(MailDetailActivity.UPDATE_HASUPLOADOPINION_RECEIVER));
					Intent intent = new Intent();
					intent.putExtra("issuccess", true);
					setResult(100, intent);
					finish();
				}
			}

			@Override
			public void onFailure(Exception e) {
				// The loading indicator is dismissed on both the success and the failure path.
				Loading.dismiss();
				showToast(getString(R.string.network_exception));
			}
		});
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Acts only on the first press of the back key, not its repeats, setting a false issuccess
		// result before the event is passed on to the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.putExtra("issuccess", false);
			setResult(100, intent);
			finish();
		}
		return super.dispatchKeyEvent(event);
	}


}
