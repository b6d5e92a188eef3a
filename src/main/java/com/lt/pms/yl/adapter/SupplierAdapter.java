/*
 * Shows BaseSupplier items in supplier_list_item rows with a title, a subtitle and two more text
 * lines copied straight from each item. setData replaces the held list and redraws.
 */
package com.lt.pms.yl.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lt.pms.yl.R;
import com.lt.pms.yl.model.BaseSupplier;
import com.lt.pms.yl.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SupplierAdapter extends BaseAdapter {
    /**
     * Kept for View.inflate in getView, since no LayoutInflater is cached here.
     */
    private Context mContext;

    private List<BaseSupplier> mList = new ArrayList<BaseSupplier>();

    public SupplierAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * The list is kept by reference, so edits the caller makes later appear at the next redraw.
     */
    public void setData(List<BaseSupplier> data) {
        this.mList = data;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public BaseSupplier getItem(int pos) {
        return mList.get(pos);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {
        BaseSupplier bs = getItem(pos);
        if (null == view) {
            // View.inflate with a null root builds a detached row; it runs only when the list view
            // has no recycled row to offer.
            view = View.inflate(mContext, R.layout.supplier_list_item, null);
        }

        TextView titleTv = (TextView) ViewHolder.get(view, R.id.item_title_tv);
        TextView subTitleTv = (TextView) ViewHolder.get(view, R.id.item_subtitle_tv);
        TextView linearTitle1Tv = (TextView) ViewHolder.get(view, R.id.item_lineartitle1_tv);
        TextView linearTitle2Tv = (TextView) ViewHolder.get(view, R.id.item_lineartitle2_tv);

        titleTv.setText(bs.getTitle());
        subTitleTv.setText(bs.getSubtitle());
        linearTitle1Tv.setText(bs.getLinearTitle1());
        linearTitle2Tv.setText(bs.getLinearTitle2());

        return view;
    }
}
