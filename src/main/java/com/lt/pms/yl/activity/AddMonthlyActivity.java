/*
 * Edits one project's monthly summary and the following month's plan, loading existing entries
 * with "getProjectDetail" and saving with "addMonthly". onCreate reads id and type from the
 * intent, then runs initView before initData, which writes to the views, and before getData, whose
 * callback fills them. The year and month picked in a shared list dialog are kept in mSelectedYear
 * and mSelectedMonth; these drive changeData, which looks up stored entries, and the "time" sent
 * on save. getTimeAfter reuses the shared mCalendar and mSdf. After a successful save it sends a
 * refresh broadcast and finishes.
 */
package com.lt.pms.yl.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.util.VolleyHttpCallback;
import com.lt.pms.yl.R;
import com.lt.pms.yl.model.Monthly;
import com.lt.pms.yl.ui.dialog.BaseListViewDialog;
import com.lt.pms.yl.utils.Loading;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class AddMonthlyActivity extends BaseActivity implements View.OnClickListener {

	private final String TAG = AddMonthlyActivity.class.getSimpleName();
	/**
	 * Both come from intent extras; mId goes to both requests, mType only to "getProjectDetail".
	 */
	private String mId, mType;
	private TextView mYearTv, mMonthTv, mSummaryTv, mPlanTv, mInvestTv;
	/**
	 * Ten year strings and the twelve months "1" to "12"; their different lengths are how the
	 * dialog click tells them apart.
	 */
	private String[] mYear = new String[10];
	private String[] mMonth = new String[12];
	private BaseListViewDialog mTimeDialog;
	private Button mSaveBtn;
	private EditText mSummaryContentEt, mProblemEt, mSummaryMoneyEt,
			mPlanContentEt, mPlanMoneyEt;
	/**
	 * Year and month are unpadded strings (month "7", not "07"); mAfterTime is the following month
	 * in "yyyy/M" form.
	 */
	private String mSelectedYear, mSelectedMonth, mAfterTime;
	private Calendar mCalendar;
	private SimpleDateFormat mSdf;
	private List<Monthly> mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_monthly);
		mId = getIntent().getStringExtra("id");
		mType = getIntent().getStringExtra("type");
		initTitleLayout(getString(R.string.pms_addmonthly_title));
		initView();
		// initData must come first because changeData, run from the getData callback, uses
		// mCalendar and the selected year and month it sets.
		initData();
		getData();
	}

	@Override
	public void getData() {
		Loading.showLoading(this);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", getUsername());
		params.put("password", getPassword());
		params.put("method", "getProjectDetail");
		params.put("type", mType);
		params.put("id", mId);
		get(this, params, TAG, false, new VolleyHttpCallback() {
			@Override
			public void onSuccess(JSONObject response) {
				Loading.dismiss();
				String invest = response.optString("invest");
				if (!TextUtils.isEmpty(invest)) {
					mInvestTv.setText(invest);
				}
				// changeData runs only when at least one entry was parsed.
				mList = Monthly.parse(response);
				if (mList.size() > 0) {
					changeData();
				}
			}

			@Override
			public void onFailure(Exception e) {
				Loading.dismiss();
			}
		});
	}

	private void initData() {
		mCalendar = Calendar.getInstance();
		int year = mCalendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, hence the + 1.
		int month = mCalendar.get(Calendar.MONTH) + 1;
		mAfterTime = getTimeAfter(year + "/" + month);
		mSelectedYear = year + "";
		mSelectedMonth = month + "";
		mYearTv.setText(year + "年");
		mMonthTv.setText(month + "月");
		mSummaryTv.setText(mSelectedMonth + "月总结");
		// December's plan label wraps to month 1.
		if (month == 12) {
			mPlanTv.setText("1" + "月计划");
		} else {
			mPlanTv.setText(month + 1 + "月计划");
		}
		// years offered: five before to four after the current one
		year = year - 5;
		for (int i = 0; i < 10; i++) {
			mYear[i] = (year + i) + "";
		}
		for (int i = 1; i <= 12; i++) {
			mMonth[i - 1] = i + "";
		}
	}

	private void changeData() {
		// Fields are cleared first so a month with no stored entry does not keep the previous
		// month's text.
		mSummaryContentEt.setText("");
		mProblemEt.setText("");
		mSummaryMoneyEt.setText("");
		mPlanContentEt.setText("");
		mPlanMoneyEt.setText("");
		mAfterTime = getTimeAfter(mSelectedYear + "/" + mSelectedMonth);
		if (mList == null) {
			return;
		}
		// fill the selected month's summary and the following month's plan
		int i = 0;
		for (Monthly m : mList) {
			if (m.getTime().equals(
					mSelectedYear + "/" + mSelectedMonth + "/1")
					&& m.getType().equals("总结")) {
				mSummaryContentEt.setText(m.getDetail());
				mProblemEt.setText(m.getProblem());
				mSummaryMoneyEt.setText(m.getPrice());
				if (++i == 2) {
					break;
				}
			}
			if (m.getTime().equals(mAfterTime + "/1")
					&& m.getType().equals("计划")) {
				mPlanContentEt.setText(m.getDetail());
				mPlanMoneyEt.setText(m.getPrice());
				if (++i == 2) {
					break;
				}
			}
		}
	}

	/**
	 * Parses "yyyy/M", adds one month on the shared mCalendar and formats it back, so "Y/12"
	 * becomes "(Y+1)/1". If parsing fails, the stack trace is printed and the month is added to
	 * whatever time mCalendar already held.
	 */
	public String getTimeAfter(String time) {
		if (mSdf == null) {
			// Created on first use and reused afterwards.
			mSdf = new SimpleDateFormat("yyyy/M");
		}
		try {
			mCalendar.setTime(mSdf.parse(time));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		mCalendar.add(Calendar.MONTH, 1);
		return mSdf.format(mCalendar.getTime());
	}

	private void initView() {
		mYearTv = (TextView) findViewById(R.id.year_tv);
		mMonthTv = (TextView) findViewById(R.id.month_tv);
		mSummaryTv = (TextView) findViewById(R.id.summary_tv);
		mPlanTv = (TextView) findViewById(R.id.plan_tv);
		mInvestTv = (TextView) findViewById(R.id.invest_tv);
		mYearTv.setOnClickListener(this);
		mMonthTv.setOnClickListener(this);
		mSummaryContentEt = (EditText) findViewById(R.id.summary_content_et);
		mProblemEt = (EditText) findViewById(R.id.problem_et);
		mSummaryMoneyEt = (EditText) findViewById(R.id.summary_money_et);
		mPlanContentEt = (EditText) findViewById(R.id.plan_content_et);
		mPlanMoneyEt = (EditText) findViewById(R.id.plan_money_et);
		mSaveBtn = (Button) findViewById(R.id.save_btn);
		mSaveBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.year_tv:
			showTimeDialog(0);
			break;
		case R.id.month_tv:
			showTimeDialog(1);
			break;
		case R.id.save_btn:
			postMonthly();
			break;
		}
	}

	private void showTimeDialog(final int type) {
		if (mTimeDialog == null) {
			mTimeDialog = new BaseListViewDialog(this);
			mTimeDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// the item count tells whether years or months are shown
					int count = mTimeDialog.getCount();
					if (count == mYear.length) {
						mYearTv.setText(mYear[position] + "年");
						mSelectedYear = mYear[position];
					} else if (count == mMonth.length) {
						mMonthTv.setText(mMonth[position] + "月");
						mSelectedMonth = mMonth[position];
						// mMonth[i] is i + 1, so position + 1 is the chosen month and position + 2
						// the next one.
						mSummaryTv.setText((position + 1) + "月总结");
						if (position + 1 == 12) {
							mPlanTv.setText("1" + "月计划");
						} else {
							mPlanTv.setText((position + 2) + "月计划");
						}
					}
					// Runs after either pick, reloading the fields and recomputing mAfterTime for
					// the new year and month.
					changeData();
				}
			});
		}
		mTimeDialog.show();
		if (type == 0) {
			mTimeDialog.initData(1, mYear);
		} else if (type == 1) {
			mTimeDialog.initData(1, mMonth);
		}
	}

	private void postMonthly() {
		String summaryContent = mSummaryContentEt.getText().toString().trim();
		String summaryProblem = mProblemEt.getText().toString().trim();
		String summaryMoney = mSummaryMoneyEt.getText().toString().trim();
		String planContent = mPlanContentEt.getText().toString().trim();
		String planMoney = mPlanMoneyEt.getText().toString().trim();
		// All five fields are required, so a summary cannot be saved without a plan.
		if (TextUtils.isEmpty(summaryContent)
				|| TextUtils.isEmpty(summaryProblem)
				|| TextUtils.isEmpty(summaryMoney)
				|| TextUtils.isEmpty(planContent)
				|| TextUtils.isEmpty(planMoney)) {
			showToast("有未填项");
			return;
		}
		Loading.showLoading(this, "正在提交...", true);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", getUsername());
		params.put("password", getPassword());
		params.put("method", "addMonthly");
		params.put("id", mId);
		// Sent with dashes as "year-month-1", unlike the slash form used when matching stored
		// entries.
		params.put("time", mSelectedYear + "-" + mSelectedMonth + "-1");
		params.put("summary_content", summaryContent);
		params.put("summary_problem", summaryProblem);
		params.put("summary_price", summaryMoney);
		params.put("plan_content", planContent);
		params.put("plan_price", planMoney);
		post(this, params, TAG, false, new VolleyHttpCallback() {
			@Override
			public void onSuccess(JSONObject response) {
				Loading.dismiss();
				String status = response.optString("status");
				if (!TextUtils.isEmpty(status) && status.equals("1")) {
					showToast("添加成功");
					// Lets any receiver registered for this action reload its monthly data before
					// the screen closes.
					sendBroadcast(new Intent(
							"com.lt.pms.yulin.monthly.refresh"));
					finish();
					return;
				}
				showToast("添加失败");
			}

			@Override
			public void onFailure(Exception e) {
				Loading.dismiss();
				showToast("添加失败");
			}
		});
	}
}
