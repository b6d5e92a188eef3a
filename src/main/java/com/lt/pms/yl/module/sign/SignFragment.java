/*
 * Hosts the sign category tabs. beforeView names the server method, and loadTabStrip fetches the
 * category list, appends each entry to the inherited types list, and then builds the tabs and
 * pager once all entries are in.
 */
package com.lt.pms.yl.module.sign;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lt.pms.yl.bean.RemoteFragmentType;
import com.lt.pms.yl.module.common.TabsFragment;
import com.lt.pms.yl.utils.VolleyHttpObjectCallback;

public class SignFragment extends TabsFragment{
    /**
     * Passes an empty arguments bundle; the fragment needs no launch data.
     */
    public static Fragment newInstance() {
        Fragment fragment = new SignFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public void beforeView() {
        methodKeyword ="getSignTypeList";
    }

    @Override
    public void loadTabStrip() {
        getRemoteTypes(new VolleyHttpObjectCallback<RemoteFragmentType.TypeList>(RemoteFragmentType.TypeList.class) {
            @Override
            public void onObject(RemoteFragmentType.TypeList object) {
                for (RemoteFragmentType type : object.result) {
                    types.add(type);
                }
                // Runs only after every type has been added. onError does nothing, so a failed
                // request builds no tabs.
                initTabsAndViewPager();
            }

            @Override
            public void onError() {

            }
        });
    }
}
