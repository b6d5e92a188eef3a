/*
 * Shows the work log of one selected staff member inside a host activity's view, in a
 * pull-to-refresh list with pulling turned off. The host calls initData with the chosen item and
 * its position. The title updates on every call, but the log is fetched again only when the
 * position differs from the last one. getData asks the server at the given address for that
 * person's getWorkLogList. It then appends the parsed entries to the adapter, or broadcasts a
 * password-change action when the reply carries error code 10000.
 */
package com.lt.pms.yl.activity.worklog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.util.VolleyHttpCallback;
import com.android.volley.util.VolleyTool;
import com.lt.pms.yl.R;
import com.lt.pms.yl.adapter.LogContentAdapter;
import com.lt.pms.yl.model.LogItem;
import com.lt.pms.yl.model.Staff;
import com.lt.pms.yl.model.separator.Item;
import com.lt.pms.yl.storage.SpStorage;
import com.lt.pms.yl.ui.pulltorefresh.PullToRefreshBase;
import com.lt.pms.yl.ui.pulltorefresh.PullToRefreshListView;
import com.lt.pms.yl.utils.HttpUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class LogContent extends WorkLog{

    private Context mContext;
    private PullToRefreshListView mListView;
    private LogContentAdapter mAdapter;
    private Staff mStaff;
    private TextView mTitleTv;
    private String mCurrentAddress;
    private final String TAG = LogContent.class.getSimpleName();
    /**
     * Position of the staff row whose log is loaded; the initial -1 makes the first initData call
     * fetch.
     */
    private int mPosition = -1;
    private SpStorage mSp;

    public LogContent(Activity context,View contentRootView,String address, Item item) {
        super(context,contentRootView);
        this.mContext = context;
        this.mCurrentAddress = address;
        // The item must be a Staff, otherwise this cast throws.
        this.mStaff = (Staff) item;
        mTitleTv = (TextView) context.findViewById(R.id.base_title_tv);
        mSp = new SpStorage(context);
        initView();
    }
    
    public void initData(Item item, int position){
        mStaff = (Staff) item;
        String content = mStaff.getText(); 
        String name = null;
        // Staff text may hold fields joined by "#__#"; the second field is the display name, so
        // "a#__#b" gives "b". Text without the separator is used whole.
        if(content.contains("#__#")){
            String[] items = content.split("#__#");
            name = items[1];
        }else{
            name = content;
        }
        mTitleTv.setText(name + "的工作日志");
        if(mPosition != position){
            // The adapter is cleared before fetching because getData appends entries rather than
            // replacing them.
            mAdapter.clearData();
            mPosition = position;
            getData();
        }
    }

    public void initView() {
        mListView = (PullToRefreshListView) findViewById(R.id.base_pull_list);
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mAdapter = new LogContentAdapter(mContext);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void getData() {
        String password = mSp.getPassword();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", mSp.getUsername());
        params.put("password", password);
        params.put("method","getWorkLogList");
        params.put("id", mStaff.getId());
        // Cancels any pending request tagged with this class's TAG, so a slower reply for a
        // previously selected person cannot append to the freshly cleared list.
        VolleyTool.getInstance(mContext).getRequestQueue().cancelAll(TAG);
        HttpUtil.get(mContext,mCurrentAddress,params,TAG,false, new VolleyHttpCallback() {
            
            @Override
            public void onSuccess(JSONObject response) {
                // Error code 10000 sends the PASSWORD_MODIFY broadcast and leaves the list
                // untouched.
                if(response.optString("error_code").equals("10000")){
                    Intent intent = new Intent();
                    intent.setAction("com.lt.pms.yulin.PASSWORD_MODIFY");
                    mContext.sendBroadcast(intent);
                }else{
                    List<LogItem> list = LogItem.parse(response);
                    mAdapter.addData(list);
                    showContent();
                }
            }
            
            @Override
            public void onFailure() {
                showError();
            }
        });
    }
}
