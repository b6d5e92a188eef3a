/*
 * Shows a detail page: it sets the layout, runs initWebView, then fills the title bar and WebView
 * from the intent's "title" and "data" extras, and only prints a loadData failure.
 */
package com.lt.pms.yl.activity;

import android.os.Bundle;

import com.lt.pms.yl.R;

public class CategoryDetailActivity extends BaseAttachActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_detail);
        initWebView();
        initView();
    }

    private void initView() {
        String content = getIntent().getStringExtra("data");
        String title = getIntent().getStringExtra("title");
        initTitleLayout(title);
        try {
            loadData(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
