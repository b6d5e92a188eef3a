/*
 * Single-frame activity that takes its title from the "typeTitle" extra. It places a
 * MeetingListFragment, built from the "typeId" and "typeTitle" extras, into contentFrame only when
 * "fragmentFlag" equals TabFrameActivity.MEETING_FLAG.
 */
package com.lt.pms.yl.module.common;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.lt.pms.yl.R;
import com.lt.pms.yl.activity.BaseActivity;
import com.lt.pms.yl.module.meeting.MeetingListFragment;

public class ListFragmentActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_frame_activity);
        //set title
        initTitleLayout(getIntent().getStringExtra("typeTitle"));
        //set content fragment
        contentMain(getIntent().getIntExtra("fragmentFlag", 0));
    }

    private void contentMain(int fragmentFlag) {

        // Any other flag, including the default 0 when the extra is absent, leaves the content
        // frame empty.
        switch (fragmentFlag) {

            case TabFrameActivity.MEETING_FLAG:
                startFragment(MeetingListFragment.newInstance(getIntent().getStringExtra("typeId"),getIntent().getStringExtra("typeTitle"),"0"));
                break;
            default:
                break;
        }
    }

    private void startFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes whatever fragment is already in contentFrame, so only one list is ever
        // shown there.
        transaction.replace(R.id.contentFrame, fragment).commit();
    }


}
