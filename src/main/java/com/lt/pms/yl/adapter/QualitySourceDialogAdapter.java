/*
 * Provides the same single-choice dialog list as the quality code adapter, but for
 * DefaultQuality.Source items, and each row shows only the source name. Type 0 marks the row at
 * mSelectedPos with the check icon, and setSelectPos moves the mark and redraws.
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
import com.lt.pms.yl.model.DefaultQuality;
import com.lt.pms.yl.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class QualitySourceDialogAdapter extends BaseAdapter {
    /**
     * Defaults to 0, so the first source is marked until the user picks another.
     */
    private int mSelectedPos = 0;
    private List<DefaultQuality.Source> mList = new ArrayList<DefaultQuality.Source>();
    private LayoutInflater mInflater;
    private int mType = 0;/**0代表是单选的类型,选中,没选中时各显示不同**/

    public QualitySourceDialogAdapter(Context ctx) {
        mInflater = LayoutInflater.from(ctx);
    }

    public void addData(List<DefaultQuality.Source> data) {
        mList = data;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public DefaultQuality.Source getItem(int pos) {
        return mList.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return 0;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        DefaultQuality.Source s = getItem(pos);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.base_listviewdialog_listitem, null);
        }

        TextView tv = (TextView) ViewHolder.get(convertView, R.id.base_listviewdialog_item_tv);
        tv.setText(s.getSourceName());

        ImageView iv = (ImageView) ViewHolder.get(convertView, R.id.base_listviewdialog_item_iv);
        // Other type values never touch the icon, so it keeps whatever visibility the layout or
        // the recycled row had.
        if (mType == 0) {
            if (pos == mSelectedPos) {
                iv.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the icon's width, so names line up whether or not the row is
                // selected.
                iv.setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }

    /**
     * Takes effect on the next redraw, e.g. the next setSelectPos or addData call.
     */
    public void setType(int type) {
        mType = type;
    }

    //点击后立刻刷新  此方法用于单选的dialog
    public void setSelectPos(int selectedPos) {
        mSelectedPos = selectedPos;
        this.notifyDataSetChanged();
    }
}
