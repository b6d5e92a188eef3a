/*
 * Shows the list of message senders, paged through the server method getSenderList, and keeps it
 * current from push broadcasts. Each successful request that is not a pull-up replaces a stored
 * copy of the raw response in MessageDao. When a request that is neither a pull-down nor a pull-up
 * fails, getDBData rebuilds the list from that copy. The flags mPageIndex, refresh and loadMore,
 * shared with getData's callback, decide whether a page replaces or extends mList and what a
 * failure rolls back. A broadcast either raises an existing sender's unread count or, after
 * fetching an avatar, puts a new sender at the top.
 */
package com.lt.pms.yl.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.util.VolleyHttpCallback;
import com.lt.pms.yl.R;
import com.lt.pms.yl.activity.AddMessageActivity;
import com.lt.pms.yl.activity.MessageActivity;
import com.lt.pms.yl.activity.MessageDetailActivity;
import com.lt.pms.yl.adapter.MessageListAdapter;
import com.lt.pms.yl.db.MessageDao;
import com.lt.pms.yl.model.BaseDaoData;
import com.lt.pms.yl.model.MsgSender;
import com.lt.pms.yl.model.PushMessage;
import com.lt.pms.yl.ui.pulltorefresh.PullToRefreshBase;
import com.lt.pms.yl.ui.pulltorefresh.PullToRefreshListView;
import com.lt.pms.yl.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageFragment extends BaseFragment implements View.OnClickListener{
    private final String TAG = MessageActivity.class.getSimpleName();
    private ImageView mAddBtn;
    private PullToRefreshListView mListView;
    private MessageListAdapter mAdapter;
    private MessageDao mDao;
    /**
     * One-based page number sent as pageindex; it is reset to 1 on pull-down and raised by one on
     * pull-up.
     */
    private int mPageIndex = 1;
    /**
     * Set only by pull-down; on failure it means the animation must stop and the cache is not
     * consulted.
     */
    private boolean refresh = false;
    /**
     * True during a pull-up: success appends without touching the cache, and failure undoes the
     * page increase.
     */
    private boolean loadMore = false;
    protected List<MsgSender> mList = new ArrayList<>();
    private UpdateListReceiver mReceiver;
    /**
     * Broadcasts with this action must carry a serialized PushMessage under the key data, which
     * UpdateListReceiver reads.
     */
    public static final String UPDATE_MSG_LIST = "com.lt.pms.yulin.fragment.update_msg_list";
    /**
     * Cleared after the first successful response or a successful cache load, so showContent runs
     * once from those paths.
     */
    private boolean isFirst = true;

    /**
     * The hidden flag is stored under the key hidden and read in initView to hide the back button.
     */
    public static Fragment newInstance(boolean hidden) {
        Fragment f = new MessageFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("hidden", hidden);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.notice, container, false);
        // The DAO must exist before getData runs, because both the success path and the cache
        // fallback use it.
        mDao = new MessageDao(getActivity());
        initView(v);
        ((TextView) v.findViewById(R.id.base_title_tv)).setText("消息");
        initReceiver();
        getData();
        return v;
    }

    private void initView(View v) {
        init(v);
        boolean hidden = getArguments().getBoolean("hidden");
        if (hidden) {
            ImageView backBtn = (ImageView) v.findViewById(R.id.base_back_btn);
            // INVISIBLE rather than GONE keeps the button's space in the title bar.
            backBtn.setVisibility(View.INVISIBLE);
        }
        mAddBtn = (ImageView) v.findViewById(R.id.base_add_btn);
        mAddBtn.setVisibility(View.VISIBLE);
        mAddBtn.setOnClickListener(this);
        mListView = (PullToRefreshListView) v.findViewById(R.id.base_pull_list);
        View emptyView = getActivity().getLayoutInflater().inflate(R.layout.base_load_nodata_layout,null);
        mListView.setEmptyView(emptyView);
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mAdapter = new MessageListAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is one past the adapter index because the list counts a
                // header row ahead of the data.
                MsgSender ms = mAdapter.getItem(position-1);
                Intent i = new Intent(getActivity(),MessageDetailActivity.class);
                Bundle b = new Bundle();
                b.putSerializable("data",ms);
                i.putExtras(b);
                startActivity(i);
                // 将之前小红点的状态重置
                ms.setUnreadCount("0");
                // The sender object is changed in place, so redrawing the adapter removes its dot
                // straight away.
                mAdapter.notifyDataSetChanged();
            }
        });
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refresh = true;
                loadMore = false;
                mPageIndex = 1;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                refresh = false;
                loadMore = true;
                // For example, a pull-up on page 2 asks for page 3; a failure brings mPageIndex
                // back to 2.
                mPageIndex++;
                getData();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v == mAddBtn){
            Intent i = new Intent(getActivity(), AddMessageActivity.class);
            startActivity(i);
        }
    }

    @Override
    public void getData() {
        HashMap<String,String> params = new HashMap<>();
        params.put("username",getUsername());
        params.put("password",getPassword());
        params.put("method","getSenderList");
        params.put("pageindex",""+mPageIndex);
        get(getActivity(), params, TAG, false, new VolleyHttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // A pull-up only extends the list. Any other successful load deletes the cached
                // row and saves the raw response, so the cache holds the last non-pull-up result.
                if(loadMore){
                    mList.addAll(MsgSender.parse(response));
                }else{
                    mList = MsgSender.parse(response);
                    mDao.delete();
                    mDao.saveData(response.toString());
                }
                mAdapter.addData(mList);
                mListView.onRefreshComplete();
                mListView.getLoadingLayoutProxy().setLastUpdatedLabel(String.format(getString(R.string.last_update),Utils.getCurrentTime()));
                // A hasnext of "1" enables pull-up; any other value, including a missing field,
                // leaves pull-down only.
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
            public void onFailure(Exception e) {
                showToast(getString(R.string.network_exception));
                // A failed pull-down just stops the animation. A failed pull-up also rolls back
                // the page. Any other failed load falls back to the cache.
                if (refresh) {
                    refresh = false;
                    mListView.onRefreshComplete();
                } else if(loadMore){
                    loadMore = false;
                    mPageIndex--;
                    mListView.onRefreshComplete();
                }else{
                    // 如果是第一次加载且加载失败
                    getDBData();
                    // The return skips the first-load block below, because getDBData either sets
                    // isFirst and shows the content itself or shows the error view.
                    return;
                }
                if(isFirst){
                    showContent();
                    isFirst = false;
                }
            }
        });
    }

    /**
     * Rebuilds the list from the cached response: hasnext restores the pull mode, the stored time
     * fills the last-updated label, and the content view is shown. When there is no cached row, or
     * its JSON cannot be parsed, the error view is shown instead.
     */
    private void getDBData(){
        BaseDaoData bdd = mDao.getData();
        if(bdd != null){
            try {
                JSONObject obj = new JSONObject(bdd.getJson());
                if(obj.optString("hasnext").equals("1")){
                    mListView.setMode(PullToRefreshBase.Mode.BOTH);
                }else{
                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                mList = MsgSender.parse(obj);
                // The label shows when the cache was saved rather than the current time.
                mListView.getLoadingLayoutProxy().setLastUpdatedLabel(String.format(getString(R.string.last_update),Utils.getTimeByString(bdd.getTime())));
                mAdapter.addData(mList);
                isFirst = false;
                showContent();
            } catch (JSONException e) {
                e.printStackTrace();
                showError();
            }
        }else{
            showError();
        }
    }

    private void initReceiver(){
        mReceiver = new UpdateListReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UPDATE_MSG_LIST);
        getActivity().registerReceiver(mReceiver,intentFilter);
    }

    private class UpdateListReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // The push message comes from the data extra, so every broadcast with this action must
            // include it.
            final PushMessage pm = (PushMessage) intent.getExtras().getSerializable("data");
            boolean isOldMsg = false;
            // Searches linearly for a sender whose user id equals the push id; the first match is
            // updated in place and the loop stops.
            if(mList != null && mList.size()>0){
                int size = mList.size();
                for(int i=0;i<size;i++){
                    MsgSender ms = mList.get(i);
                    // 说明已经有这个用户的消息了
                    if(ms.getUserId().equals(pm.getId())){
                        // The unread count is held as a string, so it is parsed, raised by one and
                        // written back; for example "2" becomes "3".
                        int unReadCount = Integer.parseInt(ms.getUnreadCount());
                        ms.setUnreadCount(""+(unReadCount+1));
                        ms.setLastMsg(pm.getContent());
                        ms.setSendDate(pm.getDate());
                        mAdapter.notifyDataSetChanged();
                        isOldMsg = true;
                        break;
                    }
                }
            }
            // For a sender not already in the list, the avatar is fetched first; this request
            // carries only userid and method, without the login fields.
            if(!isOldMsg){
                // 将新来的消息加入到mlist中，index的位置为0
                HashMap<String,String> params = new HashMap<>();
                params.put("userid",pm.getId());
                params.put("method","getAvatar");
                get(getActivity(), params, TAG, false, new VolleyHttpCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        String avatar = response.optString("result");
                        // The avatar is read from the result field; optString gives "" when that
                        // field is absent.
                        addNewMessage(pm,avatar);
                    }

                    @Override
                    public void onFailure() {
                        // On failure the sender is still added, with an empty avatar, so the push
                        // is not dropped because the avatar call failed.
                        addNewMessage(pm,"");
                    }
                });
            }
        }
    }

    /**
     * Builds a sender entry from the push: the title becomes the name, the id becomes the user id,
     * and the unread count starts at 1. The entry is inserted at index 0 so the newest sender sits
     * at the top of mList, and then the adapter is notified.
     */
    private void addNewMessage(PushMessage pm,String avatar){
        MsgSender ms = new MsgSender();
        ms.setUnreadCount("1");
        ms.setLastMsg(pm.getContent());
        ms.setAvatar(avatar);
        ms.setName(pm.getTitle());
        ms.setSendDate(pm.getDate());
        ms.setUserId(pm.getId());
        mList.add(0,ms);
        mAdapter.notifyDataSetChanged();
    }
}
