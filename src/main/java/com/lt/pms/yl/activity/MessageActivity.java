/*
 * Hosts a single MessageFragment (created with false) in message_container. It sets the
 * application's message-activity-finished flag to false on create and to true in finish, where it
 * also swaps the exit animation.
 */
package com.lt.pms.yl.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lt.pms.yl.MyApplication;
import com.lt.pms.yl.R;
import com.lt.pms.yl.fragment.MessageFragment;

public class MessageActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message);
        ((MyApplication) getApplication()).setMessageActivityFinished(false);
        getSupportFragmentManager().beginTransaction().replace(R.id.message_container,
                MessageFragment.newInstance(false)).commit();

    }

    @Override
    public void finish() {
        super.finish();
        ((MyApplication) getApplication()).setMessageActivityFinished(true);
        // Called right after super.finish(), so the activity_out animation replaces the default
        // exit transition.
        overridePendingTransition(R.anim.staystill, R.anim.activity_out);
    }
}
