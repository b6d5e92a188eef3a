/*
 * Supplies shared behaviour for the app's screens: a title bar with a back button and optional
 * add, more and search buttons, a RetryView whose retry action re-runs getData, slide animations
 * on every start and finish, and request helpers that prefix the server address kept by
 * MyApplication. mFrom is set in onCreate from the launching intent and decides whether leaving
 * the screen also starts MainActivity, either from the default back button or from onDestroy. init
 * and the title-bar methods look up views by id, so they work only after the subclass has set a
 * layout containing those ids.
 */
package com.lt.pms.yl.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.util.VolleyHttpCallback;
import com.lt.pms.yl.MyApplication;
import com.lt.pms.yl.R;
import com.lt.pms.yl.storage.SpStorage;
import com.lt.pms.yl.ui.retryview.RetryView;
import com.lt.pms.yl.utils.HttpUtil;
import com.lt.pms.yl.utils.VolleyHttpObjectCallback;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 基类Activity
 */
public abstract class BaseActivity extends FragmentActivity {

    /**
     * The five permission names that checkPermission examines, written as the literal strings
     * behind Android's Manifest.permission constants.
     */
    private static final String CALENDAR_PERMISSION = "android.permission.READ_CALENDAR";
    private static final String CAMERA_PERMISSION = "android.permission.CAMERA";
    private static final String LOCATION_PERMISSION = "android.permission.ACCESS_FINE_LOCATION";
    private static final String MICROPHONE_PERMISSION = "android.permission.RECORD_AUDIO";
    private static final String STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";
    /**
     * Request code given to requestPermissions, so a subclass's onRequestPermissionsResult can
     * tell replies to checkPermission apart from others.
     */
    public static final int REQUESTPERMISSIONCODE = 1000;
    /**
     * Holds "push" when the intent's "from" extra was exactly "push", and null otherwise; a
     * non-empty value means leaving this screen should land on MainActivity.
     */
    private String mFrom;
    /**
     * Created on first use by getUsername or getPassword and then reused by both.
     */
    private SpStorage mSp;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a push sets "push"; the image picker passes its caller's class name in "from".
        mFrom = "push".equals(getIntent().getStringExtra("from")) ? "push" : null;

    }


    /**
     * 填充数据
     */
    protected void getData() {
    }

    /**
     * 检测手机权限
     */
    public void checkPermission() {
        // 检测所有的权限
        String[] allPermissions = new String[]{
                CALENDAR_PERMISSION,
                CAMERA_PERMISSION,
                MICROPHONE_PERMISSION,
                LOCATION_PERMISSION,
                STORAGE_PERMISSION
        };
        // Sized for the worst case; permissionNum counts how many leading slots are filled, e.g.
        // with only camera and storage missing it ends at 2, with those two in slots 0 and 1.
        String[] requestPermission = new String[allPermissions.length];
        int permissionNum = 0;
        // 开始检测版本号
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            for (int i = 0; i < allPermissions.length; i++) {
                int status = this.checkSelfPermission(allPermissions[i]);
                if (status != PackageManager.PERMISSION_GRANTED) {
                    requestPermission[permissionNum] = allPermissions[i];
                    permissionNum++;
                }
            }
            // The answer arrives later, asynchronously, in onRequestPermissionsResult with
            // REQUESTPERMISSIONCODE; this method itself returns nothing about the outcome.
            requestPermissions(requestPermission, REQUESTPERMISSIONCODE);
        }
    }

    /**
     * Stays null when the layout has no view with id retryview; every show* method checks for that
     * and then does nothing.
     */
    private RetryView mRetryView;

    /**
     * Must run after setContentView, because it finds the RetryView in the current layout.
     */
    public void init() {
        mRetryView = (RetryView) findViewById(R.id.retryview);
        if (mRetryView != null)
            mRetryView.setOnRetryListener(new RetryView.OnRetryListener() {

                @Override
                public void onRetry() {
                    getData();
                }
            });
    }

    /**
     * 设置title
     *
     * @param title
     */
    public void initTitleLayout(String title) {
        // The layout must contain base_back_btn and base_title_tv, as both are used without a null
        // check.
        ImageView backBtn = (ImageView) findViewById(R.id.base_back_btn);
        TextView titleTv = (TextView) findViewById(R.id.base_title_tv);
        titleTv.setText(title);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When the screen was opened from a push, back first starts MainActivity with no
                // transition and then finishes; otherwise it only finishes.
                if (!TextUtils.isEmpty(mFrom)) {
                    startActivity(new Intent(BaseActivity.this, MainActivity.class));
                    overridePendingTransition(0, 0);
                    // Started here already, so onDestroy does not start it again.
                    mFrom = null;
                }
                // This is the overridden finish below, so the slide-out animation plays here too.
                finish();
            }
        });
    }

    /**
     * 重写父类的setTitleLayout
     *
     * @param title
     * @param l
     */
    public void initTitleLayout(String title, View.OnClickListener l) {
        // The caller's listener replaces the default back behaviour entirely, so for a push-opened
        // screen the return to MainActivity then happens only through onDestroy.
        ImageView backBtn = (ImageView) findViewById(R.id.base_back_btn);
        TextView titleTv = (TextView) findViewById(R.id.base_title_tv);
        titleTv.setText(title);
        backBtn.setOnClickListener(l);
    }

    /**
     * Same as the two-argument form, then sets the title colour; txtColor is a colour value, not a
     * resource id.
     */
    public void initTitleLayout(String title, View.OnClickListener l, int txtColor) {
        ImageView backBtn = (ImageView) findViewById(R.id.base_back_btn);
        TextView titleTv = (TextView) findViewById(R.id.base_title_tv);
        titleTv.setText(title);
        backBtn.setOnClickListener(l);
        titleTv.setTextColor(txtColor);
    }

    /**
     * 给title设置一个添加的标志
     *
     * @param listener
     */
    public void setAddClickListener(View.OnClickListener listener) {
        // Wires the listener and forces the button visible, so calling this is what reveals it;
        // the more and search methods below follow the same pattern.
        ImageView addBtn = (ImageView) findViewById(R.id.base_add_btn);
        addBtn.setOnClickListener(listener);
        addBtn.setVisibility(View.VISIBLE);
    }

    /**
     * title更多功能
     *
     * @param listener
     */
    public void setMoreClickListener(View.OnClickListener listener) {
        ImageView moreBtn = (ImageView) findViewById(R.id.base_more_btn);
        moreBtn.setOnClickListener(listener);
        moreBtn.setVisibility(View.VISIBLE);
    }

    /**
     * title搜索功能
     *
     * @param listener
     */
    public void setSearchClickListener(View.OnClickListener listener) {
        ImageView searchIV = (ImageView) findViewById(R.id.base_search_btn);
        searchIV.setOnClickListener(listener);
        searchIV.setVisibility(View.VISIBLE);
    }

    /**
     * 出错时显示rootView
     */
    public void showError() {
        if (mRetryView != null) {
            mRetryView.showError();
        }

    }



    /**
     * 正常显示界面
     */
    public void showContent() {
        if (mRetryView != null) {
            mRetryView.showContent();
        }
    }

    /**
     * 显示无数据界面
     */
    public void showNoData() {
        if (mRetryView != null) {
            mRetryView.showNoData();
        }
    }

    public void showLoading() {
        if (mRetryView != null) {
            mRetryView.showLoading();
        }
    }

    /**
     * Empty; unlike showNoData, it never touches the RetryView.
     */
    public void showNoData1() {
    }

    /**
     * Every start made through this class plays activity_in while the current screen stays still;
     * the MainActivity starts here follow it with overridePendingTransition(0, 0), which replaces
     * that animation.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.activity_in, R.anim.staystill);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Same entry animation for starts that expect a result.
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.activity_in, R.anim.staystill);
    }

    @Override
    protected void onDestroy() {

        // Not when the screen is only rebuilt, as on a rotation.
        if (!TextUtils.isEmpty(mFrom) && !isChangingConfigurations()) {
            // This also runs when the user leaves by system back, so a push-opened screen lands on
            // MainActivity unless the title back button has already cleared mFrom.
            startActivity(new Intent(BaseActivity.this, MainActivity.class));
            overridePendingTransition(0, 0);
        }

        super.onDestroy();
    }

    @Override
    public void finish() {
        // Applies the exit animation to every finish, including the one from the title back
        // button.
        super.finish();
        overridePendingTransition(R.anim.staystill, R.anim.activity_out);
    }

    /**
     * 显示Toast
     */
    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 获取用户名
     */
    public String getUsername() {
        // Creates the SpStorage on first call and caches it in mSp; getPassword shares the same
        // instance.
        if (mSp == null) {
            mSp = new SpStorage(this);
        }
        return mSp.getUsername();
    }

    /**
     * 获取密码
     */
    public String getPassword() {
        if (mSp == null) {
            mSp = new SpStorage(this);
        }
        return mSp.getPassword();
    }

    /**
     * 获取到的sp的对象
     *
     * @return
     */
    public SpStorage getSp() {
        // Unlike getUsername and getPassword, this returns a new SpStorage on each call rather
        // than the cached mSp.
        return new SpStorage(BaseActivity.this);
    }

    /**
     * GET请求
     *
     * @param context
     * @param params
     * @param tag
     * @param shouldCache
     * @param callback
     */
    public void get(final Context context, HashMap<String, String> params, String tag, boolean shouldCache, final VolleyHttpCallback callback) {
        // The base address is read from MyApplication on each call, so a change there applies to
        // the next request.
        String address = ((MyApplication) getApplication()).getCurrentAddress();
        HttpUtil.get(context, address, params, tag, shouldCache, new VolleyHttpCallback() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // A response whose error_code is "10000" becomes a broadcast with action
                // com.lt.pms.yulin.PASSWORD_MODIFY, and the caller's callback then gets neither
                // onSuccess nor onFailure; optString gives "" for a missing key, so such responses
                // pass through.
                if (jsonObject.optString("error_code").equals("10000")) {
                    Intent intent = new Intent();
                    intent.setAction("com.lt.pms.yulin.PASSWORD_MODIFY");
                    context.sendBroadcast(intent);
                } else {
                    callback.onSuccess(jsonObject);
                }
            }

            @Override
            public void onFailure(Exception error) {
                // Failures reach the caller unchanged, with or without an exception.
                callback.onFailure(error);
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        });
    }

    /**
     * GET请求
     *
     * @param context
     * @param params
     * @param tag
     * @param shouldCache
     * @param callback
     */
    public void get(final Context context, HashMap<String, String> params, String tag, boolean shouldCache, final VolleyHttpObjectCallback callback) {
        // Same flow as the other get; only the callback type handed to the caller differs.
        String address = ((MyApplication) getApplication()).getCurrentAddress();
        HttpUtil.get(context, address, params, tag, shouldCache, new VolleyHttpCallback() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (jsonObject.optString("error_code").equals("10000")) {
                    Intent intent = new Intent();
                    intent.setAction("com.lt.pms.yulin.PASSWORD_MODIFY");
                    context.sendBroadcast(intent);
                } else {
                    callback.onSuccess(jsonObject);
                }
            }

            @Override
            public void onFailure(Exception error) {
                callback.onFailure(error);
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        });
    }

    /**
     * POST请求
     *
     * @param context
     * @param params
     * @param tag
     * @param shouldCache
     * @param callback
     */
    public void post(final Context context, HashMap<String, String> params, String tag, boolean shouldCache, final VolleyHttpCallback callback) {
        String address = ((MyApplication) getApplication()).getCurrentAddress();
        // Same error_code check and broadcast as get; only the HTTP method differs.
        HttpUtil.post(context, address, params, tag, shouldCache, new VolleyHttpCallback() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (jsonObject.optString("error_code").equals("10000")) {
                    Intent intent = new Intent();
                    intent.setAction("com.lt.pms.yulin.PASSWORD_MODIFY");
                    context.sendBroadcast(intent);
                } else {
                    callback.onSuccess(jsonObject);
                }
            }

            @Override
            public void onFailure(Exception error) {
                callback.onFailure(error);
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        });
    }

    /***
     * 获取返回的状态码
     *
     * @param jsonObject
     * @return status的整数值，为空时返回0
     */
    public int getStatus(JSONObject jsonObject) {
        // A missing or empty status returns 0, and "1" or the number 1 returns 1; a non-numeric
        // value such as "ok" makes Integer.parseInt throw NumberFormatException.
        String status = jsonObject.optString("status");
        if (TextUtils.isEmpty(status)) {
            return 0;
        }
        return Integer.parseInt(status);
    }

    /**
     * 获取链接
     *
     * @return
     */
    public String getCurrentAddress() {
        return ((MyApplication) getApplication()).getCurrentAddress();
    }

    /**
     * The view type is inferred from the assignment, e.g. TextView tv = $(id); a wrong type fails
     * with ClassCastException at the caller's assignment, not inside this method.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T $(int id) {

        return (T) super.findViewById(id);

    }
}
