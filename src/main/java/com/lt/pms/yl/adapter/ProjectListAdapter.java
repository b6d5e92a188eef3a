/*
 * Lists projects in project_factory_list_item rows with a name, a combined type line and a
 * formatted total amount; addData replaces the held list and redraws.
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
import com.lt.pms.yl.model.Project;
import com.lt.pms.yl.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ProjectListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<Project> mList = new ArrayList<Project>();
    private Resources mRes;

    public ProjectListAdapter(Context ctx) {
        mInflater = LayoutInflater.from(ctx);
        mRes = ctx.getResources();
    }

    public void addData(List<Project> data) {
        mList = data;
        this.notifyDataSetChanged();
    }

    public int getCount() {
        return mList.size();
    }

    public Project getItem(int i) {
        return mList.get(i);
    }

    public long getItemId(int i) {
        return 0;
    }

    public View getView(int pos, View view, ViewGroup viewGroup) {
        Project p = getItem(pos);
        // Inflation happens only when no recycled view is given; the lookups below run on either
        // kind of row.
        if (null == view) {
            view = mInflater.inflate(R.layout.project_factory_list_item, null);
        }

        TextView name = (TextView) ViewHolder.get(view, R.id.pro_name_tv);
        TextView type = (TextView) ViewHolder.get(view, R.id.pro_type_tv);
        TextView money = (TextView) ViewHolder.get(view, R.id.pro_money_tv);

        name.setText(p.getName());
        // Joins three properties with slashes, so values A, B and C read "A/B/C".
        type.setText(p.getGcProperty() + "/" + p.getJsProperty() + "/" + p.getType());
        // The pms_project_total string resource serves as the format pattern, and the project's
        // money is its single argument.
        money.setText(String.format(mRes.getString(R.string.pms_project_total), p.getMoney()));

        return view;
    }

}
