/*
 * Shows one tab's paged list of sign records on top of PullListFragment. newFragment packs the
 * method, type id, title, handle id and optional types into the arguments. beforeView copies them
 * into the inherited fields and creates the adapter before the view exists, and initView then
 * attaches that adapter and the click handler. getData hands the shared callback to getRemoteData;
 * the callback sets last-page or next-page state from hasNext, appends the rows and completes the
 * refresh. Returning from a detail screen with code 210 refreshes the list.
 */
package com.lt.pms.yl.module.sign;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lt.pms.yl.R;
import com.lt.pms.yl.activity.SignAttachActivity;
import com.lt.pms.yl.activity.SignDetailActivity;
import com.lt.pms.yl.bean.Sign;
import com.lt.pms.yl.module.common.ListAdapter;
import com.lt.pms.yl.module.common.PullListFragment;
import com.lt.pms.yl.utils.ViewHolder;
import com.lt.pms.yl.utils.VolleyHttpObjectCallback;

public class SignListFragment extends PullListFragment {

    public static Fragment newFragment(String method, String id, String title,String handleId) {
        Fragment fragment = new SignListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("method", method);
        bundle.putString("typeId", id);
        bundle.putString("typeTitle", title);
        bundle.putString("handleId", handleId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Same as the four-argument form plus types. Without it, the types key is absent and
     * beforeView reads null.
     */
    public static Fragment newFragment(String method, String id, String title,String handleId,String types) {
        Fragment fragment = new SignListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("method",method);
        bundle.putString("typeId",id);
        bundle.putString("typeTitle", title);
        bundle.putString("handleId",handleId);
        bundle.putString("types",types);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void beforeView() {
        Bundle bundle = getArguments();
        methodKeyword = bundle.getString("method");
        dataType = bundle.getString("typeId");
        handleId = bundle.getString("handleId");
        types = bundle.getString("types");

        // Built here rather than at declaration so it exists before initView attaches it.
        // viewCallback is already set by then because field initializers run at construction.
        adapter = new ListAdapter<Sign>(R.layout.sign_list_item,viewCallback);
    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        contentLV.setAdapter(adapter);
        contentLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The adapter index is the clicked position minus 1. The list bean is copied into
                // the model class that the detail screens read from the data extra.
                Sign newTypeSign = (Sign) adapter.getItem(position - 1);
                // Convert the list bean into the model expected by the detail screens
                com.lt.pms.yl.model.Sign sign = new com.lt.pms.yl.model.Sign();
                sign.setAttach(newTypeSign.getAttach());
                sign.setContract(newTypeSign.getInfoTitle());
                sign.setCreator(newTypeSign.getCreator());
                sign.setId(newTypeSign.getId());
                sign.setManage(newTypeSign.getManage());
                sign.setProject(newTypeSign.getTitle());
                sign.setTime(newTypeSign.getCreatedAt());
                sign.setType(newTypeSign.getType());
                String attach = sign.getAttach();
                Intent intent = new Intent();
                if (!TextUtils.isEmpty(attach)) {
                    intent.setClass(getActivity(), SignAttachActivity.class);
                } else {
                    intent.setClass(getActivity(), SignDetailActivity.class);
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", sign);
                intent.putExtras(bundle);
                // Called on the fragment, so the result comes back to this fragment's
                // onActivityResult with code 210.
                startActivityForResult(intent, 210);
            }
        });
    }

    private ListAdapter.ViewCallback viewCallback = new ListAdapter.ViewCallback<Sign>() {

        @Override
        public void initView(View rootView, Sign sign) {
            TextView projectTv = ViewHolder.get(rootView, R.id.item_project_tv);
            TextView contractTv = ViewHolder.get(rootView, R.id.item_contract_tv);
            TextView typeTv = ViewHolder.get(rootView, R.id.item_type_tv);
            TextView nameTv = ViewHolder.get(rootView, R.id.item_creator_tv);
            TextView timeTv = ViewHolder.get(rootView, R.id.item_time_tv);
            projectTv.setText(sign.getTitle());
            contractTv.setText(sign.getInfoTitle());
            typeTv.setText(sign.getType());
            nameTv.setText(sign.getCreator());
            timeTv.setText(sign.getCreatedAt().split(" ")[0]);
            // Row views can be reused, so a non-empty title must set the view visible again after
            // an earlier row hid it.
            if(sign.getTitle()==null||sign.getTitle().equals("")){
                projectTv.setVisibility(View.GONE);
            }else{
                projectTv.setText(sign.getTitle());
                projectTv.setVisibility(View.VISIBLE);
            }
            Resources mRes = rootView.getResources();
            // Only a manage value of 1 gets the pending colour; any other value gets the read
            // colour.
            if (sign.getManage() == 1) {
                projectTv.setTextColor(mRes.getColor(R.color.pendingTitle));
                contractTv.setTextColor(mRes.getColor(R.color.pendingTitle));
            } else {
                projectTv.setTextColor(mRes.getColor(R.color.list_color_title_readed));
                contractTv.setTextColor(mRes.getColor(R.color.list_color_title_readed));
            }
        }
    };


    /**
     * Kept in a field so every getData call reuses one callback instance.
     */
    private VolleyHttpObjectCallback volleyHttpObjectCallback = new VolleyHttpObjectCallback<Sign.RemoteList>(Sign.RemoteList.class) {
        @Override
        public void onObject(Sign.RemoteList object) {
            //判断是否是最后一页
            if (object.getHasNext()==0) {
                contentLVLastPage();
            } else {
                contentLVNextPage();
            }
            // Rows are appended, never replaced, so any clearing before a reload must happen
            // before getData.
            adapter.contentList.addAll(object.getResultList());
            adapter.notifyDataSetChanged();
            contentLVComplete();
        }

        @Override
        public void onError() {
            // Leaves the loaded rows untouched and reports the failure to the base list.
            contentLVFailed();
        }
    };

    @Override
    public void getData() {
        getRemoteData(volleyHttpObjectCallback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 210) {
            contentLV.setRefreshing();
        }
    }

}
