/*
 * Fills one list row from a Staff item. prepareItemView looks up the name, department, position
 * and checkbox children once. setObject and setCheck then write into those cached views, so
 * prepareItemView must run first or both hit null fields.
 */
package com.lt.pms.yl.model.separator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lt.pms.yl.R;
import com.lt.pms.yl.model.Staff;

/**
 * ListView某项的视图组件的逻辑实现。
 */
public class ContentItemView extends RelativeLayout implements ItemView {

	private TextView nameTv;

	private TextView departTv;

	private TextView positionTv;

	private CheckBox cb;

	public ContentItemView(Context context) {
		this(context, null);
	}

	public ContentItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ContentItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void prepareItemView() {
		nameTv = (TextView) findViewById(R.id.item_name_tv);
		departTv = (TextView) findViewById(R.id.item_department_tv);
		positionTv = (TextView) findViewById(R.id.item_position_tv);
		cb = (CheckBox) findViewById(R.id.item_checkbox);
	}

	@Override
	public void setObject(Item object) {
		// The cast assumes every Item given to this row is a Staff.
		Staff item = (Staff) object;
		String name = item.getName();
		// Names carrying the "#__#" marker show only their second segment, e.g. "a#__#Bob" shows
		// "Bob".
		if (name.contains("#__#")) {
			name = name.split("#__#")[1];
		}
		nameTv.setText(name);
		departTv.setText(item.getDepart());
		positionTv.setText(item.getPosition());
	}

	@Override
	public void setCheck(boolean checked) {
		// The checkbox becomes visible on the first setCheck call and is never hidden again here.
		cb.setVisibility(View.VISIBLE);
		cb.setChecked(checked);
	}

}
