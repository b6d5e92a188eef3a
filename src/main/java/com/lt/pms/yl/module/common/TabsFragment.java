/*
 * Base class for screens with a tab strip over a ViewPager whose tabs are loaded from the server.
 * onCreate calls beforeView, where a subclass sets methodKeyword, fragmentFlag, id, the title and
 * the search visibility. onCreateView then wires the header, creates SpStorage and calls
 * loadTabStrip. The subclass fills types and mFragments in step and calls initTabsAndViewPager.
 * The back button finishes with result 100, and the search icon opens TypeSearchActivity.
 */
package com.lt.pms.yl.module.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lt.pms.yl.MyApplication;
import com.lt.pms.yl.R;
import com.lt.pms.yl.bean.RemoteFragmentType;
import com.lt.pms.yl.storage.SpStorage;
import com.lt.pms.yl.ui.PagerSlidingTabStrip;
import com.lt.pms.yl.utils.HttpUtil;
import com.lt.pms.yl.utils.VolleyHttpObjectCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class TabsFragment extends Fragment implements View.OnClickListener {
    public PagerSlidingTabStrip mTabStrip;
    public ViewPager mViewPager;
    public String methodKeyword = "";
    /**
     * This must match types in length and order, because the pager adapter receives both lists.
     */
    public List<Fragment> mFragments = new ArrayList<>();
    public SpStorage spStorage;
    public String fragmentTitle;
    public List<RemoteFragmentType> types = new ArrayList<>();
    public String id; //tab fragment可能需要传递id参数
    public TextView loadingTipsTV;
    /**
     * This must be set in beforeView, because initView reads it to set the icon's visibility and
     * listener.
     */
    public int searchIVStatus = View.GONE;

    /**
     * 根据不同需求,在fragment中的search item中显示不同的内容
     * 并且每一个fragment的search action 所执行的行为 一般是相同的
     * 以这种方式统一调用. 在具体执行的时候如果有不同特殊行为,可以在自己类中实现
     */
    public int fragmentFlag = 0;

    /**
     * before init view
     */
    public abstract void beforeView();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        beforeView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.meeting_fragment, container, false);
        initView(rootView);
        // SpStorage is created after initView but before loadTabStrip, whose request through
        // getRemoteTypes reads the stored credentials.
        spStorage = new SpStorage(getActivity());
        loadTabStrip();
        return rootView;
    }


    public void initView(View rootView) {
        loadingTipsTV = (TextView) rootView.findViewById(R.id.loadingTipsTV);
        ImageView mSearchIv = (ImageView) rootView.findViewById(R.id.base_search_iv);
        mSearchIv.setVisibility(searchIVStatus);
        // A hidden icon gets no listener, so the search branch in onClick only runs when the icon
        // is visible.
        mSearchIv.setOnClickListener(searchIVStatus == View.GONE ? null : this);
        ImageView mBackIV = (ImageView) rootView.findViewById(R.id.base_back_btn);
        mBackIV.setOnClickListener(this);
        TextView titleTv = (TextView) rootView.findViewById(R.id.base_title_tv);
        // A null fragmentTitle falls back to the hosting activity's "fragmentTitle" extra.
        titleTv.setText(fragmentTitle == null ? getActivity().getIntent().getStringExtra("fragmentTitle") : fragmentTitle);
        mTabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
        mViewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // This keeps up to two pages on each side of the current one alive.
        mViewPager.setOffscreenPageLimit(2);
    }

    /**
     * 加载tab 类型
     */
    public abstract void loadTabStrip();

    public void getRemoteTypes(VolleyHttpObjectCallback<?> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("username", spStorage.getUsername());
        params.put("password", spStorage.getPassword());
        // The tab fragment's id is sent as "type" only when it is non-empty.
        if (!TextUtils.isEmpty(id)) {
            params.put("type", id);
        }
        params.put("method", methodKeyword);
        String address = ((MyApplication) getActivity().getApplication()).getCurrentAddress();
        HttpUtil.get(getActivity(), address, params, methodKeyword, false, callback);
    }

    public void initTabsAndViewPager() { //初始化
        loadingTipsTV.setVisibility(View.GONE);
        // The adapter receives the filled types and mFragments lists, so this must run after
        // loading finishes.
        mViewPager.setAdapter(new RemoteTypePageAdapter(getFragmentManager(), types, mFragments));
        mTabStrip.setViewPager(mViewPager);
    }

    public void clickSearchBT() {
        Intent intent = new Intent(getActivity(), TypeSearchActivity.class);
        intent.putExtra("actTitle", fragmentTitle);
        intent.putExtra("fragmentFlag", fragmentFlag);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_back_btn:
                Intent intent = new Intent();
                intent.putExtra("issuccess", false);
                // The result is code 100 with "issuccess" set to false.
                getActivity().setResult(100, intent);
                getActivity().finish();
                getActivity().onBackPressed();
                break;
            // Subclasses can override clickSearchBT to change what the search icon does.
            case R.id.base_search_iv: //process by every class
                clickSearchBT();
                break;
        }
    }
}
