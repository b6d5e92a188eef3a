/*
 * Base class for paged pull-to-refresh lists. onCreate creates SpStorage and calls beforeView,
 * where a subclass sets methodKeyword, handleId and the adapter. onCreateView inflates the layout,
 * and initView binds the views and calls getData right away. The subclass's response callback then
 * calls contentLVNextPage or contentLVLastPage, and contentLVComplete or contentLVFailed.
 * pageIndex is the shared paging cursor: pull-down resets it to 1, and pull-up reuses whatever the
 * last next-page step left in it.
 */
package com.lt.pms.yl.module.common;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.util.IVolleyHttpCallback;
import com.lt.pms.yl.MyApplication;
import com.lt.pms.yl.R;
import com.lt.pms.yl.storage.SpStorage;
import com.lt.pms.yl.ui.pulltorefresh.PullToRefreshBase;
import com.lt.pms.yl.ui.pulltorefresh.PullToRefreshListView;
import com.lt.pms.yl.ui.retryview.RetryView;
import com.lt.pms.yl.utils.HttpUtil;
import com.lt.pms.yl.utils.Utils;

import java.util.HashMap;

public abstract class PullListFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2 {
    public PullToRefreshListView contentLV;
    public ListAdapter adapter;
    public SpStorage spStorage;
    public RetryView retryView;
    /**
     * Pages start at 1, and only contentLVNextPage or a pull-down changes this value.
     */
    public int pageIndex = 1;
    public String dataType = "";
    public String methodKeyword = "";
    public String handleId = "";
    public String types;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spStorage = new SpStorage(getActivity());
        // The adapter must be created here, because initView starts a request and
        // onPullDownToRefresh reads adapter.contentList.
        beforeView();
    }

    /**
     * before view
     */
    public abstract void beforeView();


    /**
     * pull down to refresh
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        pageIndex = 1;
        // The rows are cleared before the request, so the fresh first page is not appended after
        // stale rows.
        adapter.contentList.clear();
        adapter.notifyDataSetChanged();
        getData();
    }

    /**
     * pull up to load more
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // There is no increment here; a response with hasNext already advanced pageIndex.
        getData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutId(), container, false);
        initView(rootView);
        return rootView;
    }

    /**
     * Subclasses may override this, but the layout must contain base_pull_list and retryview,
     * which initView looks up.
     */
    public int getLayoutId() {
        return R.layout.meeting_list_fragment;
    }



    /**
     * init view
     */
    public void initView(View rootView) {
        contentLV = (PullToRefreshListView) rootView.findViewById(R.id.base_pull_list);
        //设置empty view
        View emptyView = getActivity().getLayoutInflater().inflate(R.layout.base_load_nodata_layout, null);
        contentLV.setEmptyView(emptyView);
        contentLV.setOnRefreshListener(this);
        retryView = (RetryView) rootView.findViewById(R.id.retryview);
        //initiative getData
        getData();
    }


    /**
     * get data
     */
    public abstract void getData();

    public void getRemoteData(IVolleyHttpCallback httpObjectCallback) {
        String address = ((MyApplication) getActivity().getApplication()).getCurrentAddress();

        HashMap<String, String> params = new HashMap<>();
        params.put("username", spStorage.getUsername());
        params.put("password", spStorage.getPassword());
        params.put("method", methodKeyword);
        // "type" is first set to dataType and then replaced by types when types is non-empty. For
        // example, dataType "" and types "3" sends type=3.
        params.put("type", dataType);
        params.put("pageindex", pageIndex + "");
        params.put("handleid", handleId);
        if (!TextUtils.isEmpty(types)) {
            params.put("type", types);
        }
        //set http getData
        HttpUtil.get(getActivity(), address, params, methodKeyword, false, httpObjectCallback);
    }


    /**
     * prepare to load change next
     */
    public void contentLVNextPage() {
        // BOTH turns on pull-up loading as well as pull-down.
        pageIndex++;
        contentLV.setMode(PullToRefreshBase.Mode.BOTH);
    }

    /**
     * prepare to load change last
     */
    public void contentLVLastPage() {
        // At the last page, only pull-down stays active, so no further page is requested.
        contentLV.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    /**
     * call this method when the list view complete load
     */
    public void contentLVComplete() {
        retryView.showContent();
        // Stamps the pull header with the time of the last successful load.
        contentLV.getLoadingLayoutProxy().setLastUpdatedLabel(String.format(getString(R.string.last_update), Utils.getCurrentTime()));
        contentLV.onRefreshComplete();
    }

    /**
     * call this method when the list view request fails
     */
    public void contentLVFailed() {
        // The content view is shown even on failure, so the existing rows stay visible under the
        // toast.
        retryView.showContent();
        contentLV.onRefreshComplete();
        Toast.makeText(contentLV.getContext(), R.string.network_exception, Toast.LENGTH_SHORT).show();
    }
}
