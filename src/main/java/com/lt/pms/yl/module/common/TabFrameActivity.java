/*
 * Reads the "fragmentFlag", "typeId", "typeTitle" and "types" extras and places one fragment into
 * project_container, chosen by the flag. Article and meeting flags get their own fragments. Every
 * other value, including the default 0, goes to HandleTypeTabFragment, which receives the flag and
 * the types string.
 */
package com.lt.pms.yl.module.common;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lt.pms.yl.R;
import com.lt.pms.yl.module.article.ArticleTabFragment;
import com.lt.pms.yl.module.meeting.MeetingArticleFragment;
import com.lt.pms.yl.module.meeting.MeetingNoticeFragment;

/**
 * Hosts the fragment chosen by the "fragmentFlag" extra.
 */
public class TabFrameActivity extends FragmentActivity {
	/**
	 * Most flag values are drawable resource ids; MEETING_TIAN_FLAG and MEETING_ARTICLE_FLAG are
	 * fixed numbers. Incoming flags are compared against these values.
	 */
	public static final int FW_FLAG = R.drawable.fw_btn_normal;
	public static final int MEETING_FLAG = R.drawable.meeting_btn_icon;
	public static final int ARTICLE_FLAG = R.drawable.btn_sfw_selector;
	public static final int MEETING_TIAN_FLAG = 10001;
	public static final int MEETING_ARTICLE_FLAG = 10002;
	public static final int SIGN_FLAG = R.drawable.btn_hshq_selector;
	public static final int LEAVE_FLAG = R.drawable.btn_leave_ic;
	public static final int SEAL_FLAG = R.drawable.yysp_btn_normal;

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.project);

		int fragmentFlag = getIntent().getIntExtra("fragmentFlag", 0);
		String typeId = getIntent().getStringExtra("typeId");
		String typeTitle = getIntent().getStringExtra("typeTitle");
		String types = getIntent().getStringExtra("types");

		// MEETING_TIAN_FLAG, SIGN_FLAG, LEAVE_FLAG and SEAL_FLAG have no case here, so they reach
		// the default branch, where HandleTypeTabFragment maps them to list methods.
		switch (fragmentFlag) {
			case FW_FLAG:
				startFragment(ArticleTabFragment.newInstance(typeId, typeTitle));
				break;
			case MEETING_FLAG: //会议通知
				startFragment(MeetingNoticeFragment.newInstance(typeId, typeTitle));
				break;
			case ARTICLE_FLAG:
				startFragment(ArticleTabFragment.newInstance(typeId, typeTitle));
				break;
			case MEETING_ARTICLE_FLAG:
				startFragment(MeetingArticleFragment.newInstance(typeId, typeTitle));
				break;
			default:
				// The "types" extra becomes the tab fragment's id, which is sent as the "type"
				// parameter when the tab list is fetched, but only if it is non-empty.
				startFragment(HandleTypeTabFragment.newInstance(typeId, typeTitle, fragmentFlag, types));
				break;
		}


	}

	private void startFragment(Fragment tabsFragment) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.project_container, tabsFragment).commit();
	}

	@Override
	public void finish() {
		// The transition is overridden after finish so the closing uses the staystill and
		// activity_out animations.
		super.finish();
		//实现Activity切换过渡特效
		overridePendingTransition(R.anim.staystill, R.anim.activity_out);
	}

}
