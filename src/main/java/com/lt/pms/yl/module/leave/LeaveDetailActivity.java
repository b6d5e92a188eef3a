/*
 * Shows one leave request as an HTML page and lets the user act on it. onCreate reads the leave id
 * and title from the launching intent, builds the title bar and shows the action button, then
 * sends a "leaveDetail" request. A successful response's "html" field is loaded into the page; a
 * failure shows the error state. Tapping the action button opens a dialog, built once and reused,
 * with two buttons tagged "return" and "approve". Tapping either sends its tag as the action of a
 * "leaveHandle" request, and success closes the dialog and the activity.
 */
package com.lt.pms.yl.module.leave;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.util.VolleyHttpCallback;
import com.lt.pms.yl.MyApplication;
import com.lt.pms.yl.R;
import com.lt.pms.yl.activity.BaseAttachActivity;

import java.util.HashMap;

import org.json.JSONObject;

public class LeaveDetailActivity extends BaseAttachActivity implements View.OnClickListener {
    private String id = "";
    private String title = "";
    private Dialog mSignDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.leave_detail_activity);
        // The id has to be read before getData runs, because getData sends it as the request's
        // "id" and also passes it to get.
        id = getIntent().getStringExtra("leaveId");
        title = getIntent().getStringExtra("leaveTitle");
        initView();
        initWebView();
        getData();
    }

    private void initView() {
        init();
        initTitleLayout(title);

        // click_tv is made visible and routed to this activity's onClick, where its id selects the
        // branch that opens the dialog.
        TextView clickTV = $(R.id.click_tv);
        clickTV.setVisibility(View.VISIBLE);
        clickTV.setOnClickListener(this);

        LinearLayout linearLayout = $(R.id.comment_layout);
        linearLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Runs from getData's success callback. optString returns "" when "html" is absent, so a
     * missing field loads an empty page rather than throwing. Any exception from loading or
     * showing the content switches the screen to the error state.
     */
    private void initData(JSONObject response) {
        String content = response.optString("html");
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
        params.put("method", "leaveDetail");
        params.put("username", getUsername());
        params.put("password", getPassword());
        params.put("id", id);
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

    private void showMyDialog() {
        // The dialog is built only on the first call and kept in mSignDialog, so later taps reuse
        // the same view, tags and listeners.
        if (mSignDialog == null) {

            View dialogView = getLayoutInflater().inflate(R.layout.sign_dialogcomment_layout, null);
            mSignDialog = new Dialog(this, R.style.custom_dialog);
            mSignDialog.setContentView(dialogView);
            mSignDialog.setCanceledOnTouchOutside(true);
            Window dialogWindow = mSignDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.CENTER);
            // lp is the window's own attribute object, so setting lp.gravity to BOTTOM here
            // replaces the CENTER that setGravity just set. The dialog ends up at the bottom of
            // the screen, with a width equal to the screen width read from the application object.
            lp.width = ((MyApplication) getApplication()).getScreenWidth();
            lp.gravity = Gravity.BOTTOM;
            mSignDialog.onWindowAttributesChanged(lp);
            dialogWindow.setAttributes(lp);

            // Only two controls of the shared dialog layout are used here; the opinion area and
            // the two other buttons are hidden.
            LinearLayout opinionLLayout = (LinearLayout) dialogView.findViewById(R.id.opinionLLayout);
            opinionLLayout.setVisibility(View.GONE);


            TextView backTV = (TextView) dialogView.findViewById(R.id.stepback_tv);
            backTV.setOnClickListener(this);
            // The tags are the action values. onClick's default branch sends v.getTag() as the
            // "action" parameter, so the back button sends "return" and the approve button sends
            // "approve".
            backTV.setTag("return");
            TextView approveTV = (TextView) dialogView.findViewById(R.id.saveandpost_tv);
            approveTV.setOnClickListener(this);
            approveTV.setTag("approve");

            View hiddenView = dialogView.findViewById(R.id.personmodify_tv);
            hiddenView.setVisibility(View.GONE);
            hiddenView = dialogView.findViewById(R.id.signfinish_tv);
            hiddenView.setVisibility(View.GONE);

        }
        mSignDialog.show();
    }

    /**
     * Sends the chosen action for this leave id. On success it shows a short toast, dismisses the
     * dialog and finishes the activity. On failure it only shows the error state, and the activity
     * stays open.
     */
    public void handleLeave(String action) {
        //发送处理
        HashMap<String, String> params = new HashMap<>();
        params.put("method", "leaveHandle");
        params.put("username", getUsername());
        params.put("password", getPassword());
        params.put("id", id);
        params.put("action", action);
        get(this, params, id, false, new VolleyHttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                Log.d("alex handle", response.toString());
                Toast.makeText(getApplicationContext(), "处理完成", Toast.LENGTH_SHORT).show();
                mSignDialog.dismiss();
                finish();
            }

            @Override
            public void onFailure() {
                showError();
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Every view other than click_tv that reaches this listener is treated as a dialog button,
        // so each view registered here apart from click_tv must carry a non-null tag.
        switch (v.getId()) {
            case R.id.click_tv:
                showMyDialog();
                break;

            default:
                // the dialog buttons carry the action name as their tag
                handleLeave(v.getTag().toString());
                break;

        }

    }
}
