/*
 * A dialog that lets the user pick a step to send a sign record back to, and then submits that
 * choice to the server. The caller builds the dialog and shows it, so that onCreate can bind the
 * three buttons. It then calls initData with the sign id, the current step and a server response
 * whose "result" array supplies the choices, and the first entry is preselected. The selector
 * button opens a list dialog that updates the chosen step id. Cancel dismisses, and OK posts the
 * choice with action "3" plus the opinion given to the constructor; on success it broadcasts a
 * count update and finishes the host Activity.
 */
package com.lt.pms.yl.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.util.VolleyHttpCallback;
import com.lt.pms.yl.MyApplication;
import com.lt.pms.yl.R;
import com.lt.pms.yl.model.SignStep;
import com.lt.pms.yl.storage.SpStorage;
import com.lt.pms.yl.ui.dialog.BaseListViewDialog;
import com.lt.pms.yl.utils.HttpUtil;
import com.lt.pms.yl.utils.Loading;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignStepBackDialog extends Dialog implements View.OnClickListener {

    private Button mSpinnerBtn;
    private Button mCancelBtn;
    private Button mOkBtn;
    /**
     * Only the String constructor sets this, so the other constructors post a null "content".
     */
    private String opinion;
    private Context mContext;
    private BaseListViewDialog mStepDialog;
    /**
     * mStepItems and mStepIds are parallel arrays: index i in both refers to the same parsed step,
     * so a list position maps straight to the id that gets posted.
     */
    private String[] mStepItems;
    private String[] mStepIds;
    private String mSignId;
    private String mCurrentStep;
    /**
     * Sent as "step_id"; it stays null until initData finds at least one step or the user picks
     * one.
     */
    private String mStepId;

    public SignStepBackDialog(Context context) {
        // alertType is ignored by the two-argument constructor, so every instance uses the
        // custom_dialog style.
        this(context, 0);
    }

    public SignStepBackDialog(Context context, int alertType) {
        super(context, R.style.custom_dialog);
        mContext = context;
    }
    public SignStepBackDialog(Context context, String opinion) {
        this(context, 0);
        this.opinion =  opinion;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_step_back_dialog);
        mSpinnerBtn = (Button) findViewById(R.id.spinner_btn);
        mCancelBtn = (Button) findViewById(R.id.dialog_cancel_button);
        mOkBtn = (Button) findViewById(R.id.dialog_ok_button);

        mSpinnerBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
        mOkBtn.setOnClickListener(this);
    }

    /**
     * Must run after onCreate, because it writes to mSpinnerBtn, which is only looked up there.
     * For example, a "result" array of three steps fills both arrays with three entries and
     * preselects entry 0.
     */
    public void initData(String signId, String currentStep, JSONObject response) {
        mSignId = signId;
        mCurrentStep = currentStep;
        JSONArray array = response.optJSONArray("result");
        ArrayList<SignStep> list = SignStep.parse(array);
        mStepItems = new String[list.size()];
        mStepIds = new String[list.size()];
        int size = list.size();
        for (int i = 0; i < size; ++i) {
            SignStep ss = list.get(i);
            mStepItems[i] = ss.getDes();
            mStepIds[i] = ss.getId();
        }
        // With no steps, the button keeps its layout text and mStepId stays null.
        if (list.size() > 0) {
            mSpinnerBtn.setText(list.get(0).getDes());
            mStepId = list.get(0).getId();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mSpinnerBtn) {
            // The list dialog is built on the first tap and reused afterwards, so it keeps the
            // items it was given at that first tap.
            if (mStepDialog == null) {
                mStepDialog = new BaseListViewDialog(mContext);
                mStepDialog.show();
                mStepDialog.initData(0, mStepItems);
                mStepDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The same position indexes both parallel arrays, so the shown text and
                        // the stored id always belong to the same step.
                        String des = mStepItems[position];
                        mSpinnerBtn.setText(des);
                        mStepId = mStepIds[position];
                    }
                });
            }
            mStepDialog.show();
        } else if (v == mCancelBtn) {
            dismiss();
        } else if (v == mOkBtn) {
            post();
        }
    }

    private void post() {
        Loading.showLoading(mContext, "正在提交...");
        // Credentials come from SpStorage, and the target address comes from MyApplication's
        // current address.
        SpStorage sp = new SpStorage(mContext);
        HashMap<String, String> params = new HashMap<>();
        params.put("username", sp.getUsername());
        params.put("password", sp.getPassword());
        params.put("action", "3");
        params.put("type", "post");
        params.put("sign_id", mSignId);
        params.put("step_id", mStepId);
        params.put("method", "postSign2");
        params.put("current_step", mCurrentStep);
        params.put("content",opinion);

        String url = ((MyApplication)mContext.getApplicationContext()).getCurrentAddress();

        HttpUtil.post(mContext, url, params, null, false,  new VolleyHttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                Loading.dismiss();
                String status = response.optString("status");
                // Only status "1" counts as success; any other value shows the server's "msg" and
                // leaves the dialog open so the user can retry.
                if ("1".equals(status)) {
                    showToast("提交成功");
                    // Listeners for this action refresh their counts. The finish() cast that
                    // follows requires the dialog to have been built with an Activity context.
                    Intent i = new Intent("com.lt.pms.yulin.fragment.update_count_receiver");
                    mContext.sendBroadcast(i);
                    dismiss();
                    ((Activity)mContext).finish();
                } else {
                    String msg = response.optString("msg");
                    showToast(msg);
                }
            }

            @Override
            public void onFailure(Exception e) {
                // A network failure only hides the loading indicator and shows a message, so the
                // dialog stays open.
                Loading.dismiss();
                showToast(mContext.getString(R.string.network_exception));
            }
        });
    }

    private void showToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

}
