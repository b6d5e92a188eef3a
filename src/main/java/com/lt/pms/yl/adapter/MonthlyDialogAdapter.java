/*
 * Shows a year or month picker list in a dialog: each string in the array becomes a row with a
 * suffix chosen by the type given at construction. setData swaps the array and redraws.
 */
package com.lt.pms.yl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lt.pms.yl.R;
import com.lt.pms.yl.utils.ViewHolder;

public class MonthlyDialogAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private String[] mItem;
    private int mType;/**0代表选择的是年,1代表选择的是月**/

    public MonthlyDialogAdapter(Context ctx, String[] item, int type) {
        mInflater = LayoutInflater.from(ctx);
        mItem = item;
        mType = type;
    }

    @Override
    public int getCount() {
        return mItem.length;
    }

    @Override
    public String getItem(int pos) {
        return mItem[pos];
    }

    @Override
    public long getItemId(int pos) {
        return 0;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        if (view == null) {
            view = mInflater.inflate(R.layout.base_listviewdialog_listitem, null);
        }

        TextView tv = (TextView) ViewHolder.get(view, R.id.base_listviewdialog_item_tv);

        // For item "3", type 0 gives "3年" and type 1 gives "3月"; other type values set no text.
        if (mType == 0) {
            tv.setText(getItem(pos) + "年");
        } else if (mType == 1) {
            tv.setText(getItem(pos) + "月");
        }

        return view;
    }

    /**
     * The type stays as given at construction; only the items change here.
     */
    public void setData(String[] item) {
        mItem = item;
        this.notifyDataSetChanged();
    }

}
