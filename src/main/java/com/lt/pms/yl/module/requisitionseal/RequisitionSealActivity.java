/*
 * Shows a paged, pull-to-refresh list of seal requisition records fetched from the server, and
 * opens a detail screen for a tapped record. onCreate sets the layout and title, wires the list in
 * initView, then asks for page 1 through getData. Every response is appended to the adapter's
 * contentList, and pageIndex only advances when the server reports a further page, which is also
 * what turns pull-up loading on. A pull-down resets pageIndex and clears the list before fetching.
 * Returning from a detail screen opened with CODE_REFRESH starts a refresh on the list.
 */
package com.lt.pms.yl.module.requisitionseal;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lt.pms.yl.R;
import com.lt.pms.yl.activity.BaseActivity;
import com.lt.pms.yl.activity.SignAttachActivity;
import com.lt.pms.yl.activity.SignDetailActivity;
import com.lt.pms.yl.bean.Sign;
import com.lt.pms.yl.module.common.ListAdapter;
import com.lt.pms.yl.module.common.TypeSearchActivity;
import com.lt.pms.yl.ui.pulltorefresh.PullToRefreshBase;
import com.lt.pms.yl.ui.pulltorefresh.PullToRefreshListView;
import com.lt.pms.yl.utils.Utils;
import com.lt.pms.yl.utils.ViewHolder;
import com.lt.pms.yl.utils.VolleyHttpObjectCallback;

import java.util.HashMap;

public class RequisitionSealActivity extends BaseActivity
{
    private final String TAG = RequisitionSealActivity.class.getSimpleName();
    private PullToRefreshListView mListView;
    private int pageIndex = 1;
    /**
     * Holds this activity so the anonymous listeners can pass it as a Context, since inside them
     * `this` is the listener.
     */
    private RequisitionSealActivity activity = this;
    /**
     * Request code for the detail screens; onActivityResult matches it to decide when to refresh.
     */
    public static final int CODE_REFRESH = 1009;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.requisition_seal_activity);
        init();
        initTitleLayout(getString(R.string.pms_requisition_seal));
        initView();
        getData();
    }

    private void initSearchView()
    {
        ImageView searchIV = (ImageView) findViewById(R.id.base_search_btn);
        searchIV.setVisibility(View.VISIBLE);
        searchIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(RequisitionSealActivity.this, TypeSearchActivity.class);
                // The search screen receives a title and a drawable resource id, which serves as
                // the flag for the kind of list to search.
                intent.putExtra("actTitle", "用印审批");
                intent.putExtra("fragmentFlag", R.drawable.yysp_btn_normal);
                startActivity(intent);
            }
        });
    }

    private void initView() {
        init();
        initSearchView();
        mListView = (PullToRefreshListView) findViewById(R.id.base_pull_list);
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Subtracts 1 to turn the list position into an adapter index, so the first data
                // row sits at position 1.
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
                // A record with a non-empty attach value opens the attachment screen. A null or
                // empty value opens the plain detail screen.
                if (!TextUtils.isEmpty(attach)) {
                    intent.setClass(activity, SignAttachActivity.class);
                } else {
                    intent.setClass(activity, SignDetailActivity.class);
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", sign);
                intent.putExtras(bundle);
                // Uses startActivityForResult so that closing the detail screen reaches
                // onActivityResult with CODE_REFRESH.
                startActivityForResult(intent, CODE_REFRESH);
            }
        });
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // onObject always appends, so the page counter and contentList must both be reset
                // first, or page 1 would be added after the old rows.
                pageIndex = 1;
                adapter.contentList.clear();
                adapter.notifyDataSetChanged();
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Uses the pageIndex already advanced by the last successful response, so no
                // increment is needed here.
                getData();
            }
        });
    }

    @Override
    public void getData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("username", getUsername());
        params.put("password", getPassword());
        params.put("method", "getRequisitionSealList");
        // pageindex is sent as a string and is 1-based, matching the initial value of pageIndex.
        params.put("pageindex", "" + pageIndex);
        get(this, params, TAG, false, new VolleyHttpObjectCallback<Sign.RemoteList>(Sign.RemoteList.class) {
            @Override
            public void onObject(Sign.RemoteList object) {
                // The empty check runs after the append, so the no-data view appears only when the
                // whole list is empty, not when a later page comes back with no rows.
                adapter.contentList.addAll(object.getResultList());
                if (adapter.contentList.size() == 0) {
                    showNoData();
                } else {
                    showContent();
                }
                adapter.notifyDataSetChanged();
                mListView.getLoadingLayoutProxy().setLastUpdatedLabel(String.format(getString(R.string.last_update),
                        Utils.getCurrentTime()));
                mListView.onRefreshComplete();
                //判断是否是最后一页
                if (object.getHasNext() == 1) {
                    pageIndex++;
                    mListView.setMode(PullToRefreshBase.Mode.BOTH);
                } else {
                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
            }

            @Override
            public void onError() {
                // pageIndex is left unchanged on error, so the next pull repeats the request for
                // the same page.
                mListView.onRefreshComplete();
                showError();
            }
        });
    }

    /**
     * Declared before adapter on purpose: field initializers run in textual order, so this
     * callback already exists when adapter's initializer passes it in.
     */
    private ListAdapter.ViewCallback viewCallback = new ListAdapter.ViewCallback<Sign>() {

        @Override
        public void initView(View rootView, Sign object) {
            TextView projectTv = ViewHolder.get(rootView, R.id.item_project_tv);
            TextView contractTv = ViewHolder.get(rootView, R.id.item_contract_tv);
            TextView typeTv = ViewHolder.get(rootView, R.id.item_type_tv);
            TextView nameTv = ViewHolder.get(rootView, R.id.item_creator_tv);
            TextView timeTv = ViewHolder.get(rootView, R.id.item_time_tv);
            projectTv.setText(object.getInfoTitle());
            // This screen shows only the info title, so the contract row is hidden and given zero
            // size to take no space in the row layout.
            contractTv.setLayoutParams(new LinearLayout.LayoutParams(0,0));
            contractTv.setVisibility(View.GONE);
            typeTv.setText(object.getType());
            nameTv.setText(object.getCreator());
            // Keeps only the text before the first space, so a date-time string shows just its
            // date part. A value with no space is shown whole.
            timeTv.setText(object.getCreatedAt().split(" ")[0]);
            Resources mRes = rootView.getResources();
            // A manage value of 0 gets the read colour. Any other value gets the pending colour.
            if (object.getManage() == 0) {
                projectTv.setTextColor(mRes.getColor(R.color.list_color_title_readed));
                contractTv.setTextColor(mRes.getColor(R.color.list_color_title_readed));
            } else {
                projectTv.setTextColor(mRes.getColor(R.color.pendingTitle));
                contractTv.setTextColor(mRes.getColor(R.color.pendingTitle));
            }
        }
    };

    /**
     * Shared by the row callback, the click handler and getData; its contentList is the single
     * list of loaded records.
     */
    private ListAdapter<Sign> adapter = new ListAdapter<>(R.layout.sign_list_item, viewCallback);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked, so any return from a detail screen, whatever
        // resultCode it carries, starts a refresh.
        if (requestCode == CODE_REFRESH) {
            mListView.setRefreshing();
        }
    }
}
