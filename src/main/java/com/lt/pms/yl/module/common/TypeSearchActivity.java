/*
 * Searches one section of the server by keyword, pages through the results with pull-to-refresh,
 * and keeps a per-section keyword history. onCreate turns the "fragmentFlag" extra into a server
 * method name and, for sign sections, an only_seal value. readKeywordHistory loads the history
 * under that method name, and onStop saves it back. Each search fills two parallel lists:
 * objectList holds the parsed records and resultArrList holds their titles for display. A tap on a
 * result casts objectList at the same index to the type the section uses and opens its detail
 * screen. Either the history list or the result list is shown, never both.
 */
package com.lt.pms.yl.module.common;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.util.VolleyHttpCallback;
import com.google.gson.Gson;
import com.lt.pms.yl.R;
import com.lt.pms.yl.activity.BaseActivity;
import com.lt.pms.yl.activity.SignAttachActivity;
import com.lt.pms.yl.activity.SignDetailActivity;
import com.lt.pms.yl.bean.Meeting;
import com.lt.pms.yl.bean.Sign;
import com.lt.pms.yl.model.Article;
import com.lt.pms.yl.module.article.ArticleDetailActivity;
import com.lt.pms.yl.module.meeting.MeetingDetailActivity;
import com.lt.pms.yl.ui.pulltorefresh.PullToRefreshBase;
import com.lt.pms.yl.ui.pulltorefresh.PullToRefreshListView;
import com.lt.pms.yl.utils.Loading;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class TypeSearchActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2{

    private final String TAG = TypeSearchActivity.class.getSimpleName();

    private Button mConfirmBtn;
    private EditText mSearchEt;
    private ListView mRecordListView;
    private ImageView mDelIv;
    private PullToRefreshListView mResultListView;
    private ArrayAdapter<String> resultAdapter;
    private ArrayAdapter<String> historyAdapter;
    private ArrayList<String> resultArrList = new ArrayList<>();
    /**
     * Newest keyword first. The same list object backs historyAdapter, so changes show after
     * notifyDataSetChanged.
     */
    private ArrayList<String> keywordHistory;
    private SharedPreferences keywordSP;
    /**
     * Index-aligned with resultArrList: entry i is the record whose title is shown at row i.
     */
    private ArrayList<Object> objectList = new ArrayList<>();

    private int fragmentFlag = 0;
    /**
     * 1-based page number sent as "pageindex". It goes up on pull-up and back to 1 on a new
     * search.
     */
    private int pageIndex = 1;
    private String method;

    private Gson gson = new Gson();
    /**
     * 404 is a marker meaning "send no only_seal parameter". Only the two sign sections replace
     * it, with 0 or 1.
     */
    private int onlySeal = 404;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.type_search_activity);

        initTitleLayout("搜索");
        fragmentFlag = getIntent().getIntExtra("fragmentFlag", 0);
        // A flag that matches no case leaves method null, and that null is then used as the
        // preferences key and as the method parameter.
        switch (fragmentFlag) {
            case R.drawable.btn_hshq_selector://会审会签
                method = "signSearch";
                onlySeal = 0;
                break;
            case R.drawable.yysp_btn_normal://用印审批
                method = "signSearch";
                onlySeal = 1;
                break;
            case R.drawable.meeting_btn_icon://会议管理
                method = "meetingSearch";
                break;
            case TabFrameActivity.MEETING_TIAN_FLAG:
                method = "meetingSearch";
                break;
            case R.drawable.btn_leave_ic://请假申请
                method = "leaveList";
                break;
            case R.drawable.btn_sfw_selector://收发文/收文
                method = "receiveArticleSearch";
                break;
            case R.drawable.fw_btn_normal://发文
                method = "sendArticleSearch";
                break;
        }
        keywordHistory = readKeywordHistory();
        initView();
    }

    private ArrayList<String> readKeywordHistory() {
        keywordSP = this.getSharedPreferences("keyword_history", MODE_PRIVATE);
        // History is stored per method, so the two sign sections, which share "signSearch", also
        // share one history.
        Set<String> keywords = keywordSP.getStringSet(method, new HashSet<String>());
        return new ArrayList<>(keywords);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saved as a set, so repeated keywords collapse to one entry when stored.
        keywordSP.edit().putStringSet(method, new HashSet<>(keywordHistory)).apply();
    }

    private void initView() {
        mConfirmBtn = (Button) findViewById(R.id.confirm_btn);
        mConfirmBtn.setOnClickListener(this);
        mDelIv = (ImageView) findViewById(R.id.del_iv);
        mDelIv.setOnClickListener(this);

        mSearchEt = (EditText) findViewById(R.id.search_et);
        mSearchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    mDelIv.setVisibility(View.VISIBLE);
                } else {
                    mDelIv.setVisibility(View.GONE);
                    // Clearing the box switches back to the keyword history.
                    showRecordLV();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mRecordListView = (ListView) findViewById(R.id.record_listview);

        View headerView = getLayoutInflater().inflate(R.layout.search_record_list_header, null);
        headerView.setOnClickListener(null);
        // The header takes position 0 in this list, which is why the history click handler
        // subtracts one.
        mRecordListView.addHeaderView(headerView);

        View footerView = getLayoutInflater().inflate(R.layout.search_record_list_footer, null);
        // The footer has no id handled in onClick, so it falls to the default branch, which clears
        // the history.
        footerView.setOnClickListener(this);
        footerView.setVisibility(View.VISIBLE);
        mRecordListView.addFooterView(footerView);

        historyAdapter = new ArrayAdapter<>(this, R.layout.search_result_list_item, R.id.tv, keywordHistory);
        mRecordListView.setAdapter(historyAdapter);
        mRecordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Starts a fresh search: page 1 and both result lists emptied, so the new results
                // do not append to old ones.
                pageIndex = 1;
                resultArrList.clear();
                objectList.clear();
                // position 0 is the header view
                String keyword = keywordHistory.get(position - 1);
                mSearchEt.setText(keyword);
                getRemoteData(keyword);
            }
        });

        mResultListView = (PullToRefreshListView) findViewById(R.id.base_pull_list);
        resultAdapter = new ArrayAdapter<>(this, R.layout.search_result_list_item, R.id.tv, resultArrList);
        mResultListView.setOnRefreshListener(this);
        mResultListView.setAdapter(resultAdapter);
        mResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Positions in this pull-to-refresh list are one higher than the index in
                // objectList, so one is subtracted before the lookup.
                int realPosition = position - 1;
                switch (fragmentFlag) {
                    case TabFrameActivity.MEETING_TIAN_FLAG:
                    case R.drawable.meeting_btn_icon://会议管理
                        intent = handleMeeting(realPosition);
                        break;
                    case R.drawable.btn_hshq_selector://会审会签
                        intent = handleSign(realPosition);
                        break;
                    case R.drawable.btn_leave_ic://请假申请
                        intent = handleSign(realPosition);
                        break;
                    case R.drawable.yysp_btn_normal://用印审批
                        intent = handleSign(realPosition);
                        break;
                    case R.drawable.fw_btn_normal://发文
                    case R.drawable.btn_sfw_selector://收发文/收文
                        intent = handleArticle(realPosition);
                        break;
                }
                // A flag that matches no case would start the empty intent made above.
                startActivity(intent);
            }
        });
        showRecordLV();
    }

    private Intent handleArticle(int position) {
        Article article = (Article) objectList.get(position);
        Intent intent = new Intent(this, ArticleDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", article);
        intent.putExtras(bundle);
        return intent;
    }

    private Intent handleMeeting(int position) {
        Meeting meeting = (Meeting) objectList.get(position);
        Intent intent = new Intent(this, MeetingDetailActivity.class);
        intent.putExtra("meetingId", meeting.id);
        intent.putExtra("meetingTitle", meeting.title);
        intent.putExtra("typeId", meeting.type);
        return intent;
    }

    private Intent handleSign(int position) {
        Sign newTypeSign = (Sign) objectList.get(position);
        // Copies the search record into the model Sign type that the detail screens read from the
        // "data" extra.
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
        // A record with attachments opens the attachment screen, and any other record opens the
        // detail screen.
        if (!TextUtils.isEmpty(attach)) {
            intent.setClass(this, SignAttachActivity.class);
        } else {
            intent.setClass(this, SignDetailActivity.class);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", sign);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_btn:
                pageIndex = 1;
                resultArrList.clear();
                objectList.clear();
                String keyword = mSearchEt.getText().toString();
                addKeyword(keyword);
                getRemoteData(keyword);
                break;
            case R.id.del_iv:
                mSearchEt.setText("");
                showRecordLV();
                break;
            default:
                // Reached by the history footer. The history is emptied in memory, and onStop then
                // saves the empty set.
                keywordHistory.clear();
                showRecordLV();
                break;
        }
    }

    /**
     * Puts the keyword at the front by reversing, appending and reversing again. For example, [b,
     * a] becomes [a, b], then [a, b, c], then [c, b, a]. If the list reaches 10, the oldest entry
     * is dropped, so at most 9 are kept. Empty text is skipped, but duplicates are not checked.
     */
    private void addKeyword(String keyword) {
        if (!keyword.equals("")) {
            Collections.reverse(keywordHistory);
            keywordHistory.add(keyword);
            Collections.reverse(keywordHistory);
            if (keywordHistory.size() == 10) {
                keywordHistory.remove(9);
            }
        }
    }

    private void getRemoteData(String keyword) {
        HashMap<String, String> params = new HashMap<>();
        params.put("username", getUsername());
        params.put("password", getPassword());
        params.put("method", method);
        params.put("keyword", keyword);
        params.put("pageindex", String.valueOf(pageIndex));
        // Only the sign sections send only_seal: 0 for the countersign list and 1 for seal
        // approval.
        if (onlySeal != 404) {
            params.put("only_seal", String.valueOf(onlySeal));
        }
        Loading.showLoading(this, getString(R.string.pms_search_searching), true);
        get(this, params, TAG, false, new VolleyHttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                // Parses the reply with the type the section uses, and appends each record and its
                // title to the two lists in the same order, keeping their indexes aligned.
                switch (fragmentFlag) {
                    case R.drawable.btn_hshq_selector://会审会签
                        Sign.RemoteList list = gson.fromJson(response.toString(), Sign.RemoteList.class);
                        objectList.addAll(list.getResultList());
                        for (Sign sign : list.getResultList()) {
                            resultArrList.add(sign.getInfoTitle());
                        }
                        break;
                    case R.drawable.btn_leave_ic://请假申请
                        Sign.RemoteList leaveList = gson.fromJson(response.toString(), Sign.RemoteList.class);
                        objectList.addAll(leaveList.getResultList());
                        for (Sign sign : leaveList.getResultList()) {
                            resultArrList.add(sign.getInfoTitle());
                        }
                        break;
                    case TabFrameActivity.MEETING_TIAN_FLAG:
                    case R.drawable.meeting_btn_icon://会议管理
                        Meeting.RemoteList meetingList = gson.fromJson(response.toString(), Meeting.RemoteList.class);
                        objectList.addAll(meetingList.resultList);
                        for (Meeting meeting : meetingList.resultList) {
                            resultArrList.add(meeting.title);
                        }
                        break;
                    case R.drawable.yysp_btn_normal://用印审批
                        Sign.RemoteList sealList = gson.fromJson(response.toString(), Sign.RemoteList.class);
                        objectList.addAll(sealList.getResultList());
                        for (Sign sign : sealList.getResultList()) {
                            resultArrList.add(sign.getInfoTitle());
                        }
                        break;
                    case R.drawable.fw_btn_normal://发文
                    case R.drawable.btn_sfw_selector://收发文/收文
                        List<Article> articleList = Article.parse(response);
                        objectList.addAll(articleList);
                        for (Article article : articleList) {
                            resultArrList.add(article.getTitle());
                        }
                        break;
                }
                showResultLV();
                // A "hasnext" of "0" turns off pull-up loading. Any other value, including a
                // missing one, allows both pull directions.
                if (response.optString("hasnext").equals("0")) {
                    contentLVLastPage();
                } else {
                    contentLVNextPage();
                }
                Loading.dismiss();
            }

            @Override
            public void onFailure(Exception error) {
                super.onFailure(error);
                Loading.dismiss();
                mResultListView.onRefreshComplete();
                // Undoes the pull-up increment so that the next pull asks for the same page again.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                showToast(getString(R.string.network_exception));
            }
        });
    }

    private void showResultLV() {
        resultAdapter.notifyDataSetChanged();
        mResultListView.setVisibility(View.VISIBLE);
        mRecordListView.setVisibility(View.GONE);
        // Ends any running refresh animation once the list has new data.
        mResultListView.onRefreshComplete();
    }

    private void showRecordLV() {
        historyAdapter.notifyDataSetChanged();
        mRecordListView.setVisibility(View.VISIBLE);
        mResultListView.setVisibility(View.GONE);
        mResultListView.onRefreshComplete();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Pull-down repeats the current keyword from page 1 with empty lists, but does not add the
        // keyword to the history.
        pageIndex = 1;
        resultArrList.clear();
        objectList.clear();
        String keyword = mSearchEt.getText().toString();
        getRemoteData(keyword);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Requests the next page. Its results are appended after the ones already in the lists.
        pageIndex++;
        String keyword = mSearchEt.getText().toString();
        getRemoteData(keyword);
    }

    public void contentLVNextPage() {
        mResultListView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    public void contentLVLastPage() {
        mResultListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }
}
