/*
 * Shows one sign item's detail and lets the user act on it through a dialog that opens at the
 * bottom of the screen. getData fetches the detail by sign id and caches the raw JSON in
 * SignDetailDao under that id. If the request fails, it reads the cached JSON back instead, and
 * initData renders whichever copy it got. Each action reads the typed opinion and the current step
 * from mSignDetail, then posts with method postSign2. The person-change action opens
 * SignPersonModifyDialog. Its staff picker returns its result through this activity's
 * onActivityResult.
 */
package com.lt.pms.yl.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.util.VolleyHttpCallback;
import com.lt.pms.yl.R;
import com.lt.pms.yl.db.SignDetailDao;
import com.lt.pms.yl.model.DialogParams;
import com.lt.pms.yl.model.People;
import com.lt.pms.yl.model.PushMessage;
import com.lt.pms.yl.model.Sign;
import com.lt.pms.yl.model.SignDetail;
import com.lt.pms.yl.model.Staff;
import com.lt.pms.yl.utils.DialogUtil;
import com.lt.pms.yl.utils.Loading;
import com.lt.pms.yl.utils.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SignDetailActivity extends BaseAttachActivity implements
		View.OnClickListener {

	/**
	 * Passed as the request tag on every get and post call made here.
	 */
	private final String TAG = SignDetailActivity.class.getSimpleName();

	private ImageView mBackBtn;
	private TextView mClickTv;
	private EditText mOpinionEt;
	private LinearLayout mCommentLayout;

	/**
	 * Only its id and contract are read. The contract becomes the title and the id is sent with
	 * each request.
	 */
	private Sign mSign;
	/**
	 * Null until getData either succeeds or finds cached JSON. showMyDialog and every action read
	 * it, so they rely on a detail having been loaded.
	 */
	private SignDetail mSignDetail;
	/**
	 * Built on the first click and reused afterwards, so the typed opinion and the button
	 * visibility carry over between openings.
	 */
	private Dialog mSignDialog;
	private SignDetailDao mDao;
	/**
	 * Kept in a field so onActivityResult can reach the dialog that launched the staff picker.
	 */
	private SignPersonModifyDialog mPersonModifyDialog;
	/**
	 * Any non-null value, not only "push", changes what the back action does.
	 */
	private String mFrom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sign_detail);

		mDao = new SignDetailDao(this);
		// With from equal to "push", the extras hold a PushMessage instead of a Sign. Its content
		// becomes the title and its id becomes the sign id.
		mFrom = getIntent().getStringExtra("from");
		if (mFrom != null && mFrom.equals("push")) {
			PushMessage pm = (PushMessage) getIntent().getExtras()
					.getSerializable("data");
			mSign = new Sign();
			mSign.setContract(pm.getContent());
			mSign.setId(pm.getId());
		} else {
			mSign = (Sign) getIntent().getExtras().getSerializable("data");
		}

		// initView reads mSign for the title, so mSign must be set first. getData runs last
		// because its callbacks use the views set up before it.
		initView();
		initWebView();

		getData();
	}

	@SuppressLint("JavascriptInterface")
	private void initView() {
		initTitleLayout(mSign.getContract());

		mBackBtn = (ImageView) findViewById(R.id.base_back_btn);
		mBackBtn.setOnClickListener(this);
		mCommentLayout = (LinearLayout) findViewById(R.id.comment_layout);
		mClickTv = (TextView) findViewById(R.id.click_tv);
		mClickTv.setOnClickListener(this);
	}

	@Override
	public void getData() {
		// Every request carries the stored credentials and the sign id. The method value selects
		// the server operation.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", getUsername());
		params.put("password", getPassword());
		params.put("method", "getSignDetail");
		params.put("sign_id", mSign.getId());

		get(this, params, TAG, false, new VolleyHttpCallback() {
			@Override
			public void onSuccess(JSONObject response) {
				// The old row is deleted before the new response is saved, so the new response
				// replaces what was cached for this sign id.
				mDao.deleteById(mSign.getId());
				mDao.saveData(response.toString(), mSign.getId());

				mSignDetail = SignDetail.parse(response);

				initData();
			}

			@Override
			public void onFailure() {
				showToast(getString(R.string.network_exception));
				// The fallback path reuses the last response saved for this sign id.
				String json = mDao.getDataById(mSign.getId());

				if (json != null) {
					try {
						JSONObject obj = new JSONObject(json);
						mSignDetail = SignDetail.parse(obj);
						initData();
						// The comment layout is hidden after initData runs, which overrides
						// initData's own visibility choice for cached data.
						mCommentLayout.setVisibility(View.GONE);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// With no response and no cached copy, only the error view remains.
					showError();
				}
			}
		});
	}

	private void initData() {
		int manage = mSignDetail.getManage();
		// A manage value of 0 hides the comment area. Any other value leaves its visibility
		// unchanged.
		if (manage == 0) {
			mCommentLayout.setVisibility(View.GONE);
		}

		// An exception from loadData is logged, and showContent still runs afterwards.
		try {
			loadData(mSignDetail.getContent());
		} catch (Exception e) {
			e.printStackTrace();
		}

		showContent();
	}

	@Override
	public void onClick(View v) {
		if (v == mClickTv) {
			showMyDialog();
		} else if (v == mBackBtn) {
			onBackPressed();
		}
	}

	private void showMyDialog() {
		if (mSignDialog == null) {
			View dialogView = getLayoutInflater().inflate(
					R.layout.sign_dialogcomment_layout, null);
			mSignDialog = new Dialog(SignDetailActivity.this,
					R.style.custom_dialog);
			mSignDialog.setContentView(dialogView);
			mSignDialog.setCanceledOnTouchOutside(true);

			Window dialogWindow = mSignDialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.CENTER);
			// lp is the window's own attributes object, so setting lp.gravity to BOTTOM after
			// setGravity(CENTER) overrides it. setAttributes then applies a full-width dialog
			// anchored at the bottom.
			lp.width = getWindowManager().getDefaultDisplay().getWidth();
			lp.gravity = Gravity.BOTTOM;

			mSignDialog.onWindowAttributesChanged(lp);
			dialogWindow.setAttributes(lp);

			mOpinionEt = (EditText) dialogView.findViewById(R.id.opinion_et);
			TextView applyMoneyTv = (TextView) dialogView
					.findViewById(R.id.applymoney_tv);
			TextView saveAndPostTv = (TextView) dialogView
					.findViewById(R.id.saveandpost_tv);
			TextView personModifyTv = (TextView) dialogView
					.findViewById(R.id.personmodify_tv);
			TextView stepBackTv = (TextView) dialogView
					.findViewById(R.id.stepback_tv);
			TextView finishTv = (TextView) dialogView
					.findViewById(R.id.signfinish_tv);

			String applyMoney = mSignDetail.getApplyMoney();
			// The amount is hidden only when it is empty or exactly "0". For example, "0.00" is
			// still shown.
			if (TextUtils.isEmpty(applyMoney) || applyMoney.equals("0")) {
				applyMoneyTv.setVisibility(View.GONE);
			} else {
				applyMoneyTv.setText(String.format(
						getString(R.string.pms_signdetail_price), applyMoney));
			}

			// A saved opinion pre-fills the input the first time the dialog is built.
			String opinion = mSignDetail.getOpinion();
			if (!TextUtils.isEmpty(opinion)) {
				mOpinionEt.setText(opinion);
			}

			// Each action button shows only when its flag on the detail allows it. The flags are
			// read once, when the dialog is first built, so a later reload does not change them.
			if (!mSignDetail.isSaveAndPost()) {
				saveAndPostTv.setVisibility(View.GONE);
			}

			if (!mSignDetail.isPersonModify()) {
				personModifyTv.setVisibility(View.GONE);
			}

			if (!mSignDetail.isStepBack()) {
				stepBackTv.setVisibility(View.GONE);
			}

			if (!mSignDetail.isFinish()) {
				finishTv.setVisibility(View.GONE);
			}

			// One listener serves the four action buttons and dispatches on the view id.
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.saveandpost_tv:
						saveAndPost();
						break;
					case R.id.personmodify_tv:
						personModify();
						break;
					case R.id.stepback_tv:
						stepBack();
						break;
					case R.id.signfinish_tv:
						// Ending asks for confirmation first. Only OK sends action "4", and cancel
						// does nothing.
						DialogParams params = new DialogParams();
						params.content = "确定结束会签么？";
						DialogUtil.showAlertDialog(SignDetailActivity.this,
								params, new DialogUtil.DialogCallback() {
									@Override
									public void okBack() {
										signFinishOrStop("4");
									}

									@Override
									public void cancleBack() {

									}
								});
						break;
					}
				}
			};

			finishTv.setOnClickListener(listener);
			saveAndPostTv.setOnClickListener(listener);
			personModifyTv.setOnClickListener(listener);
			stepBackTv.setOnClickListener(listener);
		}

		mSignDialog.show();
	}

	/**
	 * Posts a closing decision with the given action code. Status 1 reports success, sends the
	 * count-update broadcast and closes the screen. Any other status shows the server's msg.
	 */
	private void signFinishOrStop(final String action) {
		// checkOpinion returns null, after showing a toast, when the input is empty. Null skips
		// both the loading indicator and the request.
		final String opinion = checkOpinion();
		if (opinion != null) {
			Loading.showLoading(this);

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("username", getUsername());
			params.put("password", getPassword());
			params.put("action", action);
			params.put("sign_id", mSign.getId());
			params.put("content", opinion);
			params.put("method", "postSign2");
			params.put("current_step", mSignDetail.getCurrentStep());

			post(this, params, TAG, false, new VolleyHttpCallback() {
				@Override
				public void onSuccess(JSONObject response) {
					Loading.dismiss();

					if (getStatus(response) == 1) {
						showToast("提交成功");
						Intent i = new Intent(
								"com.lt.pms.yulin.fragment.update_count_receiver");
						sendBroadcast(i);
						finish();
					} else {
						String msg = response.optString("msg");
						showToast(msg);
					}
				}

				@Override
				public void onFailure(Exception e) {
					Loading.dismiss();
					showToast(getString(R.string.network_exception));
				}
			});
		}
	}

	/**
	 * Sends action "3" with type "get". The response and the opinion go to SignStepBackDialog.
	 */
	private void stepBack() {
		final String opinion = checkOpinion();
		if (opinion != null) {
			Loading.showLoading(this);

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("username", getUsername());
			params.put("password", getPassword());
			params.put("action", "3");
			params.put("sign_id", mSign.getId());
			params.put("method", "postSign2");
			params.put("type", "get");
			params.put("content", opinion);
			params.put("current_step", mSignDetail.getCurrentStep());

			post(this, params, TAG, false, new VolleyHttpCallback() {
				@Override
				public void onSuccess(JSONObject response) {
					Loading.dismiss();
					// This path does not inspect the status. The whole response is handed to the
					// dialog.
					SignStepBackDialog dialog = new SignStepBackDialog(
							SignDetailActivity.this, opinion);
					dialog.show();
					dialog.initData(mSign.getId(), mSignDetail.getCurrentStep(),
							response);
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
	 * Sends action "2" with type "get" to obtain the current assignees. SignPersonModifyDialog
	 * later posts the edited list with type "post".
	 */
	private void personModify() {
		final String opinion = checkOpinion();
		if (opinion != null) {
			Loading.showLoading(this);

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("username", getUsername());
			params.put("password", getPassword());
			params.put("action", "2");
			params.put("sign_id", mSign.getId());
			params.put("method", "postSign2");
			params.put("type", "get");
			params.put("content", opinion);

			params.put("current_step", mSignDetail.getCurrentStep());

			post(this, params, TAG, false, new VolleyHttpCallback() {
				@Override
				public void onSuccess(JSONObject response) {
					Loading.dismiss();

					// A new dialog is created for each response and stored in the field, so
					// onActivityResult reaches the one on screen.
					mPersonModifyDialog = new SignPersonModifyDialog(
							SignDetailActivity.this);
					mPersonModifyDialog
							.setOnRefreshListener(new SignPersonModifyDialog.OnRefreshListener() {
								// Runs after the dialog's own post succeeds. It reloads the detail
								// and sends the count-update broadcast.
								@Override
								public void onRefresh() {
									showLoading();
									getData();
									Intent i = new Intent(
											"com.lt.pms.yulin.fragment.update_count_receiver");
									sendBroadcast(i);
								}
							});

					// show() must come first, because it triggers the dialog's onCreate, which
					// finds the views that initData fills.
					mPersonModifyDialog.show();
					mPersonModifyDialog.initData(SignDetailActivity.this,
							mSign.getId(), mSignDetail.getCurrentStep(),
							response);
				}

				@Override
				public void onFailure(Exception e) {
					Loading.dismiss();
					showToast(getString(R.string.network_exception));
				}
			});
		}
	}

	/**
	 * Sends action "0" with the opinion. Status 0 shows the server's msg. Any other status reports
	 * a save and keeps the screen open.
	 */
	private void save() {
		final String opinion = checkOpinion();
		if (opinion != null) {
			Loading.showLoading(this);

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("username", getUsername());
			params.put("password", getPassword());
			params.put("action", "0");
			params.put("content", opinion);
			params.put("sign_id", mSign.getId());
			params.put("method", "postSign2");

			params.put("current_step", mSignDetail.getCurrentStep());

			post(this, params, TAG, false, new VolleyHttpCallback() {
				@Override
				public void onSuccess(JSONObject response) {
					Loading.dismiss();

					int status = getStatus(response);
					if (status == 0) {
						String msg = response.optString("msg");
						showToast(msg);
					} else {
						showToast("保存成功");
					}
				}

				@Override
				public void onFailure(Exception e) {
					Loading.dismiss();
					showToast(getString(R.string.network_exception));
				}
			});
		}
	}

	/**
	 * Sends action "1" with type "get". Status 0 shows msg, and 1 broadcasts and finishes. Status
	 * 2 opens the step dialog directly, while 3 first asks for confirmation with the server's msg.
	 * Any other status only dismisses the loading indicator.
	 */
	private void saveAndPost() {
		final String opinion = checkOpinion();
		if (opinion != null) {
			Loading.showLoading(this);

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("username", getUsername());
			params.put("password", getPassword());
			params.put("action", "1");
			params.put("content", opinion);
			params.put("type", "get");
			params.put("sign_id", mSign.getId());

			params.put("current_step", mSignDetail.getCurrentStep());
			params.put("method", "postSign2");

			post(this, params, TAG, false, new VolleyHttpCallback() {
				@Override
				public void onSuccess(JSONObject response) {
					Loading.dismiss();

					int status = getStatus(response);
					if (status == 0) {
						showToast(response.optString("msg"));
					} else if (status == 1) {
						showToast("提交成功");
						Intent i = new Intent(
								"com.lt.pms.yulin.fragment.update_count_receiver");
						sendBroadcast(i);
						finish();
					} else if (status == 2) {
						showStepDialog(response);
					} else if (status == 3) {
						showForcePostDialog(response);
					}
				}

				@Override
				public void onFailure(Exception e) {
					Loading.dismiss();
					showToast(getString(R.string.network_exception));
				}
			});
		}
	}

	/**
	 * Cancel leaves the item as it is. OK continues the same way status 2 does.
	 */
	private void showForcePostDialog(final JSONObject response) {
		String content = response.optString("msg");
		DialogParams params = new DialogParams();
		params.content = content;
		DialogUtil.showAlertDialog(this, params, new DialogUtil.DialogCallback() {
			@Override
			public void okBack() {
				showStepDialog(response);
			}

			@Override
			public void cancleBack() {

			}
		});
	}

	private void showStepDialog(final JSONObject response) {
		// The opinion is read again from the input rather than reused. If the input is empty, a
		// toast shows and null is passed on.
		String opinion = checkOpinion();

		final SignStepRemindDialog stepDialog = new SignStepRemindDialog(this);
		stepDialog.show();

		stepDialog.initData(opinion, mSign.getId(),
				mSignDetail.getCurrentStep(), response);
	}

	/**
	 * Returns the typed opinion, or null after a toast when it is empty. Whitespace-only text
	 * counts as an opinion, because TextUtils.isEmpty checks only the length. Needs mOpinionEt,
	 * which exists only after showMyDialog has built the dialog.
	 */
	private String checkOpinion() {
		String opinion = mOpinionEt.getText().toString();
		if (TextUtils.isEmpty(opinion)) {
			showToast("请输入意见");
			opinion = null;
		}

		return opinion;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A confirmed result carries the staff list picked in ChooseDepartActivity, which was
		// started by SignPersonModifyDialog. The list replaces the chips in that dialog.
		if (resultCode == 100 && data.getBooleanExtra("issuccess", false)) {
			// The extra is cast to a staff list without a type check, hence the suppression.
			@SuppressWarnings("unchecked")
			ArrayList<Staff> list = (ArrayList<Staff>) data
					.getSerializableExtra("selected");
			mPersonModifyDialog.initStaffView(list);
		}
	}

	@Override
	public void onBackPressed() {
		// Any "from" extra sends the user to MainActivity with CLEAR_TOP, which drops activities
		// above an existing MainActivity. Without the extra, normal back handling applies.
		if (mFrom != null) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Shows People rows with the step name and the username. getItemId returns 0 for every row. A
	 * recycled row is reused when one is supplied, and a new row is inflated only otherwise.
	 */
	class MyAdapter extends BaseAdapter {
		private List<People> mList;

		public MyAdapter(List<People> list) {
			this.mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public People getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			People p = getItem(position);
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.dialog_list_item2, null);
			}
			TextView stepNameTv = ViewHolder.get(convertView,
					R.id.dialog_item_tv1);
			TextView usernameTv = ViewHolder.get(convertView,
					R.id.dialog_item_tv2);

			stepNameTv.setText(p.getStepName());
			usernameTv.setText(p.getUsername());

			return convertView;
		}

	}

}
