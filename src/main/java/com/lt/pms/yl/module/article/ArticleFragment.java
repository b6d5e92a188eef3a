/*
 * Hosts the received and sent article tabs. Each tab is a list of article categories with pending
 * counts. loadTabStrip adds the two tab labels first, then fetches the category lists with method
 * "getArticleType". In the callback it builds one ListFragment per direction, in the same
 * receive-then-send order as the labels. Tapping a category opens ArticleActivity, and onResume
 * re-fetches the counts into the same adapters.
 */
package com.lt.pms.yl.module.article;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lt.pms.yl.R;
import com.lt.pms.yl.bean.ArticleCategoryList;
import com.lt.pms.yl.bean.RemoteFragmentType;
import com.lt.pms.yl.module.common.ListAdapter;
import com.lt.pms.yl.module.common.ListFragment;
import com.lt.pms.yl.module.common.TabsFragment;
import com.lt.pms.yl.utils.VolleyHttpObjectCallback;

import java.util.List;

/**
 * 收发文fragment
 */
public class ArticleFragment extends TabsFragment implements ListAdapter.ViewCallback<RemoteFragmentType> {
  public static Fragment newInstance() {
    Fragment fragment = new ArticleFragment();
    Bundle bundle = new Bundle();
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override public void beforeView() {
    methodKeyword = "getArticleType";
    searchIVStatus = View.VISIBLE;
  }

  private ListAdapter<RemoteFragmentType> seAdapter;
  private ListAdapter<RemoteFragmentType> reAdapter;

  /**
   * Labels are added immediately, but fragments are added only in the callback. If the request
   * fails, onError does nothing and initTabsAndViewPager is never called.
   */
  @Override public void loadTabStrip() {
    types.add(new RemoteFragmentType("re", "收文"));
    types.add(new RemoteFragmentType("se", "发文"));
    getRemoteTypes(new VolleyHttpObjectCallback<ArticleCategoryList>(ArticleCategoryList.class) {
      @Override public void onObject(final ArticleCategoryList object) {
        reAdapter = buildFragments(object.receiveTypes, new ListFragment());
        seAdapter = buildFragments(object.sendTypes, new ListFragment());
        initTabsAndViewPager();
      }

      @Override public void onError() {

      }
    });
  }

  /**
   * Wraps a category list in an adapter, attaches it to the given fragment and appends the
   * fragment to mFragments. A tap sends the category's id and title as typeId and typeTitle. The
   * adapter is returned so refreshPending can update it in place.
   */
  private ListAdapter<RemoteFragmentType> buildFragments(final List<RemoteFragmentType> types, ListFragment fragment) {
    ListAdapter<RemoteFragmentType> adapter = new ListAdapter<RemoteFragmentType>(R.layout.item_menus_and_pending, this);
    adapter.contentList.addAll(types);
    fragment.setListAdapter(adapter);
    fragment.onItemClickListener = new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), ArticleActivity.class);
        intent.putExtra("typeId", adapter.getItem(position).getId());
        intent.putExtra("typeTitle", adapter.getItem(position).getTitle());
        startActivity(intent);
      }
    };
    mFragments.add(fragment);
    return adapter;
  }


  @Override public void initView(View rootView, RemoteFragmentType object) {
    TextView titleTV = (TextView) rootView.findViewById(R.id.titleTV);
    TextView pendingTV = (TextView) rootView.findViewById(R.id.pendingTV);

    titleTV.setText(object.getTitle());
    // A pending value of exactly "0" hides the badge; any other string is shown as is, for example
    // "3".
    if (!object.getPending().equals("0")) {
      pendingTV.setVisibility(View.VISIBLE);
      pendingTV.setText(object.getPending());
    } else {
      pendingTV.setVisibility(View.GONE);
    }
  }

  @Override public void onResume() {
    super.onResume();
    // Both adapters are null until the first load callback runs, so the first resume skips the
    // refresh.
    if (seAdapter != null && reAdapter != null) {
      refreshPending();
    }
  }

  /**
   * Re-requests the categories and replaces each adapter's contents in place, so tabs and
   * fragments are not rebuilt.
   */
  private void refreshPending() {
    getRemoteTypes(new VolleyHttpObjectCallback<ArticleCategoryList>(ArticleCategoryList.class) {
      @Override public void onObject(ArticleCategoryList object) {
        seAdapter.contentList.clear();
        seAdapter.contentList.addAll(object.sendTypes);
        seAdapter.notifyDataSetChanged();

        reAdapter.contentList.clear();
        reAdapter.contentList.addAll(object.receiveTypes);
        reAdapter.notifyDataSetChanged();
      }

      @Override public void onError() {

      }
    });
  }

}
