/*
 * Binds Notice objects to base_list_item rows, the same row layout the mail list uses, showing
 * title, creator and time, with the title colour marking read state. addData replaces the held
 * list and redraws.
 */
package com.lt.pms.yl.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lt.pms.yl.R;
import com.lt.pms.yl.model.Notice;
import com.lt.pms.yl.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class NoticeListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<Notice> mList = new ArrayList<Notice>();
    private Resources mRes;

    public NoticeListAdapter(Context ctx) {
        mInflater = LayoutInflater.from(ctx);
        mRes = ctx.getResources();
    }

    /**
     * The list is kept by reference, so the caller's later edits show at the next redraw.
     */
    public void addData(List<Notice> data) {
        mList = data;
        this.notifyDataSetChanged();
    }

    public int getCount() {
        return mList.size();
    }

    public Notice getItem(int i) {
        return mList.get(i);
    }

    public long getItemId(int i) {
        return 0;
    }

    public View getView(int pos, View view, ViewGroup viewGroup) {
        Notice n = getItem(pos);
        if (null == view) {
            view = mInflater.inflate(R.layout.base_list_item, null);
        }

        TextView titleTv = (TextView) ViewHolder.get(view, R.id.item_title_tv);
        TextView nameTv = (TextView) ViewHolder.get(view, R.id.item_name_tv);
        TextView timeTv = (TextView) ViewHolder.get(view, R.id.item_time_tv);

        titleTv.setText(n.getTitle());
        nameTv.setText(n.getCreator());
        // Unlike the mail list, the full time string is shown without trimming.
        timeTv.setText(n.getTime());

        // Status is text here: only "1" selects the read colour, and any other value selects the
        // normal title colour.
        if (n.getStatus().equals("1")) {
            titleTv.setTextColor(mRes.getColor(R.color.list_color_title_readed));
        } else {
            titleTv.setTextColor(mRes.getColor(R.color.list_color_title));
        }

        return view;
    }
}
