/*
 * Hosts a two-step ViewFlipper: step 0 is the LogStaff list and step 1 is a LogContent for the
 * chosen item. next and doPrevious first change mCurrentStepIndex, then initLog refreshes that
 * step's page, then the flipper animates to it. Each page object is created lazily on first use
 * and reused afterwards. Back at step 0 closes the activity.
 */
package com.lt.pms.yl.activity.worklog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.lt.pms.yl.MyApplication;
import com.lt.pms.yl.R;
import com.lt.pms.yl.activity.BaseActivity;
import com.lt.pms.yl.model.separator.Item;

public class WorkLogActivity extends BaseActivity implements View.OnClickListener, WorkLog.OnNextActionListener {
	private ImageView mAddBtn;
	private ViewFlipper mFlipper;
	private WorkLog mCurrentLog;
	/**
	 * Holds 0 or 1 and matches the flipper child currently shown.
	 */
	private int mCurrentStepIndex = 0;

	private LogStaff mLogStaff;
	private LogContent mLogContent;
	private Item mCurrentItem;
	private int mPosition;
	private String mCurrentAddress;
	private boolean isContacts = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_log);
		mCurrentAddress = ((MyApplication) getApplication())
				.getCurrentAddress();
		initTitleLayout(
				getIntent().getStringExtra("fragmentTitle"), this);
		// Contacts mode is detected by comparing the fragmentFlag extra with a drawable resource
		// id; a missing extra gives 0, which means non-contacts.
		isContacts = (getIntent().getIntExtra("fragmentFlag", 0) == R.drawable.btn_contacts_icon);
		initView();
	}

	private void initView() {
		// 设置添加按钮的事件监听
		if (isContacts) {
			mAddBtn = (ImageView) findViewById(R.id.base_add_btn);
			mAddBtn.setVisibility(View.GONE);
		} else {
			setAddClickListener(this);
		}

		mFlipper = (ViewFlipper) findViewById(R.id.worklog_viewflipper);
		mFlipper.setDisplayedChild(0);

		mCurrentLog = initLog();
		// Set after LogStaff is built; its data request has already started, but row taps need
		// this listener.
		mCurrentLog.setOnNextActionListener(this);
	}

	@Override
	public void next(Item item, int position) {
		// Increments, then clamps. From 0 it becomes 1: the item is stored and the view flips
		// forward. From 1 it becomes 2 and is reset to 1 with nothing else done. mCurrentItem and
		// mPosition are assigned before initLog because LogContent reads them.
		mCurrentStepIndex++;
		if (mCurrentStepIndex > 1) {
			mCurrentStepIndex = 1;
		} else {
			mCurrentItem = item;
			mPosition = position;
			mCurrentLog = initLog();
			mFlipper.setInAnimation(this, R.anim.push_left_in);
			mFlipper.setOutAnimation(this, R.anim.push_left_out);
			mFlipper.showNext();
		}

	}

	private WorkLog initLog() {
		WorkLog log = null;
		if (mCurrentStepIndex == 0) {
			if (mLogStaff == null) {
				mLogStaff = new LogStaff(this, mFlipper.getChildAt(0),
						mCurrentAddress, isContacts);
			}
			mLogStaff.initData();
			log = mLogStaff;
		} else if (mCurrentStepIndex == 1) {
			if (mLogContent == null) {
				mLogContent = new LogContent(this, mFlipper.getChildAt(1),
						mCurrentAddress, mCurrentItem);
			}
			// Called on every visit, so the reused LogContent receives the newly chosen item
			// rather than keeping the first one.
			mLogContent.initData(mCurrentItem, mPosition);
			log = mLogContent;
		}
		return log;
	}

	private void doPrevious() {
		// Reached only from goBack when the index is above 0, so it never goes below 0.
		mCurrentStepIndex--;

		// Returning to step 0 only calls mLogStaff.initData to reset the title; the staff list is
		// not fetched again.
		mCurrentLog = initLog();
		mFlipper.setInAnimation(this, R.anim.push_right_in);
		mFlipper.setOutAnimation(this, R.anim.push_right_out);
		mFlipper.showPrevious();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_back_btn:
			goBack();
			break;
		// Only reachable when the add button listener was set, which happens outside contacts
		// mode.
		case R.id.base_add_btn:
			Intent intent = new Intent(this, AddLogActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_in, R.anim.staystill);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	private void goBack() {
		if (mCurrentStepIndex == 0) {
			finish();
			overridePendingTransition(R.anim.staystill, R.anim.activity_out);
		} else {
			doPrevious();
		}
	}

}
