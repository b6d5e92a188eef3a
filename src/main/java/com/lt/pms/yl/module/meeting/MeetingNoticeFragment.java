/*
 * Builds a tabbed screen of meeting notices. beforeView reads the type id and title from the
 * arguments and sets "getMettingNoticeType" as the method used to fetch the tab types. On success,
 * each returned type adds a tab and a list fragment, chosen by the type's id, and then the tabs
 * and pager are built. An error builds nothing.
 */
package com.lt.pms.yl.module.meeting;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lt.pms.yl.bean.HandleType;
import com.lt.pms.yl.bean.RemoteFragmentType;
import com.lt.pms.yl.module.common.TabsFragment;
import com.lt.pms.yl.module.sign.SignListFragment;
import com.lt.pms.yl.utils.VolleyHttpObjectCallback;

public class MeetingNoticeFragment extends TabsFragment {
    private String typeId = "";
    private String typeTitle = "";

    public static Fragment newInstance(String typeId, String typeTitle) {
        MeetingNoticeFragment fragment = new MeetingNoticeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("typeId", typeId);
        bundle.putString("typeTitle", typeTitle);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void beforeView() {
        Bundle bundle = getArguments();
        typeId = bundle.getString("typeId");
        typeTitle = bundle.getString("typeTitle");
        fragmentTitle = typeTitle;
        methodKeyword = "getMettingNoticeType";
    }

    @Override
    public void loadTabStrip() {
        getRemoteTypes(new VolleyHttpObjectCallback<HandleType.RemoteList>(HandleType.RemoteList.class) {
            @Override
            public void onObject(HandleType.RemoteList object) {
                for (HandleType type : object.result) {
                    types.add(new RemoteFragmentType(type.id, type.title));
                    // Only the type whose id is exactly "2" gets a sign list; every other type
                    // gets a MeetingListFragment. Both kinds receive this screen's typeId and
                    // title and the tab's id as the handle id.
                    if (type.id.equals("2")) {
                        mFragments.add(SignListFragment.newFragment("getMeetingListForType", typeId, typeTitle, type.id));
                    } else {
                        mFragments.add(MeetingListFragment.newInstance(typeId, typeTitle, type.id));
                    }
                }
                // Runs after the loop, so every tab and its fragment are in place before the strip
                // and pager are built.
                initTabsAndViewPager();
            }

            @Override
            public void onError() {

            }
        });
    }
}
