package com.lt.pms.yl.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.util.VolleyHttpCallback;
import com.lt.pms.yl.R;
import com.lt.pms.yl.activity.ChartActivity;
import com.lt.pms.yl.activity.MailActivity;
import com.lt.pms.yl.activity.NoticeActivity;
import com.lt.pms.yl.activity.SupplierActivity;
import com.lt.pms.yl.activity.WorkActivity;
import com.lt.pms.yl.activity.worklog.WorkLogActivity;
import com.lt.pms.yl.model.NewMsgCount;
import com.lt.pms.yl.module.common.TabFrameActivity;
import com.lt.pms.yl.module.common.TypeMenusFragmentActivity;
import com.lt.pms.yl.module.common.YyspActivity;
import com.lt.pms.yl.utils.ViewHolder;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 首页：各模块入口，带未读数
 */
public class HomeFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	private final String TAG = HomeFragment.class.getSimpleName();
	public static final String UPDATE_COUNT_RECEIVER = "com.lt.pms.yulin.fragment.update_count_receiver";

	private static final String[] TITLES = {"会审会签", "会议管理", "收文", "发文", "请假", "用印",
			"通讯录", "工作日志", "通知公告", "任务", "项目统计", "合格供货商", "邮件"};
	// 图标，同时作为fragmentFlag传给目标界面；0为不传fragmentFlag，图标取自ART
	private static final int[] ICONS = {R.drawable.btn_hshq_selector, R.drawable.meeting_btn_icon,
			R.drawable.btn_sfw_selector, R.drawable.fw_btn_normal, R.drawable.btn_leave_ic,
			R.drawable.yysp_btn_normal, R.drawable.btn_contacts_icon, 0, 0, 0, 0, 0, 0};
	private static final int[] ART = {R.drawable.home_worklog_icon, R.drawable.home_notice_icon, R.drawable.home_task_icon,
			R.drawable.home_chart_icon, R.drawable.home_supplier_icon, R.drawable.home_mail_icon};
	private static final Class<?>[] TARGETS = {TypeMenusFragmentActivity.class, TypeMenusFragmentActivity.class,
			TypeMenusFragmentActivity.class, TypeMenusFragmentActivity.class, TabFrameActivity.class,
			YyspActivity.class, WorkLogActivity.class, WorkLogActivity.class, NoticeActivity.class,
			WorkActivity.class, ChartActivity.class, SupplierActivity.class, MailActivity.class};

	private NewMsgCount mCount = new NewMsgCount();
	private HomeAdapter mAdapter;
	private UpdateCountReceiver mReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home_fragment, container, false);
		GridView grid = (GridView) view.findViewById(R.id.home_grid);
		mAdapter = new HomeAdapter();
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(this);
		mReceiver = new UpdateCountReceiver();
		getActivity().registerReceiver(mReceiver, new IntentFilter(UPDATE_COUNT_RECEIVER));
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		getData();
	}

	@Override
	protected void getData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", getUsername());
		params.put("password", getPassword());
		params.put("method", "getNewMsgCount");
		get(getActivity(), params, TAG, false, new VolleyHttpCallback() {

			@Override
			public void onSuccess(JSONObject response) {
				mCount = NewMsgCount.parse(response);
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), TARGETS[position]);
		if (ICONS[position] != 0) {
			intent.putExtra("fragmentFlag", ICONS[position]);
		}
		intent.putExtra("fragmentTitle", TITLES[position]);
		startActivity(intent);
	}

	/**
	 * 各按钮的未读数
	 */
	private String getCount(int position) {
		switch (position) {
			case 0:
				return mCount.getSign();
			case 1:
				return mCount.getMeeting();
			case 2:
				return mCount.getReceipt();
			case 3:
				return mCount.getArticle();
			case 4:
				return mCount.getLeave();
			case 5:
				return mCount.getSeal();
			case 8:
				return mCount.getNotice();
			case 9:
				return mCount.getWork();
			case 12:
				return mCount.getMessage();
			default:
				return "0";
		}
	}

	private class HomeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Object getItem(int position) {
			return TITLES[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.home_fragment_item, parent, false);
			}
			ImageView iconIv = ViewHolder.get(convertView, R.id.home_item_icon);
			TextView titleTv = ViewHolder.get(convertView, R.id.home_item_title);
			TextView countTv = ViewHolder.get(convertView, R.id.home_item_count);
			iconIv.setImageResource(ICONS[position] != 0 ? ICONS[position] : ART[position - 7]);
			titleTv.setText(TITLES[position]);
			String count = HomeFragment.this.getCount(position);
			countTv.setText(count);
			countTv.setVisibility("0".equals(count) ? View.GONE : View.VISIBLE);
			return convertView;
		}
	}

	/**
	 * 收到广播后重新获取未读数
	 */
	private class UpdateCountReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			getData();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			getActivity().unregisterReceiver(mReceiver);
		}
		cancelRequest(TAG);
	}
}
