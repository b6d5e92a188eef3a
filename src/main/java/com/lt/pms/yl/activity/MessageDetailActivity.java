/*
 * Shows a paged chat conversation with one user and sends replies to it. Pages are fetched with
 * the "getMessageList" request. The first page replaces the list; each pull-down increments
 * mPageIndex and prepends an older page. After the first successful fetch, markReadStatus runs
 * until it succeeds, then broadcasts a count-update action. Sent messages are appended locally,
 * marked in the adapter while the "sendMsg" request runs, and offered for retry through a dialog.
 * Incoming pushes for the open chat arrive through the UPDATE_CHATTING_RECORD broadcast and are
 * appended while the screen is alive.
 */
package com.lt.pms.yl.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.util.VolleyHttpCallback;
import com.lt.pms.yl.MyApplication;
import com.lt.pms.yl.R;
import com.lt.pms.yl.adapter.MessageDetailListAdapter;
import com.lt.pms.yl.model.DialogParams;
import com.lt.pms.yl.model.Msg;
import com.lt.pms.yl.model.MsgSender;
import com.lt.pms.yl.model.PushMessage;
import com.lt.pms.yl.storage.SpStorage;
import com.lt.pms.yl.ui.MMPullDownView;
import com.lt.pms.yl.ui.OnRefreshAdapterDataListener;
import com.lt.pms.yl.utils.DialogUtil;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MessageDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Action for the broadcast that carries a PushMessage under "data". UpdateChattingReceiver
     * appends it to the open conversation.
     */
    public static final String UPDATE_CHATTING_RECORD = "com.lt.pms.yulin.activity.update_chatting_record";
    private final String TAG = MessageDetailActivity.class.getSimpleName();
    private ListView mListView;
    private View mListHeadView;
    /**
     * Set to true by the pull-down listener so that getData prepends the fetched page instead of
     * replacing the list. Nothing resets it to false.
     */
    private boolean mLoadMore;
    private EditText mInputEt;
    private Button mSendBtn;
    private ImageView mBackBtn;
    private MMPullDownView mPullDownView;
    /**
     * Page to request, starting at 1. It is incremented before each load-more and decremented
     * again if that load fails, so a retry asks for the same page.
     */
    private int mPageIndex = 1;
    /**
     * Total message count reported by the server. It is compared with the loaded rows to decide
     * whether older pages remain and where to scroll.
     */
    private int mTotalCount;
    private List<Msg> mList;
    private MessageDetailListAdapter mAdapter;

    /**
     * Called by MMPullDownView when the user pulls down; it loads the next older page.
     */
    private OnRefreshAdapterDataListener mOnRefreshAdapterDataListener = new OnRefreshAdapterDataListener() {

        public void refreshData() {
            mPageIndex++;
            mLoadMore = true;
            getData();
        }
    };

    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // Passes the first visible position as a child index and starts the top scroll
                // when that row's top is flush with the list top.
                View topView = mListView.getChildAt(mListView.getFirstVisiblePosition());

                if (topView != null && topView.getTop() == 0) {
                    mPullDownView.startTopScroll();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // 设置是否能下拉刷新
            if (mPullDownView != null) {
                // getCount includes the header view. While fewer rows than mTotalCount are shown,
                // the flag is set to false; once everything is loaded, it is set to true.
                if (mListView.getCount() < mTotalCount) {
                    mPullDownView.setIsCloseTopAllowRefersh(false);
                } else {
                    mPullDownView.setIsCloseTopAllowRefersh(true);
                }
            }
        }
    };
    /**
     * Becomes true after one successful markStatus request, so later page loads do not repeat it.
     */
    private boolean mMarkSuccess;
    private MsgSender mMsg;
    private String mSenderName;
    private String mUserId;
    private String mFrom;
    private String mAvatar;
    private UpdateChattingReceiver mReceiver;
    private PushMessage mPm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_detail);
        mFrom = getIntent().getStringExtra("from");
        // Two entry paths exist. A "push" launch takes the id and title from PushMessage and
        // leaves mAvatar null until a response supplies one. Any other launch reads a MsgSender.
        if (mFrom != null && mFrom.equals("push")) {
            mPm = (PushMessage) getIntent().getExtras().getSerializable("data");
            mUserId = mPm.getId();
            mSenderName = mPm.getTitle();
        } else {
            mMsg = (MsgSender) getIntent().getExtras().getSerializable("data");
            mUserId = mMsg.getUserId();
            mSenderName = mMsg.getName();
            mAvatar = mMsg.getAvatar();
        }

        // The receiver is registered before the first fetch, but it ignores pushes until mList is
        // filled by getData.
        initReceiver();
        initView();
        getData();
    }

    private void initView() {
        initTitleLayout(mSenderName, this);
        init();
        mInputEt = (EditText) findViewById(R.id.opinion_et);
        mSendBtn = (Button) findViewById(R.id.send_btn);
        mSendBtn.setOnClickListener(this);
        mBackBtn = (ImageView) findViewById(R.id.base_back_btn);
        mBackBtn.setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.message_listview);
        // The header is list position 0, so message rows start at position 1. The scroll offsets
        // in getData rely on this.
        mListHeadView = getLayoutInflater().inflate(R.layout.chatting_list_header, null);
        mListView.addHeaderView(mListHeadView);
        SpStorage sp = new SpStorage(this);
        mAdapter = new MessageDetailListAdapter(this, mAvatar, sp.getHeader());
        mAdapter.setOnRetryClickListener(new MessageDetailListAdapter.OnRetryClickListener() {
            @Override
            public void onRetry(final int pos, final String msg) {
                showRetryDialog(pos, msg);

            }
        });
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(mOnScrollListener);
        // TRANSCRIPT_MODE_NORMAL scrolls to new bottom rows only when the list is already showing
        // its last item.
        mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        mListView.setKeepScreenOn(true);
        mBackBtn.setOnClickListener(this);
        mPullDownView = (MMPullDownView) findViewById(R.id.note_pull_down_view);
        mPullDownView.setTopViewInitialize(true);
        mPullDownView.setOnRefreshAdapterDataListener(mOnRefreshAdapterDataListener);

        mInputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The send button is enabled only while the input has at least one character, so
                // empty messages cannot be sent.
                if (charSequence.length() > 0) {
                    mSendBtn.setEnabled(true);
                } else {
                    mSendBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Asks before resending. On OK, the row at pos is flagged again with setProPosition and the
     * same text is posted, reusing that row instead of adding a new one.
     */
    private void showRetryDialog(final int pos, final String msg) {
        DialogParams dp = new DialogParams();
        dp.cancel = "取消";
        dp.ok = "确定";
        dp.content = "是否重新发送";
        DialogUtil.showAlertDialog(this, dp, new DialogUtil.DialogCallback() {
            @Override
            public void okBack() {
                mAdapter.setProPosition(pos, true);
                sendMsg(msg, pos);
            }

            @Override
            public void cancleBack() {

            }
        });
    }

    private void initReceiver() {
        mReceiver = new UpdateChattingReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(UPDATE_CHATTING_RECORD);
        registerReceiver(mReceiver, filter);
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onClick(View view) {
        if (view == mSendBtn) {
            String content = mInputEt.getText().toString();
            Msg msg = new Msg();
            // The pattern has unpadded fields, so 9 hours 5 minutes 3 seconds formats as "9:5:3".
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/M/d H:m:s");
            msg.setDate(sdf.format(new Date()));
            msg.setMsg(content);
            // Type "0" is used for messages sent from this screen; rows added by
            // UpdateChattingReceiver use "1".
            msg.setType("0");
            mList.add(mList.size(),msg);
            // The new row's index becomes the pos that sendMsg's callbacks use to update that row
            // later.
            mAdapter.setProPosition(mList.size() - 1, true);
            mInputEt.setText("");
            sendMsg(content, mList.size() - 1);
        } else if (view == mBackBtn) {
            onBackPressed();
        }
    }

    @Override
    public void getData() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", getUsername());
        params.put("password", getPassword());
        params.put("method", "getMessageList");
        params.put("userId", mUserId);
        params.put("pageindex", mPageIndex + "");
        get(this, params, TAG, false, new VolleyHttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (!mMarkSuccess) {
                    markReadStatus();
                }
                String avatar = response.optString("avatar");
                // count is read as a string and parsed into an int.
                mTotalCount = Integer.parseInt(response.optString("count"));

                if (mLoadMore) {
                    // Each page is reversed before use and put ahead of the rows already loaded,
                    // so older messages sit above newer ones.
                    List<Msg> temp = Msg.parse(response);
                    Collections.reverse(temp);
                    temp.addAll(mList);
                    mList = temp;
                } else {
                    mList = Msg.parse(response);
                    Collections.reverse(mList);
                    // showContent and setChattingUserId run only for a non-load-more result, so
                    // they are skipped when a load-more page comes back.
                    showContent();
                    ((MyApplication) getApplication()).setChattingUserId(mUserId);
                }

                mAdapter.setAvatar(avatar);
                mAdapter.addData(mList);

                // The offset arithmetic treats pages as ten rows. While more remain, position 11
                // (header plus ten rows) is selected. Once all are loaded, total 25 gives 25 % 10
                // + 1 = 6, the row just after the five-row last page. The header and pull view
                // heights become the top offset.
                if (mList.size() < mTotalCount) {
                    mListView.setSelectionFromTop(11, mListHeadView.getHeight() + mPullDownView.getTopViewHeight());
                } else {
                    mListView.setSelectionFromTop(mTotalCount % 10 + 1, mListHeadView.getHeight() + mPullDownView.getTopViewHeight());
                }
            }

            @Override
            public void onFailure() {
                // A failed first page shows the error view. A failed later page only rolls
                // mPageIndex back so the next pull asks for it again.
                if (mPageIndex == 1) {
                    showError();
                } else {
                    mPageIndex--;
                }
            }
        });
    }

    private void sendMsg(String msg, final int pos) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", getUsername());
        params.put("password", getPassword());
        params.put("method", "sendMsg");
        params.put("userId", mUserId);
        params.put("msg", msg);
        post(this, params, TAG, false, new VolleyHttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                String status = response.optString("status");
                // Only status "1" clears the row's flag. Any other status shows the reply-failed
                // toast and leaves the flag set.
                if (!TextUtils.isEmpty(status) && status.equals("1")) {
                    mAdapter.setProPosition(pos, false);
                } else {
                    showToast(getString(R.string.reply_failed));
                }
            }

            @Override
            public void onFailure(Exception e) {
                // A network failure calls setMsgPosition with true for the row instead of clearing
                // its flag, in addition to showing a toast.
                mAdapter.setMsgPosition(pos, true);
                showToast(getString(R.string.network_exception));
            }
        });
    }

    private void markReadStatus() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", getUsername());
        params.put("password", getPassword());
        params.put("method", "markStatus");
        params.put("userId", mUserId);
        params.put("type", "message");
        get(this, params, TAG, false, new VolleyHttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                mMarkSuccess = true;
                // Tells listeners of the count-update action to refresh after the read status is
                // saved. If the request fails, nothing happens and the next page load tries again.
                sendBroadcast(new Intent("com.lt.pms.yulin.fragment.update_count_receiver"));
            }

            @Override
            public void onFailure() {

            }
        });
    }

    private class UpdateChattingReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Pushes that arrive before the first page has loaded are dropped because mList is
            // still null.
            PushMessage pm = (PushMessage) intent.getExtras().getSerializable("data");
            if (mList != null) {
                Msg msg = new Msg();
                msg.setDate(pm.getDate());
                msg.setMsg(pm.getContent());
                msg.setType("1");
                mList.add(mList.size(), msg);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        ((MyApplication) getApplication()).setChattingUserId(null);
    }

    @Override
    public void onBackPressed() {
        // Any non-null "from" extra, not only "push", routes back to MainActivity with CLEAR_TOP,
        // so a launch from a notification returns to the home screen rather than leaving the app.
        if (mFrom != null) {
            Intent i = new Intent(this, MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
