/*
 * Shows one meeting notice as an HTML page. onCreate reads the meeting id, title and type id from
 * the launching intent, prepares the view and web view, and requests "getMeetingDetail" with
 * meeting_id and meeting_type. A successful response's "content" field is loaded into the page,
 * while a request failure or an exception during loading shows the error state.
 */
package com.lt.pms.yl.module.meeting;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.android.volley.util.VolleyHttpCallback;
import com.lt.pms.yl.R;
import com.lt.pms.yl.activity.BaseAttachActivity;

import java.util.HashMap;

import org.json.JSONObject;

//会议管理 ---- 文字公告内容
public class MeetingDetailActivity extends BaseAttachActivity {
    private String id = "";
    private String title = "";
    private String type = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail_detail);
        // The extras "meetingId", "meetingTitle" and "typeId" must match the keys used by whoever
        // starts this activity; an absent extra leaves the field null.
        id = getIntent().getStringExtra("meetingId");
        title = getIntent().getStringExtra("meetingTitle");
        type = getIntent().getStringExtra("typeId");
        initView();
        initWebView();
        getData();
        initTitleLayout(title);
    }


    private void initView() {
        init();
    }


    private void initData(JSONObject response) {
        // optString returns "" when "content" is absent, so a missing field loads an empty page
        // instead of throwing.
        String content = response.optString("content");
        try {
            loadData(content);
            showContent();

        } catch (Exception e) {
            e.printStackTrace();
            showError();
        }
    }

    @Override
    public void getData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("method", "getMeetingDetail");
        params.put("username", getUsername());
        params.put("password", getPassword());
        params.put("meeting_id", id);
        params.put("meeting_type", type);
        get(this, params, id, false, new VolleyHttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                initData(response);
            }

            @Override
            public void onFailure() {
                showError();
            }
        });
    }
}
