/*
 * Lets the user pick staff by department. The current selection arrives in the "data" extra and is
 * shown as tappable entries in mSelectedLayout; tapping an entry removes it. Tapping a department
 * in the server-loaded list opens ChooseStaffActivity with that department and the current
 * selection, and a successful return replaces the selection. Confirm returns the selection with
 * "issuccess" true, while the back button or back key returns "issuccess" false; both use result
 * code 100. The confirm button is enabled only while the selection is non-empty.
 */
package com.lt.pms.yl.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.util.VolleyHttpCallback;
import com.lt.pms.yl.R;
import com.lt.pms.yl.adapter.ChooseDepartAdapter;
import com.lt.pms.yl.model.Depart;
import com.lt.pms.yl.model.Staff;
import com.lt.pms.yl.model.separator.Item;
import com.lt.pms.yl.ui.pulltorefresh.PullToRefreshBase;
import com.lt.pms.yl.ui.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 按部门选择人员
 */
public class ChooseDepartActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = ChooseDepartActivity.class.getSimpleName();
    private PullToRefreshListView mListView;
    private ChooseDepartAdapter mAdapter;
    private Button mConfirmBtn;
    private LinearLayout mSelectedLayout;
    /**
     * Replaced in onCreate by the "data" extra; initData reads its size, so the starting intent
     * must carry that list.
     */
    private ArrayList<Staff> mSelectedList = new ArrayList<Staff>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_depart);
        mSelectedList = (ArrayList<Staff>) getIntent().getSerializableExtra("data");
        initView();
        // Must run after initView, because addView uses mSelectedLayout and mConfirmBtn.
        initData();
        getData();
    }

    private void initData() {
        for (int i = 0; i < mSelectedList.size(); i++) {
            addView(mSelectedList.get(i), i);
        }
    }

    @Override
    protected void getData() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", getUsername());
        params.put("password", getPassword());
        params.put("method", "getDepartAndStaffList");
        get(ChooseDepartActivity.this, params, TAG, false, new VolleyHttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                // The parsed departments are appended to the adapter's existing data.
                List<Depart> result = Depart.parse(response);
                mAdapter.addData(result);
                showContent();
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                showError();
            }
        });
    }

    private void initView() {
        init();
        initTitleLayout(getString(R.string.pms_choose_depart_title), this);
        mListView = (PullToRefreshListView) findViewById(R.id.base_pull_list);
        View emptyView = getLayoutInflater().inflate(R.layout.base_load_nodata_layout, null);
        mListView.setEmptyView(emptyView);
        mAdapter = new ChooseDepartAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions here are one ahead of adapter indices because the refreshable
                // list counts its header row.
                Depart depart = (Depart) mAdapter.getItem(position - 1);
                Intent intent = new Intent(ChooseDepartActivity.this, ChooseStaffActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", depart);
                // Request code 100; the staff screen receives the current selection so it can
                // start from it.
                bundle.putSerializable("selected", mSelectedList);
                intent.putExtras(bundle);
                startActivityForResult(intent, 100);
            }
        });
        mConfirmBtn = (Button) findViewById(R.id.confirm_btn);
        mConfirmBtn.setOnClickListener(this);
        mSelectedLayout = (LinearLayout) findViewById(R.id.selected_layout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the staff screen closes without setting a result; only "issuccess"
        // true replaces the selection, and requestCode and resultCode are not checked.
        boolean isSuccess = data != null && data.getBooleanExtra("issuccess", false);
        if (isSuccess) {
            mSelectedList = (ArrayList<Staff>) data.getSerializableExtra("selected");
            // Clears the old entries before rebuilding them from the returned list.
            mSelectedLayout.removeAllViews();
            for (int i = 0; i < mSelectedList.size(); i++) {
                addView(mSelectedList.get(i), i);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The title layout registers this activity as the listener, so its back button arrives
        // here.
        if (v.getId() == R.id.base_back_btn) {
            Intent intent = new Intent();
            intent.putExtra("issuccess", false);
            // Cancel and confirm share result code 100, so the caller must read "issuccess".
            setResult(100, intent);
            finish();
        } else if (v == mConfirmBtn) {
            Intent intent = new Intent();
            intent.putExtra("issuccess", true);
            Bundle bundle = new Bundle();
            bundle.putSerializable("selected", mSelectedList);
            intent.putExtras(bundle);
            setResult(100, intent);
            finish();
        }
    }

    private void addView(Item item, final int pos) {
        final Staff s = (Staff) item;
        final View view = getLayoutInflater().inflate(R.layout.choose_staff_tv_layout, null);
        TextView tv = (TextView) view.findViewById(R.id.tv);
        tv.setTextColor(Color.BLACK);
        String name = s.getName();
        // Keeps only the part after the separator, so "a#__#b" shows as "b".
        if (name.contains("#__#")) {
            name = name.split("#__#")[1];
        }
        tv.setText(name);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(4, 0, 0, 0);
        view.setLayoutParams(params);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectedLayout.removeView(view);
                // Removes the entry and the staff member together, then re-checks whether confirm
                // may stay enabled.
                mSelectedList.remove(s);
                checkBtnStatus();
            }
        });
        mSelectedLayout.addView(view);
        checkBtnStatus();
    }

    private void checkBtnStatus() {
        if (mSelectedList.size() == 0) {
            mConfirmBtn.setEnabled(false);
        } else {
            mConfirmBtn.setEnabled(true);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            // The back key returns the same cancel result as the back button, then the event still
            // goes to super.
            case KeyEvent.KEYCODE_BACK:
                Intent intent = new Intent();
                intent.putExtra("issuccess", false);
                setResult(100, intent);
                finish();
                break;
        }
        return super.dispatchKeyEvent(event);
    }
}
