/*
 * Shows a paged, searchable mail list for one menu id, loaded through the server method
 * getMailList. onCreateView builds the views, reads the menu id, registers a broadcast receiver
 * and makes the first request. Pull-down, pull-up, every change to the search text and every
 * matching broadcast all lead back to getData. The shared fields mPageIndex, refresh and loadMore
 * tell getData's callback whether to replace or extend mList and what to undo on failure. Tapping
 * a row opens MailDetailActivity with the chosen Mail.
 */
package com.lt.pms.yl.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.util.VolleyHttpCallback;
import com.lt.pms.yl.R;
import com.lt.pms.yl.activity.MailDetailActivity;
import com.lt.pms.yl.adapter.MailListAdapter;
import com.lt.pms.yl.model.Mail;
import com.lt.pms.yl.ui.pulltorefresh.PullToRefreshBase;
import com.lt.pms.yl.ui.pulltorefresh.PullToRefreshListView;
import com.lt.pms.yl.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/*
   邮件
 */
public class MailFragment extends BaseFragment{
    private final String TAG = MailFragment.class.getSimpleName();
    private MailListAdapter mAdapter;
    private PullToRefreshListView mListView;
    private EditText mSearchEt;
    /**
     * One-based page number sent as pageindex; it is reset to 1 for every full reload and raised
     * by one for each pull-up.
     */
    private int mPageIndex = 1;
    /**
     * Set only by pull-down, so that a failed request knows it must stop the refresh animation.
     */
    private boolean refresh = false;
    /**
     * True while the current request is a pull-up, so that success appends to mList and failure
     * undoes the page increase.
     */
    private boolean loadMore = false;
    private List<Mail> mList = new ArrayList<>();
    private UpdateHasUploadOpinionReceiver2 mReceiver;
    public static final String UPDATE_HASUPLOADOPINION2_RECEIVER = "com.lt.pms.yl.fragment.update_hasuploadopinion2_receiver";
    // 接收传递过来的menu_id
    private String mMenuId;
    /**
     * Cleared by the first response, whether it succeeds or fails, so showContent runs from the
     * callbacks only once.
     */
    private boolean isFirst = true;

    /**
     * Stores menuId under the key menu_id, which onCreateView reads back.
     */
    public static Fragment newInstance(String menuId) {
        Fragment f = new MailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("menu_id", menuId);
        f.setArguments(bundle);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.mail_fragment, container, false);
        initView(v);
        // mMenuId must be set before the getData call below, because the request sends it as
        // menu_id.
        mMenuId = getArguments().getString("menu_id");
        initReceiver();
        getData();
        return v;
    }

    private void initView(View v) {
        init(v);
        mSearchEt = (EditText) v.findViewById(R.id.search_tv);
        mListView = (PullToRefreshListView) v.findViewById(R.id.base_pull_list);
        View emptyView = View.inflate(getActivity(),R.layout.base_load_nodata_layout,null);
        mListView.setEmptyView(emptyView);
        // Starts with pull-down only; getData switches the list to BOTH when the server reports
        // another page.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mAdapter = new MailListAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getActivity(), MailDetailActivity.class);
                // The click position is one past the adapter index because the list counts a
                // header row ahead of the data, so position 1 maps to item 0.
                Mail mail = mAdapter.getItem(position-1);
                Bundle b = new Bundle();
                b.putSerializable("data",mail);
                i.putExtras(b);
                startActivity(i);
            }
        });
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts from page 1 and replaces the list.
                refresh = true;
                loadMore = false;
                mPageIndex = 1;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                refresh = false;
                loadMore = true;
                // For example, a pull-up while on page 2 requests page 3; if that request fails,
                // onFailure steps back to 2.
                mPageIndex++;
                getData();
            }
        });
        mSearchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit, including clearing the box, reloads page 1 in replace mode; refresh is
                // not set here.
                loadMore = false;
                mPageIndex = 1;
                getData();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initReceiver(){
        // 视图重建时先注销之前注册的广播接收者
        if(mReceiver != null){
            getActivity().unregisterReceiver(mReceiver);
        }
        mReceiver = new UpdateHasUploadOpinionReceiver2();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UPDATE_HASUPLOADOPINION2_RECEIVER);
        // The second action lets a broadcast under that name reload the list as well.
        intentFilter.addAction("com.lt.pms.yulin.data.refresh");
        getActivity().registerReceiver(mReceiver,intentFilter);
    }

    @Override
    public void getData() {
        HashMap<String,String> params = new HashMap<>();
        params.put("username",getUsername());
        params.put("password",getPassword());
        params.put("method","getMailList");
        // 这里需要带上menu_id
        params.put("menu_id",mMenuId);
        // The name filter is sent only when the box has text, so an empty box asks for the
        // unfiltered list.
        if(!TextUtils.isEmpty(mSearchEt.getText())){
            params.put("name",""+mSearchEt.getText());
        }
        params.put("pageindex",""+mPageIndex);
        get(getActivity(), params, TAG, false, new VolleyHttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // Only loadMore decides between appending the parsed page and replacing the whole
                // list.
                if(loadMore){
                    mList.addAll(Mail.parseMail(response));
                }else{
                    mList = Mail.parseMail(response);
                }
                mAdapter.addData(mList);
                mListView.onRefreshComplete();
                mListView.getLoadingLayoutProxy().setLastUpdatedLabel(String.format(getString(R.string.last_update),Utils.getCurrentTime()));
                // A hasnext of "1" enables pull-up for the next page; any other value, including a
                // missing field (optString gives ""), leaves pull-down only.
                if(response.optString("hasnext").equals("1")){
                    mListView.setMode(PullToRefreshBase.Mode.BOTH);
                }else{
                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                if(isFirst){
                    showContent();
                    isFirst = false;
                }
            }

            @Override
            public void onFailure() {
                showToast(getString(R.string.network_exception));
                // Only a pull gesture needs its animation stopped. A failed pull-up also has its
                // page increase undone, so the next pull-up asks for the same page again.
                if (refresh) {
                    refresh = false;
                    mListView.onRefreshComplete();
                } else if (loadMore) {
                    loadMore = false;
                    mPageIndex--;
                    mListView.onRefreshComplete();
                }
                if(isFirst){
                    showContent();
                    isFirst = false;
                }
            }
        });
    }

    /*
        收到广播后重新加载邮件列表
     */
    private class  UpdateHasUploadOpinionReceiver2 extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Same reset as a search edit: page 1, replace mode.
            loadMore = false;
            mPageIndex = 1;
            getData();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the registration in initReceiver, so the activity stops delivering broadcasts
        // to this fragment once it is detached.
        if(mReceiver != null){
            getActivity().unregisterReceiver(mReceiver);
        }
    }
}
