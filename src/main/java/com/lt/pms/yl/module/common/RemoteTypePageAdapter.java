/*
 * Pages a fixed list of fragments, one per remote type, and uses the title of the type at the same
 * index as the tab title. The two lists are matched by position, so types needs at least as many
 * entries as fragments.
 */
package com.lt.pms.yl.module.common;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lt.pms.yl.bean.RemoteFragmentType;

import java.util.List;

/**
 * One page per remote type; the tab title is the type's title.
 */
public class RemoteTypePageAdapter extends FragmentPagerAdapter {
    private List<RemoteFragmentType> types;
    private List<Fragment> fragments;

    public RemoteTypePageAdapter(FragmentManager fm, List<RemoteFragmentType> types, List<Fragment> fragments) {
        super(fm);
        this.types = types;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The page count follows the fragment list, not the type list.
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return types.get(position).getTitle();
    }
}
