/*
 * Shows the Server list given to the constructor in a list dialog, marking the server whose id
 * equals mSelectedId. The list is fixed at construction, and setSelectId changes the marked server
 * and redraws.
 */
package com.lt.pms.yl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lt.pms.yl.R;
import com.lt.pms.yl.model.Server;
import com.lt.pms.yl.utils.ViewHolder;

import java.util.List;

/** 登录页面对话框适配器 **/
public class LoginDialogAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Server> mServerList;
	/**
	 * Compared against Server ids, not positions; it starts at 0, so a server with id 0 is marked
	 * before setSelectId is called, and no row is marked when no id matches.
	 */
	private int mSelectedId = 0;

	public LoginDialogAdapter(Context context, List<Server> serverList) {
		mInflater = LayoutInflater.from(context);
		mServerList = serverList;
	}

	@Override
	public int getCount() {
		return mServerList.size();
	}

	@Override
	public Server getItem(int position) {
		return mServerList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Server s = getItem(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.base_listviewdialog_listitem, null);
		}
		TextView tv = (TextView) ViewHolder.get(convertView, R.id.base_listviewdialog_item_tv);
		tv.setText(s.getName());
		ImageView iv = (ImageView) ViewHolder.get(convertView, R.id.base_listviewdialog_item_iv);
		// Both branches set visibility so a recycled row does not keep the marker left over from
		// another server.
		if (s.getId() == mSelectedId)
			iv.setVisibility(View.VISIBLE);
		else
			iv.setVisibility(View.INVISIBLE);
		return convertView;
	}

	public void setSelectId(int id) {
		mSelectedId = id;
		notifyDataSetChanged();
	}
}
