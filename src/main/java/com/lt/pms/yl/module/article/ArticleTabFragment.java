/*
 * Shows one tab per handle type within a chosen article category. beforeView reads typeId and
 * typeTitle from the arguments, uses the title as the fragment title and sets the method to
 * "getArticleHandleType". loadTabStrip then adds, for each returned handle type, a tab and an
 * ArticleListFragment that calls "getArticleList" with that handle id and the category id. If the
 * request fails, no tabs are built.
 */
package com.lt.pms.yl.module.article;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lt.pms.yl.bean.HandleType;
import com.lt.pms.yl.bean.RemoteFragmentType;
import com.lt.pms.yl.module.common.TabsFragment;
import com.lt.pms.yl.utils.VolleyHttpObjectCallback;

public class ArticleTabFragment extends TabsFragment {

  public static Fragment newInstance(String typeId, String typeTitle) {
    Fragment fragment = new ArticleTabFragment();
    Bundle bundle = new Bundle();
    bundle.putString("typeId", typeId);
    bundle.putString("typeTitle", typeTitle);
    fragment.setArguments(bundle);
    return fragment;
  }

  private String typeTitle = "";
  private String typeId = "";

  @Override public void beforeView() {
    Bundle bundle = getArguments();
    methodKeyword = "getArticleHandleType";
    typeTitle = bundle.getString("typeTitle");
    fragmentTitle = typeTitle;
    typeId = bundle.getString("typeId");
  }

  @Override public void loadTabStrip() {
    getRemoteTypes(new VolleyHttpObjectCallback<HandleType.RemoteList>(HandleType.RemoteList.class) {
      @Override public void onObject(final HandleType.RemoteList object) {
        for (HandleType type : object.result) {
          types.add(new RemoteFragmentType(type.id, type.title));
          // The handle type id is passed as handleId and the category id as type;
          // ArticleListFragment stores them under those argument names.
          mFragments.add(ArticleListFragment.newInstance("getArticleList", type.id, typeId));
        }
        initTabsAndViewPager();
      }

      @Override public void onError() {

      }
    });
  }

}
