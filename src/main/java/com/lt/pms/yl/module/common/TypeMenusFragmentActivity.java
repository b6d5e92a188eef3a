/*
 * Shows a menu of category types for the section picked on the previous screen, and opens the
 * matching list or tab screen when a row is tapped. The int extra "fragmentFlag" picks the
 * section: onCreate uses it to look up the server method name in METHOD_KEY, and getRemoteData
 * uses it to choose how the reply is parsed. The rows are fetched again on every onResume and
 * copied into the adapter's contentList, and initView draws each row. The field flag is shared by
 * onItemClick and getRemoteData, and tapping meeting type "1" changes it until the next tap.
 */
package com.lt.pms.yl.module.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lt.pms.yl.R;
import com.lt.pms.yl.activity.BaseActivity;
import com.lt.pms.yl.bean.ArticleCategoryList;
import com.lt.pms.yl.bean.RemoteFragmentType;
import com.lt.pms.yl.utils.VolleyHttpObjectCallback;

import java.util.HashMap;
import java.util.List;

public class TypeMenusFragmentActivity extends BaseActivity implements ListAdapter.ViewCallback<RemoteFragmentType>,AdapterView.OnItemClickListener {

    /**
     * Maps a section flag to the server method that lists its types. It is static but is filled
     * again on each onCreate, and both article sections map to the same method.
     */
    private static final SparseArray<String> METHOD_KEY = new SparseArray<>();

    /**
     * Each row's view is filled by this activity's initView, through the ViewCallback interface.
     */
    private ListAdapter<RemoteFragmentType> adapter = new ListAdapter<RemoteFragmentType>(R.layout.item_menus_and_pending,this);
    private String method = "";
    /**
     * Holds the section flag from the intent. onItemClick sets it to MEETING_TIAN_FLAG after a tap
     * on meeting type "1", and a later tap sets it back to the meeting flag.
     */
    private int flag = 0;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RemoteFragmentType type = adapter.getItem(position);
        Intent intent = new Intent();
        // Picks the target screen from the current section. The flag, type id and title are then
        // added after the switch, except for meeting type "4".
        switch (flag){
            case R.drawable.btn_hshq_selector://会审会签
                intent = new Intent(getActivity(), TabFrameActivity.class);
                break;
            // This case has no break and falls into the meeting case on purpose, so that each tap
            // on the meeting menu starts again from the plain meeting flag.
            case TabFrameActivity.MEETING_TIAN_FLAG://set by a tap on type 1: the meeting menu again
                flag = R.drawable.meeting_btn_icon;
            case R.drawable.meeting_btn_icon://会议管理
                if(type.getId().equals("1")){
                    // The changed flag is what gets sent as "fragmentFlag" below. It stays set on
                    // this activity until the next tap.
                    flag = TabFrameActivity.MEETING_TIAN_FLAG;
                    intent = new Intent(getActivity(), TabFrameActivity.class);
                }else if(type.getId().equals("2")){
                    intent = new Intent(getActivity(), TabFrameActivity.class);
                }else if(type.getId().equals("4")){
                    // Type "4" sends MEETING_ARTICLE_FLAG instead of the section flag, so it
                    // starts the activity here and returns early.
                    intent = new Intent(getActivity(), TabFrameActivity.class);
                    intent.putExtra("fragmentFlag",TabFrameActivity.MEETING_ARTICLE_FLAG);
                    intent.putExtra("typeId",type.getId());
                    intent.putExtra("typeTitle",type.getTitle());
                    startActivity(intent);
                    return;
                }else{
                    intent = new Intent(getActivity(), ListFragmentActivity.class);

                }
                break;
            case R.drawable.btn_sfw_selector://收发文/收文
                intent = new Intent(getActivity(), TabFrameActivity.class);
                break;
            case R.drawable.fw_btn_normal://发文
                intent = new Intent(getActivity(), TabFrameActivity.class);
                break;
            default:
                break;
        }
        // Every branch except type "4" reaches this point with the same three extras. Only the
        // target class differs between them.
        intent.putExtra("fragmentFlag",flag);
        intent.putExtra("typeId",type.getId());
        intent.putExtra("typeTitle",type.getTitle());
        startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        METHOD_KEY.put(R.drawable.btn_hshq_selector,"getSignTypeList");
        METHOD_KEY.put(R.drawable.meeting_btn_icon,"getMeetingType");
        METHOD_KEY.put(R.drawable.btn_sfw_selector,"getArticleType");
        METHOD_KEY.put(R.drawable.fw_btn_normal,"getArticleType");

        setContentView(R.layout.single_frame_activity);

        String title = getIntent().getStringExtra("fragmentTitle");
        initTitleLayout(title);

        // A missing extra gives 0, which matches no case in METHOD_KEY or onItemClick.
        flag = getIntent().getIntExtra("fragmentFlag",0);

        // The search button keeps this first value of flag, so later changes made by onItemClick
        // do not reach the search screen.
        initSearchView(title,flag);

        ListFragment menusFragment = new ListFragment();
        menusFragment.setListAdapter(adapter);
        // The method name is looked up once here. Later changes to flag do not change which list
        // onResume requests.
        method = METHOD_KEY.get(flag);

        menusFragment.onItemClickListener = this;

        getSupportFragmentManager().beginTransaction().replace(R.id.contentFrame,menusFragment).commit();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching here means the pending counts are refreshed each time the user comes back
        // from a list.
        getRemoteData(method);
    }


    //显示搜索view
    private void initSearchView(final String title, final int flag){
        ImageView searchIV = (ImageView) this.findViewById(R.id.base_search_btn);
        searchIV.setVisibility(View.VISIBLE);
        searchIV.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TypeMenusFragmentActivity.this, TypeSearchActivity.class);
                intent.putExtra("actTitle", title);
                intent.putExtra("fragmentFlag", flag);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initView(View rootView, RemoteFragmentType object) {
        TextView titleTV = (TextView) rootView.findViewById(R.id.titleTV);
        TextView pendingTV = (TextView) rootView.findViewById(R.id.pendingTV);
        titleTV.setText(object.toString());
        // A pending count other than "0" is shown as a badge, and "0" hides the badge.
        if(!object.getPending().equals("0")){
            pendingTV.setVisibility(View.VISIBLE);
            pendingTV.setText(object.getPending());
        }else{
            pendingTV.setVisibility(View.GONE);
        }
    }

    private void loadRemoteData(List<RemoteFragmentType> list) {

        // If the list is null, the rows already shown stay as they were.
        if (list != null) {
            adapter.contentList.clear();
            adapter.contentList.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

    private void getRemoteData(String method) {
        HashMap<String, String> params = new HashMap<>();
        params.put("username", getUsername());
        params.put("password", getPassword());
        params.put("method", method);
        VolleyHttpObjectCallback callback;
        // The two article sections receive one ArticleCategoryList. The send flag reads sendTypes,
        // the receive flag reads receiveTypes, and every other flag parses a TypeList.
        if(flag == R.drawable.fw_btn_normal){
            callback  = new VolleyHttpObjectCallback<ArticleCategoryList>(ArticleCategoryList.class) {
                @Override
                public void onObject(ArticleCategoryList object) {
                    loadRemoteData(object.sendTypes);
                }

                @Override
                public void onError() {
                    showError();
                }
            };
        }else if(flag == R.drawable.btn_sfw_selector){
            callback  = new VolleyHttpObjectCallback<ArticleCategoryList>(ArticleCategoryList.class) {
                @Override
                public void onObject(ArticleCategoryList object) {
                    loadRemoteData(object.receiveTypes);
                }

                @Override
                public void onError() {
                    showError();
                }
            };
        }else{
            callback = new VolleyHttpObjectCallback<RemoteFragmentType.TypeList>(RemoteFragmentType.TypeList.class) {
                @Override
                public void onObject(RemoteFragmentType.TypeList object) {
                    loadRemoteData(object.result);
                }

                @Override
                public void onError() {
                    showError();
                }
            };
        }

        get(this, params, getClass().getSimpleName(), false,callback);
    }

    private TypeMenusFragmentActivity getActivity(){
        return this;
    }

}
