/*
 * Feeds a mail list view: addData swaps in the caller's list and triggers a redraw, and getView
 * binds each Mail to a recycled or freshly inflated base_list_item row. Title colour encodes
 * state: read mails, and mails whose creator id matches the user id held in SpStorage, get the
 * read colour, and all others get the normal title colour.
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
import com.lt.pms.yl.model.Mail;
import com.lt.pms.yl.storage.SpStorage;
import com.lt.pms.yl.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MailListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<Mail> mList = new ArrayList<Mail>();
    private Resources mRes;
    private SpStorage mSp;

    public MailListAdapter(Context ctx) {
        mInflater = LayoutInflater.from(ctx);
        mRes = ctx.getResources();
        mSp = new SpStorage(ctx);
    }

    /**
     * The list is kept by reference, so later changes made by the caller appear at the next
     * redraw.
     */
    public void addData(List<Mail> data) {
        mList = data;
        this.notifyDataSetChanged();
    }

    public int getCount() {
        return mList.size();
    }

    public Mail getItem(int i) {
        return mList.get(i);
    }

    public long getItemId(int i) {
        return 0;
    }

    public View getView(int pos, View view, ViewGroup viewGroup) {
        Mail mail = getItem(pos);
        if (null == view) {
            view = mInflater.inflate(R.layout.base_list_item, null);
        }

        TextView titleTv = (TextView) ViewHolder.get(view, R.id.item_title_tv);
        TextView nameTv = (TextView) ViewHolder.get(view, R.id.item_name_tv);
        TextView timeTV = (TextView) ViewHolder.get(view, R.id.item_time_tv);

        titleTv.setText(mail.getTitle());
        nameTv.setText(mail.getCreator());
        // Keeps only the text before the first space, so "day time" shows as "day"; with no space
        // the whole string is kept.
        timeTV.setText(mail.getTime().split(" ")[0]);

        // Status 1 is checked first, so only unread mails reach the creator-id check.
        if (1 == mail.getStatus()) {
            titleTv.setTextColor(mRes.getColor(R.color.list_color_title_readed));
        } else {
            if (mail.getCreatorid().equals(mSp.getUserId())) {//如果是已发邮件就字体灰色
                titleTv.setTextColor(mRes.getColor(R.color.list_color_title_readed));
            } else {
                titleTv.setTextColor(mRes.getColor(R.color.list_color_title));
            }

        }

        return view;
    }
}
