/*
 * Shows a paged, pull-to-load list of articles for one handle type. newInstance stores method,
 * handleId and type as arguments. beforeView copies them into the inherited fields that
 * getRemoteData uses and creates the adapter. Each reply is parsed into Articles and appended, and
 * hasnext decides whether further pages are offered. A tap opens the detail or attachment screen.
 */
package com.lt.pms.yl.module.article;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.util.VolleyHttpCallback;
import com.lt.pms.yl.R;
import com.lt.pms.yl.model.Article;
import com.lt.pms.yl.module.common.ListAdapter;
import com.lt.pms.yl.module.common.PullListFragment;

import java.util.List;

import org.json.JSONObject;

public class ArticleListFragment extends PullListFragment {
  public static Fragment newInstance(String method, String handleId, String type) {
    ArticleListFragment fragment = new ArticleListFragment();
    Bundle bundle = new Bundle();
    bundle.putString("method", method);
    bundle.putString("handleId", handleId);
    bundle.putString("type", type);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public void initView(View rootView) {
    super.initView(rootView);
    contentLV.setAdapter(adapter);
    contentLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view,
          int position, long id) {
        // The click position is reduced by one before indexing the adapter, so the row at position
        // 1 maps to adapter item 0.
        Article article = (Article) adapter.getItem(position - 1);

        // An empty or null attach value opens ArticleDetailActivity; any attachment opens
        // ArticleAttachActivity.
        Intent intent = new Intent(getActivity(),
            TextUtils.isEmpty(article.getAttach()) ? ArticleDetailActivity.class : ArticleAttachActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", article);
        intent.putExtras(bundle);
        startActivity(intent);

        // Only unread items with manage 0 are turned to read locally. Items with other manage
        // values keep the pending title colour until the list is reloaded.
        if (article.getStatus() == 0 && article.getManage() == 0) {
          // manage(readonly)=0，且，status=0。
          // 在列表内置灰
          article.setStatus(1);
          adapter.notifyDataSetChanged();
        }
      }
    });
  }

  @Override public void beforeView() {
    Bundle bundle = getArguments();
    methodKeyword = bundle.getString("method");
    dataType = bundle.getString("type");
    handleId = bundle.getString("handleId");
    adapter = new ListAdapter<Article>(R.layout.base_list_item, viewCallback);
  }

  private ListAdapter.ViewCallback viewCallback = new ListAdapter.ViewCallback<Article>() {
    @Override
    public void initView(View rootView, Article object) {
      Resources mRes = rootView.getResources();
      TextView titleTV = (TextView) rootView.findViewById(R.id.item_title_tv);
      TextView nameTV = (TextView) rootView.findViewById(R.id.item_name_tv);
      TextView timeTV = (TextView) rootView.findViewById(R.id.item_time_tv);
      titleTV.setText(object.getTitle());
      nameTV.setText(object.getCreator());
      // Only the text before the first space of the time value is shown.
      timeTV.setText(object.getTime().split(" ")[0]);

      if (object.getStatus() == 1) {
        titleTV.setTextColor(mRes.getColor(R.color.list_color_title_readed));
      } else {
        titleTV.setTextColor(mRes.getColor(R.color.pendingTitle));
      }
    }
  };

  private VolleyHttpCallback httpCallback = new VolleyHttpCallback() {
    @Override public void onSuccess(JSONObject response) {
      super.onSuccess(response);
      // Only the exact string "1" counts as having a next page; a missing field or any other value
      // marks the last page.
      boolean isNext = response.optString("hasnext").equals("1");
      if (isNext) {
        contentLVNextPage();
      } else {
        contentLVLastPage();
      }

      List<Article> list = Article.parse(response);
      // Each page is appended to the existing contents; this callback never clears the list.
      adapter.contentList.addAll(list);
      adapter.notifyDataSetChanged();
      contentLVComplete();
    }

    @Override public void onFailure() {
      super.onFailure();
      contentLVFailed();
    }

    // This overload only prints the stack trace; contentLVFailed is called from the no-argument
    // onFailure.
    @Override public void onFailure(Exception e) {
      super.onFailure(e);
      e.printStackTrace();
    }
  };


  @Override
  public void getData() {
    getRemoteData(httpCallback);
  }


}
