/*
 * Extends the support ListFragment so that a click listener put into the public field before the
 * view exists is attached to the list in onViewCreated.
 */
package com.lt.pms.yl.module.common;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

public class ListFragment extends android.support.v4.app.ListFragment {

    public AdapterView.OnItemClickListener onItemClickListener;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A listener assigned after onViewCreated has run is not applied by this class.
        if (onItemClickListener!=null){
            getListView().setOnItemClickListener(onItemClickListener);
        }
    }
}
