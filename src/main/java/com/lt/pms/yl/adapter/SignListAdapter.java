/*
 * Lists sign items in sign_list_item rows showing project, contract, type, creator and date. The
 * project line hides when it is empty, and the manage flag picks the colour of the project and
 * contract text. addData replaces the held list and redraws.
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
import com.lt.pms.yl.model.Sign;
import com.lt.pms.yl.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SignListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<Sign> mList = new ArrayList<Sign>();
    private Resources mRes;

    public SignListAdapter(Context ctx) {
        mInflater = LayoutInflater.from(ctx);
        mRes = ctx.getResources();
    }

    public void addData(List<Sign> data) {
        mList = data;
        this.notifyDataSetChanged();
    }

    public int getCount() {
        return mList.size();
    }

    public Sign getItem(int i) {
        return mList.get(i);
    }

    public long getItemId(int i) {
        return 0;
    }

    public View getView(int pos, View view, ViewGroup viewGroup) {
        Sign sign = getItem(pos);
        if (null == view) {
            view = mInflater.inflate(R.layout.sign_list_item, null);
        }

        TextView projectTv = (TextView) ViewHolder.get(view, R.id.item_project_tv);
        TextView contractTv = (TextView) ViewHolder.get(view, R.id.item_contract_tv);
        TextView typeTv = (TextView) ViewHolder.get(view, R.id.item_type_tv);
        TextView nameTv = (TextView) ViewHolder.get(view, R.id.item_creator_tv);
        TextView timeTv = (TextView) ViewHolder.get(view, R.id.item_time_tv);


        // A null or an empty project both hide the line, so items without a project take no space.
        if (null != sign.getProject() && !sign.getProject().equals("")) {
            projectTv.setText(sign.getProject());
            projectTv.setVisibility(View.VISIBLE);
        } else {
            projectTv.setVisibility(View.GONE);
        }
        contractTv.setText(sign.getContract());
        typeTv.setText(sign.getType());
        nameTv.setText(sign.getCreator());
        // Only the part before the first space is shown, e.g. "day time" becomes "day".
        timeTv.setText(sign.getTime().split(" ")[0]);

        // Manage 0 uses the read colour, and any other value uses pendingTitle. The colour is set
        // even when the project line is hidden, so it is right when a recycled row shows that line
        // again.
        if (sign.getManage() == 0) {
            projectTv.setTextColor(mRes.getColor(R.color.list_color_title_readed));
            contractTv.setTextColor(mRes.getColor(R.color.list_color_title_readed));
        } else {
            projectTv.setTextColor(mRes.getColor(R.color.pendingTitle));
            contractTv.setTextColor(mRes.getColor(R.color.pendingTitle));
        }

        return view;
    }

}
