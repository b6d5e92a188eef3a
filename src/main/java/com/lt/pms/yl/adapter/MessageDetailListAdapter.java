/*
 * Drives a chat conversation list with two row layouts chosen by each Msg's type: "0" uses the
 * outgoing layout and own avatar, and any other value uses the incoming layout and sender avatar.
 * Two bit sets indexed by position track each row's send state. Callers flip them through
 * setProPosition or setMsgPosition, which redraw the list, and getView then shows a progress bar
 * or a retry button from them. Tapping retry reports the row position and message text to the
 * registered OnRetryClickListener.
 */
package com.lt.pms.yl.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.util.VolleyTool;
import com.lt.pms.yl.R;
import com.lt.pms.yl.model.Msg;
import com.lt.pms.yl.utils.ChattingTimeTextView;
import com.lt.pms.yl.utils.ViewHolder;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

public class MessageDetailListAdapter extends BaseAdapter {
    /**
     * Bit n set means the progress bar at row n is shown; bits are keyed by list index, and
     * addData does not clear them.
     */
    private BitSet mProBitSet;
    /**
     * Bit n set means row n shows the retry button; the two setters keep this and mProBitSet from
     * both being set for one row.
     */
    private BitSet mMsgBitSet;
    public List<Msg> mList = new ArrayList<Msg>();
    private LayoutInflater mInflater;
    private ImageLoader mImageLoader;
    private String mSenderAvatar;
    private String mOwnAvatar;
    private static final int CHAT_TO = 0;
    private static final int CHAT_FROM = 1;
    private OnRetryClickListener mListener;


    public MessageDetailListAdapter(Context ctx, String senderAvatar, String ownAvatar) {
        this.mSenderAvatar = senderAvatar;
        this.mOwnAvatar = ownAvatar;
        mInflater = LayoutInflater.from(ctx);
        mProBitSet = new BitSet();
        mMsgBitSet = new BitSet();
        mImageLoader = VolleyTool.getInstance(ctx).getImageLoader();
    }

    /**
     * Does not redraw; the new avatar appears as rows are next bound.
     */
    public void setAvatar(String avatar) {
        this.mSenderAvatar = avatar;
    }

    public void addData(List<Msg> data) {
        mList = data;
        this.notifyDataSetChanged();
    }

    public int getCount() {
        return mList.size();
    }

    public Msg getItem(int i) {
        return mList.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public int getItemViewType(int position) {
        Msg msg = getItem(position);
        return msg.getType().equals("0") ? CHAT_TO : CHAT_FROM;
    }

    /**
     * Must match the two type constants, so the list view passes getView only convertViews
     * inflated for the same type and the null check below can skip re-inflating.
     */
    public int getViewTypeCount() {
        return 2;
    }

    public View getView(final int pos, View view, ViewGroup viewGroup) {
        final Msg msg = getItem(pos);
        int type = getItemViewType(pos);

        if (null == view) {
            if (type == CHAT_TO) {
                view = mInflater.inflate(R.layout.chat_list_item_to, null);
            } else {
                view = mInflater.inflate(R.layout.chat_list_item_from, null);
            }
        }

        ChattingTimeTextView topTimeTv = (ChattingTimeTextView) ViewHolder.get(view, R.id.chat_toptime_tv);
        TextView contentTv = (TextView) ViewHolder.get(view, R.id.chat_content_tv);
        ImageView avatarIv = (ImageView) ViewHolder.get(view, R.id.chat_avatar_iv);
        final ProgressBar pro = (ProgressBar) ViewHolder.get(view, R.id.chat_pro);
        final Button retryBtn = (Button) ViewHolder.get(view, R.id.retry_btn);

        // The first row has no predecessor and passes null as the previous date; every other row
        // passes the date of row pos - 1.
        if (pos == 0) {
            topTimeTv.setTextComparedWithPreText(msg.getDate(), null);
        } else {
            topTimeTv.setTextComparedWithPreText(msg.getDate(), getItem(pos - 1).getDate());
        }

        // The null checks let a row layout without a progress bar or retry button still bind.
        if (mProBitSet.get(pos) && pro != null) {
            pro.setVisibility(View.VISIBLE);
        } else if (pro != null) {
            pro.setVisibility(View.GONE);
        }

        if (mMsgBitSet.get(pos) && retryBtn != null) {
            retryBtn.setVisibility(View.VISIBLE);
            // A fresh listener is attached on each bind, so the captured pos and msg match the row
            // now shown, not the one the recycled view last held.
            retryBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        mListener.onRetry(pos, msg.getMsg());
                    }
                }
            });
        } else if (retryBtn != null) {
            retryBtn.setVisibility(View.GONE);
        }

        contentTv.setText(msg.getMsg());

        if (type == CHAT_TO) {//发送消息的头像
            if (!TextUtils.isEmpty(mOwnAvatar)) {
                // Zero resource ids give no placeholder or error image, and an empty URL skips
                // loading.
                mImageLoader.get(mOwnAvatar, ImageLoader.getImageListener(avatarIv, 0, 0));
            }
        } else if (type == CHAT_FROM) {//接受消息的头像
            if (!TextUtils.isEmpty(mSenderAvatar)) {
                mImageLoader.get(mSenderAvatar, ImageLoader.getImageListener(avatarIv, 0, 0));
            }
        }

        return view;
    }

    /**
     * Showing or hiding the spinner also clears the retry bit for that row, e.g. setMsgPosition(3,
     * true) then setProPosition(3, true) leaves row 3 with only the spinner.
     */
    public void setProPosition(int pos, boolean visible) {
        mProBitSet.set(pos, visible);
        mMsgBitSet.set(pos, false);
        this.notifyDataSetChanged();
    }

    public void setMsgPosition(int pos, boolean visible) {
        mMsgBitSet.set(pos, visible);
        mProBitSet.set(pos, false);
        this.notifyDataSetChanged();
    }

    public void setOnRetryClickListener(OnRetryClickListener listener) {
        mListener = listener;
    }

    public interface OnRetryClickListener {
        void onRetry(int pos, String content);
    }

}
