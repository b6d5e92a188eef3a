/*
 * Shows one supplier's details as server-supplied HTML. It reads the title, id and menu_id from
 * the launching Intent. getData then requests "getSupplierList" with menu_id and item_id, passes
 * the response's "data" field to loadData and shows the content. Any exception while loading
 * switches to the error state, as a request failure does.
 */
package com.lt.pms.yl.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.android.volley.util.VolleyHttpCallback;
import com.lt.pms.yl.R;

import java.util.HashMap;

import org.json.JSONObject;

public class SupplierDetailActivity extends BaseAttachActivity {

    public static final String TAG = SupplierDetailActivity.class.getSimpleName();

    private String mId;
    private String mMenuId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.supplier_detail);
        // The web view is prepared before getData runs, so loadData has somewhere to render.
        initWebView();
        String title = getIntent().getStringExtra("title");
        initTitleLayout(title);
        mId = getIntent().getStringExtra("id");
        mMenuId = getIntent().getStringExtra("menu_id");
        getData();
    }

    @Override
    protected void getData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("method", "getSupplierList");
        params.put("username", getUsername());
        params.put("password", getPassword());
        // A missing extra leaves a null value in these parameters.
        params.put("menu_id", mMenuId);
        params.put("item_id", mId);

        get(this, params, TAG, false, new VolleyHttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                String html = response.optString("data");
                try {
                    loadData(html);
                    showContent();
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                    showError();
                }
            }

            @Override
            public void onFailure(Exception e) {
                showError();
            }
        });
    }
}
