/*
 * Lists conversation senders: each MsgSender row shows a name, the last message, a send date, an
 * unread badge and an avatar inside a CountView. addData swaps in a new list and redraws, and
 * getView reuses or inflates message_list_item. Avatars load through the Volley image loader
 * obtained from VolleyTool.
 */
package com.lt.pms.yl.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.util.VolleyTool;
import com.lt.pms.yl.R;
import com.lt.pms.yl.model.MsgSender;
import com.lt.pms.yl.utils.CountView;
import com.lt.pms.yl.utils.TimeTextView;
import com.lt.pms.yl.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MessageListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<MsgSender> mList = new ArrayList<MsgSender>();
    private ImageLoader mImageLoader;

    public MessageListAdapter(Context ctx) {
        mInflater = LayoutInflater.from(ctx);
        mImageLoader = VolleyTool.getInstance(ctx).getImageLoader();
    }

    public void addData(List<MsgSender> data) {
        mList = data;
        this.notifyDataSetChanged();
    }

    public int getCount() {
        return mList.size();
    }

    public MsgSender getItem(int i) {
        return mList.get(i);
    }

    public long getItemId(int i) {
        return 0;
    }

    @SuppressLint("InflateParams")
    public View getView(int pos, View view, ViewGroup viewGroup) {
        MsgSender msg = getItem(pos);
        if (null == view) {
            view = mInflater.inflate(R.layout.message_list_item, null);
        }

        TextView titleTv = (TextView) ViewHolder.get(view, R.id.item_title_tv);
        TextView contentTv = (TextView) ViewHolder.get(view, R.id.item_content_tv);
        TimeTextView timeTv = (TimeTextView) ViewHolder.get(view, R.id.item_time_tv);
        CountView countView = (CountView) ViewHolder.get(view, R.id.item_count_view);

        titleTv.setText(msg.getName());
        contentTv.setText(msg.getLastMsg());
        timeTv.setText(msg.getSendDate());

        // The unread count is compared as text, so only the exact string "0" hides the badge; any
        // other value, such as "12", is shown as-is.
        if (msg.getUnreadCount().equals("0")) {
            countView.setTextViewVisibility(View.GONE);
        } else {
            countView.setTextViewVisibility(View.VISIBLE);
            countView.setTextView(msg.getUnreadCount());
        }

        String avatar = msg.getAvatar();

        // Both the loading and the error image are avatar_default; an empty URL sets that image
        // directly, so a recycled row does not keep the previous sender's picture.
        if (!TextUtils.isEmpty(avatar)) {
            mImageLoader.get(avatar, ImageLoader.getImageListener(countView.getImageView(), R.drawable.avatar_default, R.drawable.avatar_default));
        } else {
            countView.getImageView().setImageResource(R.drawable.avatar_default);
        }

        return view;
    }

}
