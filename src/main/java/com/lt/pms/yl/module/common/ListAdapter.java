/*
 * Generic BaseAdapter that inflates one layout per row and hands the row view, with its item, to a
 * ViewCallback for binding. Callers fill the public contentList directly and must then call
 * notifyDataSetChanged themselves. Count, item and id all come from that list's size and
 * positions.
 */
package com.lt.pms.yl.module.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用列表适配器: inflates layoutResId for each row and lets the callback bind it.
 */
public class ListAdapter<T> extends BaseAdapter {

    public List<T> contentList = new ArrayList<>();
    private int layoutResId;
    private ViewCallback<T> callback;

    public ListAdapter(int layoutResId, ViewCallback<T> callback) {
        this.layoutResId = layoutResId;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return contentList.size();
    }

    @Override
    public T getItem(int position) {
        return contentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row skips inflation, so initView must set every view it touches, or the
        // previous item's values stay visible.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        }
        callback.initView(convertView, getItem(position));
        return convertView;
    }

    public interface ViewCallback<T> {
        void initView(View rootView, T object);
    }
}
