/*
 * Shows a tab strip whose tabs come from the server, with one sign-style list page per tab.
 * beforeView copies the fragment arguments into the TabsFragment fields and sets the request
 * method to "getHandleType". loadTabStrip then fetches the type list. For each returned type it
 * adds a tab label and a SignListFragment page whose list method is chosen by fragmentFlag. It
 * calls initTabsAndViewPager only after both lists are filled.
 */
package com.lt.pms.yl.module.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.lt.pms.yl.bean.HandleType;
import com.lt.pms.yl.bean.RemoteFragmentType;
import com.lt.pms.yl.module.sign.SignListFragment;
import com.lt.pms.yl.utils.VolleyHttpObjectCallback;

public class HandleTypeTabFragment extends TabsFragment {
    private String typeId = "";
    private String typeTitle = "";

    public static Fragment newInstance(String typeId, String typeTitle, int fragmentFlag) {
        Fragment fragment = new HandleTypeTabFragment();
        Bundle bundle = new Bundle();
        bundle.putString("typeId", typeId);
        bundle.putString("typeTitle", typeTitle);
        bundle.putString("fragmentTitle", typeTitle);
        bundle.putInt("fragmentFlag", fragmentFlag);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The id is stored only when it is non-empty. Otherwise beforeView reads null for "id", and
     * getRemoteTypes leaves the "type" parameter out of the request.
     */
    public static Fragment newInstance(String typeId, String typeTitle, int fragmentFlag, String id) {
        Fragment fragment = new HandleTypeTabFragment();
        Bundle bundle = new Bundle();
        bundle.putString("typeId", typeId);
        bundle.putString("typeTitle", typeTitle);
        bundle.putString("fragmentTitle", typeTitle);
        bundle.putInt("fragmentFlag", fragmentFlag);
        if (!TextUtils.isEmpty(id)) {
            bundle.putString("id", id);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void beforeView() {
        // This runs from TabsFragment.onCreate, before onCreateView calls loadTabStrip, which
        // sends methodKeyword as the request's "method".
        methodKeyword = "getHandleType";
        // A visible search icon also gets this fragment as its click listener in
        // TabsFragment.initView.
        searchIVStatus = View.VISIBLE;
        Bundle bundle = getArguments();
        typeId = bundle.getString("typeId");
        typeTitle = bundle.getString("typeTitle");
        fragmentFlag = bundle.getInt("fragmentFlag");
        id = bundle.getString("id");
        // A non-null fragmentTitle makes initView use it instead of the activity's "fragmentTitle"
        // extra.
        fragmentTitle = typeTitle;
    }

    @Override
    public void loadTabStrip() {
        getRemoteTypes(new VolleyHttpObjectCallback<HandleType.RemoteList>(HandleType.RemoteList.class) {
            @Override
            public void onObject(HandleType.RemoteList object) {
                // Each result adds one entry to types and one to mFragments, so tab i always
                // labels page i.
                for (HandleType type : object.result) {
                    types.add(new RemoteFragmentType(type.id, type.title));
                    // A fragmentFlag that matches no case, such as MEETING_FLAG or 0, leaves
                    // method as "", and the page is still created with it.
                    String method = "";
                    switch (fragmentFlag) {
                        case TabFrameActivity.MEETING_TIAN_FLAG:
                            method = "getMeetingListForType";
                            break;
                        case TabFrameActivity.SIGN_FLAG:
                            method = "getSignListForType";
                            break;
                        case TabFrameActivity.LEAVE_FLAG:
                            method = "leaveList";
                            break;
                        case TabFrameActivity.SEAL_FLAG:
                            method = "getRequisitionSealList";
                            break;
                    }
                    mFragments.add(SignListFragment.newFragment(method, typeId, type.title, type.id, id));
                }
                // This is called once, after the loop, so the pager adapter receives the complete
                // lists.
                initTabsAndViewPager();
            }

            // On failure nothing happens, so the loading tip stays visible and no tabs appear.
            @Override
            public void onError() {
            }
        });
    }
}
