/*
 * Builds a tabbed screen of meeting articles. beforeView reads the type id and title from the
 * arguments and sets "getArticleHandleType" as the method used to fetch the tab types. When
 * loadTabStrip's request succeeds, each returned type adds one tab and one ArticleListFragment,
 * and then the tabs and pager are built.
 */
package com.lt.pms.yl.module.meeting;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lt.pms.yl.bean.HandleType;
import com.lt.pms.yl.bean.RemoteFragmentType;
import com.lt.pms.yl.module.article.ArticleListFragment;
import com.lt.pms.yl.module.common.TabsFragment;
import com.lt.pms.yl.utils.VolleyHttpObjectCallback;

public class MeetingArticleFragment extends TabsFragment {
    private String typeId = "";
    private String typeTitle = "";

    public static Fragment newInstance(String typeId, String typeTitle) {
        MeetingArticleFragment fragment = new MeetingArticleFragment();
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
        // The title given to newInstance becomes the screen title.
        fragmentTitle = typeTitle;
        methodKeyword = "getArticleHandleType";
    }

    @Override
    public void loadTabStrip() {
        getRemoteTypes(new VolleyHttpObjectCallback<HandleType.RemoteList>(HandleType.RemoteList.class) {
            @Override
            public void onObject(HandleType.RemoteList object) {
                // types and mFragments are filled in the same loop, so tab n always pairs with
                // fragment n. Each list fragment receives the "getMeetingListForType" method, its
                // tab's type id and this screen's typeId.
                for (HandleType type : object.result) {
                    types.add(new RemoteFragmentType(type.id, type.title));
                    mFragments.add(ArticleListFragment.newInstance("getMeetingListForType", type.id, typeId));
                }
                initTabsAndViewPager();
            }

            // An error leaves the tab strip unbuilt, because nothing is done here.
            @Override
            public void onError() {

            }
        });
    }
}
