/*
 * A paged pull-to-refresh list of signs, fetched with the method and handle id passed in as
 * arguments. Each row shows the info title, creator and creation time, and the title colour
 * depends on the manage value. Tapping a row copies the bean Sign into a model Sign and opens
 * either the attachment screen or the detail screen. Coming back from that screen puts the list
 * into its refreshing state.
 */
package com.lt.pms.yl.module.common;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lt.pms.yl.R;
import com.lt.pms.yl.activity.SignAttachActivity;
import com.lt.pms.yl.activity.SignDetailActivity;
import com.lt.pms.yl.bean.Sign;
import com.lt.pms.yl.utils.VolleyHttpObjectCallback;

public class OutSignFragment extends PullListFragment {
	/**
	 * onActivityResult matches this code whatever the result code is.
	 */
	private final int REFRESH_CODE = 110;

	public static OutSignFragment newInstance(String method, String handleId) {
		OutSignFragment outSignFragment = new OutSignFragment();
		Bundle bundle = new Bundle();
		bundle.putString("method", method);
		bundle.putString("handleId", handleId);
		outSignFragment.setArguments(bundle);
		return outSignFragment;
	}

	@Override
	public void beforeView() {
		// This runs in PullListFragment.onCreate, before initView calls getData, so the first
		// request already carries the method and handleid.
		methodKeyword = getArguments().getString("method");
		handleId = getArguments().getString("handleId");
		adapter = new ListAdapter<>(R.layout.base_list_item, viewCallback);
	}

	@Override
	public void initView(View rootView) {
		super.initView(rootView);
		contentLV.setAdapter(adapter);
		contentLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The click position is shifted down by one, so list position 1 reads adapter item
				// 0.
				Sign newTypeSign = (Sign) adapter.getItem(position - 1);

				com.lt.pms.yl.model.Sign sign = new com.lt.pms.yl.model.Sign();
				sign.setAttach(newTypeSign.getAttach());
				sign.setContract(newTypeSign.getInfoTitle());
				sign.setCreator(newTypeSign.getCreator());
				sign.setId(newTypeSign.getId());
				sign.setManage(newTypeSign.getManage());
				sign.setProject(newTypeSign.getTitle());
				sign.setTime(newTypeSign.getCreatedAt());
				sign.setType(newTypeSign.getType());
				String attach = sign.getAttach();
				Intent intent = new Intent();
				// A non-empty attach string opens SignAttachActivity. A null or empty one opens
				// SignDetailActivity.
				if (!TextUtils.isEmpty(attach)) {
					intent.setClass(getActivity(), SignAttachActivity.class);
				} else {
					intent.setClass(getActivity(), SignDetailActivity.class);
				}
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", sign);// 序列化
				intent.putExtras(bundle);
				startActivityForResult(intent, REFRESH_CODE);
			}
		});
	}

	@Override
	public void getData() {
		getRemoteData(volleyHttpObjectCallback);
	}

	private ListAdapter.ViewCallback<Sign> viewCallback = new ListAdapter.ViewCallback<Sign>() {
		@Override
		public void initView(View rootView, Sign object) {
			TextView titleTV = (TextView) rootView
					.findViewById(R.id.item_title_tv);
			TextView nameTV = (TextView) rootView
					.findViewById(R.id.item_name_tv);
			TextView dateTV = (TextView) rootView
					.findViewById(R.id.item_time_tv);
			titleTV.setText(object.getInfoTitle());
			Resources mRes = rootView.getContext().getResources();
			// Only manage == 1 gets the read colour; every other value gets the pending colour.
			if (object.getManage() == 1) {
				titleTV.setTextColor(mRes.getColor(R.color.list_color_title_readed));
			} else{
				titleTV.setTextColor(mRes.getColor(R.color.pendingTitle));
			}
			nameTV.setText(object.getCreator());
			dateTV.setText(object.getCreatedAt());
		}
	};

	private VolleyHttpObjectCallback volleyHttpObjectCallback = new VolleyHttpObjectCallback<Sign.RemoteList>(
			Sign.RemoteList.class) {
		@Override
		public void onObject(Sign.RemoteList object) {
			// A null result list shows the no-data view and stops the spinner. It keeps the rows
			// already loaded and leaves pageIndex unchanged.
			if (object.getResultList() == null) {
				retryView.showNoData();
				contentLV.onRefreshComplete();
			} else {
				// When hasNext is 1, pageIndex is advanced and pull-up is enabled, so the next
				// pull-up asks for the following page. Any other value leaves only pull-down.
				if (object.getHasNext() == 1) {
					contentLVNextPage();
				} else {
					contentLVLastPage();
				}
				// Rows are appended, so pages accumulate; a pull-down clears the list first in
				// PullListFragment.
				adapter.contentList.addAll(object.getResultList());
				adapter.notifyDataSetChanged();
				contentLVComplete();
			}
		}

		@Override
		public void onError() {
			contentLVFailed();
		}

	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REFRESH_CODE:
				// This fires for any result from the screen opened with REFRESH_CODE.
				contentLV.setRefreshing();
				break;
		}
	}
}
