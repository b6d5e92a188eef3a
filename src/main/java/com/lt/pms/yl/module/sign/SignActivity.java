/*
 * Shows a paged list of sign records of one type, taken from the typeId extra, or meeting records
 * when launched with the meeting icon flag. Responses that are not load-more replace the cached
 * copy kept in SignListDao. onCreate picks the server method name, wires the list and fetches the
 * first page. The pull listeners set the refresh and loadMore flags and move mPageIndex. getData's
 * callback reads those flags to decide whether a response is appended or replaces mList and the
 * cache, and whether a failure rolls the page back or shows the error view. getDBData rebuilds the
 * list from the cached JSON.
 */
package com.lt.pms.yl.module.sign;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.util.VolleyHttpCallback;
import com.lt.pms.yl.R;
import com.lt.pms.yl.activity.BaseActivity;
import com.lt.pms.yl.activity.SignAttachActivity;
import com.lt.pms.yl.activity.SignDetailActivity;
import com.lt.pms.yl.adapter.SignListAdapter;
import com.lt.pms.yl.db.SignListDao;
import com.lt.pms.yl.model.BaseDaoData;
import com.lt.pms.yl.model.Sign;
import com.lt.pms.yl.ui.pulltorefresh.PullToRefreshBase;
import com.lt.pms.yl.ui.pulltorefresh.PullToRefreshListView;
import com.lt.pms.yl.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SignActivity extends BaseActivity
{
    private final String TAG = SignActivity.class.getSimpleName();
    private SignListDao mDao;
    private PullToRefreshListView mListView;
    private SignListAdapter mAdapter;
    private int mPageIndex = 1;
    /**
     * Both flags are false for the request started from onCreate, which makes a failure of that
     * first load show the error view.
     */
    private boolean refresh = false;
    private boolean loadMore = false;
    private List<Sign> mList = new ArrayList<>();
    /**
     * Makes showContent run once, on the first successful load or cache restore.
     */
    private boolean isFirst = true;
    private String id;
    /**
     * Default server method; onCreate swaps in the meeting method when the launch flag matches.
     */
    private String methodStr = "getSignListForType";
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign);
        mDao = new SignListDao(this);
        initTitleLayout(getIntent().getStringExtra("typeTitle"));
        // The flag is a drawable resource id used only as a marker. An absent extra gives 0, which
        // keeps the sign method.
        if(getIntent().getIntExtra("fragmentFlag",0)==R.drawable.meeting_btn_icon)
            methodStr = "getMeetingListForType";
        initView();
        getData();
    }
    
    private void initView()
    {
        init();
        mListView = (PullToRefreshListView)findViewById(R.id.base_pull_list);
        View emptyView = getLayoutInflater().inflate(R.layout.base_load_nodata_layout, null);
        mListView.setEmptyView(emptyView);
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mAdapter = new SignListAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Position 0 is not a data row, so the adapter index is one less than the clicked
                // position.
                Sign sign = mAdapter.getItem(position-1);
                String attach = sign.getAttach();
                Intent intent = new Intent();
                if(!TextUtils.isEmpty(attach)){
                    intent.setClass(getApplication(), SignAttachActivity.class);
                }else{
                    intent.setClass(SignActivity.this, SignDetailActivity.class);
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", sign);
                intent.putExtras(bundle);
                // Request code 210 is the value onActivityResult checks before refreshing.
                startActivityForResult(intent,210);
            }
        });
        
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
        {
            
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                refresh = true;
                loadMore = false;
                mPageIndex = 1;
                getData();
            }
            
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                refresh = false;
                loadMore = true;
                // The page number is raised before the request. onFailure lowers it again, so a
                // failed load-more does not skip a page. For example, a failed request for page 2
                // sets it back to 1, and the next pull-up asks for 2 again.
                mPageIndex++ ;
                getData();
            }
        });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 210)
        {
            mListView.setRefreshing();
        }
    }
    
    @Override
    public void getData()
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", getUsername());
        params.put("password", getPassword());
        params.put("method", methodStr);
        params.put("type", getIntent().getStringExtra("typeId"));
        params.put("pageindex", mPageIndex + "");

        get(this, params, TAG, false, new VolleyHttpCallback()
        {

            @Override
            public void onSuccess(JSONObject response)
            {

                // Load-more appends the parsed page to mList. Any other request replaces mList and
                // also replaces the stored cache with the raw response.
                if (loadMore)
                {
                    mList.addAll(Sign.parse(response));
                } else
                {
                    mList = Sign.parse(response);
                    mDao.delete();
                    mDao.saveData(response.toString());
                }
                mAdapter.addData(mList);
                mListView.onRefreshComplete();
                mListView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        String.format(getString(R.string.last_update), Utils.getCurrentTime()));
                // optString returns an empty string when hasnext is missing, so a missing key
                // behaves like the last page and leaves only pull-down enabled.
                if (response.optString("hasnext").equals("1"))
                {
                    mListView.setMode(PullToRefreshBase.Mode.BOTH);
                } else
                {
                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                
                if (isFirst)
                {
                    showContent();
                    isFirst = false;
                }
            }

            @Override
            public void onFailure()
            {

                // A failed pull-down keeps the current rows and just stops the indicator. A failed
                // load-more also rolls back the page. A failure with neither flag set shows the
                // error view.
                if (refresh)
                {
                    refresh = false;
                    mListView.onRefreshComplete();
                } else if (loadMore)
                {
                    loadMore = false;
                    mPageIndex-- ;
                    mListView.onRefreshComplete();
                }else{
                    showError();
                }
            }
        });

    }
    
    /**
     * Does nothing if no cached row exists. On malformed JSON the stack trace is printed and the
     * list is left as it was.
     */
    private void getDBData()
    {
        List<Sign> list;
        BaseDaoData cached = mDao.getData();
        try
        {
            if (cached != null)
            {
                JSONObject obj = new JSONObject(cached.getJson());
                if (obj.optString("hasnext").equals("1"))
                {
                    mListView.setMode(PullToRefreshBase.Mode.BOTH);
                } else
                {
                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                list = Sign.parse(obj);
                mListView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        String.format(getString(R.string.last_update), Utils.getTimeByString(cached.getTime())));
                mAdapter.addData(list);
                isFirst = false;
                showContent();
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
    
}
