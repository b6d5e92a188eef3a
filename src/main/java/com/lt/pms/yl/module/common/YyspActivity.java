/*
 * Lists the seal-approval types from the server method "getYytypeList", showing a pending-count
 * badge on each row. The list is fetched again on each onResume and replaces the adapter's rows. A
 * tap opens TabFrameActivity in seal-approval mode with the chosen type id.
 */
package com.lt.pms.yl.module.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lt.pms.yl.R;
import com.lt.pms.yl.activity.BaseActivity;
import com.lt.pms.yl.bean.RemoteFragmentType;
import com.lt.pms.yl.utils.VolleyHttpObjectCallback;

import java.util.HashMap;
import java.util.List;

public class YyspActivity extends BaseActivity implements AdapterView.OnItemClickListener, ListAdapter.ViewCallback<RemoteFragmentType> {

    /**
     * Rows are drawn by this activity's initView through ListAdapter's view callback.
     */
    private ListAdapter<RemoteFragmentType> adapter = new ListAdapter<RemoteFragmentType>(R.layout.item_menus_and_pending,this);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.single_frame_activity);

        initTitleLayout("用印审核");

        ListFragment menusFragment = new ListFragment();
        menusFragment.setListAdapter(adapter);
        menusFragment.onItemClickListener = this;

        getSupportFragmentManager().beginTransaction().replace(R.id.contentFrame,menusFragment).commit();

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume keeps the pending counts current after the user comes back
        // from a tab screen.
        getRemoteData();
    }

    private void loadRemoteData(List<RemoteFragmentType> list) {
        // The old rows are cleared before the new ones are added, so each reply fully replaces the
        // list.
        adapter.contentList.clear();
        adapter.contentList.addAll(list);
        adapter.notifyDataSetChanged();
    }

    private void getRemoteData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("username", getUsername());
        params.put("password", getPassword());
        params.put("method", "getYytypeList");
        get(this, params, getClass().getSimpleName(), false, new VolleyHttpObjectCallback<RemoteFragmentType.TypeList>(RemoteFragmentType.TypeList.class) {
            @Override
            public void onObject(RemoteFragmentType.TypeList object) {
                loadRemoteData(object.result);
            }

            @Override
            public void onError() {
                showError();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RemoteFragmentType type = adapter.getItem(position);

        Intent intent = new Intent(this,TabFrameActivity.class);

        // The seal-approval flag tells TabFrameActivity which mode to use. The chosen type id goes
        // in "types", not in "typeId".
        intent.putExtra("fragmentFlag",R.drawable.yysp_btn_normal);

        intent.putExtra("fragmentTitle","用印审核");

        intent.putExtra("types",type.getId());

        startActivity(intent);

    }

    @Override
    public void initView(View rootView, RemoteFragmentType object) {
        TextView titleTV = (TextView) rootView.findViewById(R.id.titleTV);
        TextView pendingTV = (TextView) rootView.findViewById(R.id.pendingTV);
        titleTV.setText(object.toString());
        // The badge shows only when the pending count is not "0".
        if(!object.getPending().equals("0")){
            pendingTV.setVisibility(View.VISIBLE);
            pendingTV.setText(object.getPending());
        }else{
            pendingTV.setVisibility(View.GONE);
        }
    }
}
