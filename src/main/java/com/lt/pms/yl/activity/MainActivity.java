/*
 * Runs the home screen that hosts four tab fragments and handles forced logout. When a
 * PASSWORD_MODIFY broadcast arrives, or when the activity is started with the extra type
 * "password", it shows a blocking dialog. Confirming the dialog clears the JPush alias through
 * clearAlias, which retries through mHandler when the response code is 6002. On success it stops
 * push, wipes SpStorage and opens LoginActivity. onCreate also registers the alias stored in
 * SpStorage until a post succeeds, and on API 23+ asks for storage, camera and phone-state
 * permissions.
 */
package com.lt.pms.yl.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.lt.pms.yl.MyApplication;
import com.lt.pms.yl.R;
import com.lt.pms.yl.adapter.FragmentTabAdapter;
import com.lt.pms.yl.fragment.HomeFragment;
import com.lt.pms.yl.fragment.MessageFragment;
import com.lt.pms.yl.fragment.ProjectFragment;
import com.lt.pms.yl.fragment.SettingFragment;
import com.lt.pms.yl.model.DialogParams;
import com.lt.pms.yl.storage.SpStorage;
import com.lt.pms.yl.utils.DialogUtil;
import com.lt.pms.yl.utils.Loading;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MainActivity extends FragmentActivity {

    public static final String MESSAGE_RECEIVED_ACTION = "com.lt.pms.yulin.MESSAGE_RECEIVED_ACTION";
    /**
     * Broadcast action that PasswordReceiver listens for; receiving it starts the forced-logout
     * flow.
     */
    public static final String PASSWORD_MODIFY = "com.lt.pms.yulin.PASSWORD_MODIFY";
    private List<Fragment> mFragments;
    private RadioGroup mRadioGroup;
    private PasswordReceiver mReceiver;
    private SpStorage mSp;
    /**
     * Set once exit() runs, so later PASSWORD_MODIFY broadcasts are ignored and no second dialog
     * is stacked.
     */
    private boolean isExiting;
    /**
     * Counts retried clearAlias calls made by mHandler, which caps how many times the 6002 branch
     * reschedules.
     */
    private int postNum;
    /**
     * Each delayed message retries clearAlias and only then increments postNum. The alias carried
     * in the message is not read.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            clearAlias();
            postNum++;
        }
    };
    /**
     * True between onStop and the next onResume; PasswordReceiver uses it to choose between
     * showing the dialog now and relaunching this activity.
     */
    private boolean isMainActivityStop;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // The extra "password" is set by PasswordReceiver when it relaunches this screen from the
        // background, so the logout dialog appears as soon as the screen is created.
        String type = getIntent().getStringExtra("type");
        if ("password".equals(type)) {
            exit();
        }
        MyApplication app = ((MyApplication) MainActivity.this.getApplication());
        app.setMainActivityFinished(false);
        mSp = new SpStorage(this);
        // The list order is the tab order handed to FragmentTabAdapter, so it must be filled
        // before initView runs.
        mFragments = new ArrayList<Fragment>();
        mFragments.add(new HomeFragment());
        mFragments.add(ProjectFragment.newInstance(true));
        mFragments.add(MessageFragment.newInstance(true));
        mFragments.add(new SettingFragment());
        initView();
        initReceiver();
        // postAlias sets the post status only on response code 0, so a failed or non-zero attempt
        // is repeated on the next onCreate.
        if (!mSp.getPostStatus()) {
            postAlias(mSp.getAlias());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<String>();
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.CAMERA);
            permissions.add(Manifest.permission.READ_PHONE_STATE);
            // The whole list is requested, including permissions that are already granted.
            for (String per : permissions) {
                if (ContextCompat.checkSelfPermission(this, per) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(permissions.toArray(new String[0]), 200);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 200) {
            // Only grantResults[0] is checked, which is WRITE_EXTERNAL_STORAGE because it is first
            // in the requested array. initPath runs when that one is granted, whatever happens to
            // the rest.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ((MyApplication) getApplication()).initPath();
            }
        }
    }

    /**
     * Shows a dialog with only an OK button and no cancel by back. OK starts the alias-clearing
     * logout.
     */
    private void exit() {
        isExiting = true;
        DialogParams dp = new DialogParams();
        dp.ok = "确定";
        dp.content = "登录过期，需要重新登录！";
        dp.backCancel = false;
        dp.okCancle = false;
        DialogUtil.showAlertDialog(MainActivity.this, dp, new DialogUtil.DialogCallback() {
            @Override
            public void okBack() {
                Loading.showLoading(MainActivity.this, "正在退出登录...", false);
                clearAlias();
            }

            @Override
            public void cancleBack() {

            }
        });

    }

    /**
     * Clears the push alias by setting it to "". Response 0 completes the logout. Response 6002
     * retries after 3000 ms until postNum reaches 2. Any other code shows a failure toast and
     * leaves the user signed in.
     */
    private void clearAlias() {
        JPushInterface.setAlias(this, "", new TagAliasCallback() {
            @Override
            public void gotResult(int responseCode, String alias, Set<String> tags) {
                switch (responseCode) {
                    case 0:
                        Loading.dismiss();
                        JPushInterface.stopPush(MainActivity.this);
                        SpStorage sp = new SpStorage(MainActivity.this);
                        sp.clear();
                        Intent i = new Intent(MainActivity.this, LoginActivity.class);
                        // finish() comes before startActivity so that this screen leaves the back
                        // stack and the login screen becomes the only way back in.
                        finish();
                        startActivity(i);
                        break;
                    case 6002:
                        // Trace: the first call fails with postNum 0, so a retry is scheduled and
                        // the handler bumps postNum to 1. The next failure schedules another
                        // retry, leaving postNum at 2. A third failure then hits this branch, so
                        // at most three attempts are made.
                        if (postNum == 2) {
                            Loading.dismiss();
                            Toast.makeText(MainActivity.this, getString(R.string.pms_logout_network_error),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(1, alias), 3000);
                        }
                        break;
                    default:
                        Loading.dismiss();
                        Toast.makeText(MainActivity.this, "退出当前账号失败", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    private void initReceiver() {
        mReceiver = new PasswordReceiver();
        IntentFilter filter = new IntentFilter(PASSWORD_MODIFY);
        registerReceiver(mReceiver, filter);

    }

    /**
     * Receives PASSWORD_MODIFY. When the activity is visible it shows the dialog directly;
     * otherwise it restarts MainActivity carrying the "password" extra.
     */
    private class PasswordReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isExiting) {
                if (!isMainActivityStop) {
                    exit();
                } else {
                    Intent relaunch = new Intent(MainActivity.this, MainActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP removes any activities stacked above MainActivity,
                    // so the logout dialog is not hidden beneath them.
                    relaunch.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    relaunch.putExtra("type", "password");
                    startActivity(relaunch);
                }
            }
        }
    }

    private void initView() {
        mRadioGroup = (RadioGroup) findViewById(R.id.bar_radiogroup);
        mRadioGroup.check(R.id.bar_btn_home);
        // The adapter is created only for the wiring it does in its constructor between the radio
        // group and the fragments placed in main_container; the reference is not kept.
        new FragmentTabAdapter(this, mFragments, R.id.main_container, mRadioGroup);
    }

    private long exitTime = 0;

    @Override
    public void onBackPressed() {
        // Two back presses within 2000 ms are needed. For example, a press at time t shows the
        // toast and stores t; a press at t+1500 gives a gap of 1500, which is not over 2000, so
        // the activity finishes. exitTime starts at 0, so the first press always shows the toast.
        if (System.currentTimeMillis() - exitTime > 2000) {
            Toast.makeText(this, getString(R.string.exit_toast), Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            ((MyApplication) MainActivity.this.getApplication()).setMainActivityFinished(true);
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isMainActivityStop = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isMainActivityStop = true;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is registered in onCreate, so it is unregistered here to avoid leaking it
        // after the activity is gone.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }

    /**
     * Binds this device's push registration to the stored alias. Only response code 0 is handled:
     * it dismisses the loading view and saves the post status as true.
     */
    private void postAlias(String alias) {
        JPushInterface.setAlias(this, alias, new TagAliasCallback() {
            @Override
            public void gotResult(int responseCode, String alias, Set<String> tags) {
                switch (responseCode) {
                    case 0:
                        Loading.dismiss();
                        mSp.savePostStatus(true);
                        break;
                }
            }
        });
    }

}
