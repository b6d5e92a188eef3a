/*
 * Shows supplier categories as tabs over a ViewPager. onCreate sets the layout, calls initView and
 * then getData. getData requests "getSupplierMenus" with the stored credentials. On success it
 * parses the menus, attaches a pager adapter that makes one SupplierFragment per menu, binds the
 * tab strip and shows the content; on failure it shows the error state.
 */
package com.lt.pms.yl.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.android.volley.util.VolleyHttpCallback;
import com.lt.pms.yl.R;
import com.lt.pms.yl.fragment.GoodsFragment;
import com.lt.pms.yl.fragment.SupplierFragment;
import com.lt.pms.yl.model.SupplierMenu;
import com.lt.pms.yl.ui.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SupplierActivity extends BaseActivity {

    public static final String TAG = SupplierActivity.class.getSimpleName();

    private PagerSlidingTabStrip mTabStrip;
    private ViewPager mViewPager;

    private List<Fragment> mFragments = new ArrayList<>();
    private List<SupplierMenu> mMenus = new ArrayList<>();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.supplier);
        mFragments.add(GoodsFragment.newInstance("1"));
        mFragments.add(SupplierFragment.newInstance("2"));
        initView();
        getData();
    }

    private void initView() {
        init();
        initTitleLayout("合格供货商");
        mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // Keeps up to two pages on either side alive, so neighbouring tabs are not rebuilt while
        // swiping.
        mViewPager.setOffscreenPageLimit(2);
    }

    @Override
    protected void getData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("username", getUsername());
        params.put("password", getPassword());
        params.put("method", "getSupplierMenus");
        get(this, params, TAG, false, new VolleyHttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // The parsed list replaces the empty initial one before the adapter is created,
                // because the adapter's count, titles and pages all read mMenus.
                mMenus = SupplierMenu.parseJson(response);
                mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
                // The tab strip is bound only after the pager has an adapter, since it builds its
                // tabs from that adapter's titles.
                mTabStrip.setViewPager(mViewPager);
                showContent();
            }

            @Override
            public void onFailure(Exception e) {
                showError();
            }
        });
    }

    /**
     * Position n gives the tab title and a fresh SupplierFragment built from menu n's id.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mMenus.get(position).getName();
        }

        @Override
        public Fragment getItem(int position) {
            return SupplierFragment.newInstance(mMenus.get(position).getId());
        }

        @Override
        public int getCount() {
            return mMenus.size();
        }
    }
}
