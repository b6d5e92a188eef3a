/*
 * Hosts a tabbed pager with one ProjectFactoryFragment per ProjectType entry, each built with its
 * index as the type string, and with tab titles taken from ProjectType.getName. The selected page
 * index is kept in mType and passed to SearchActivity when the search icon is tapped. A true
 * "hidden" argument makes the back button invisible; otherwise tapping it finishes the activity.
 */
package com.lt.pms.yl.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lt.pms.yl.R;
import com.lt.pms.yl.activity.SearchActivity;
import com.lt.pms.yl.enums.ProjectType;
import com.lt.pms.yl.ui.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class ProjectFragment extends BaseFragment implements View.OnClickListener {
	private ImageView mBackIv;
	private ImageView mSearchIv;
	
	private PagerSlidingTabStrip mTabStrip;
	private ViewPager mViewPager;
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	/**
	 * Index of the selected tab; starts at 0 and changes only in onPageSelected.
	 */
	private int mType;
	
	public static Fragment newInstance(boolean hidden) {
		Fragment f = new ProjectFragment();
		Bundle b = new Bundle();
		b.putBoolean("hidden", hidden);
		f.setArguments(b);
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.project_fragment, container , false);
		initView(view);
		initFragment();
		return view;
	}
	
	private void initView(View view) {
		boolean hidden = getArguments().getBoolean("hidden");
		mBackIv = (ImageView) view.findViewById(R.id.base_back_btn);
		if (hidden) {
			// INVISIBLE keeps the button's space in the title bar, and no click listener is
			// attached.
			mBackIv.setVisibility(View.INVISIBLE);
		}else {
			mBackIv.setOnClickListener(this);
		}
		mSearchIv = (ImageView) view.findViewById(R.id.base_search_iv);
		mSearchIv.setOnClickListener(this);
		TextView titleTv = (TextView) view.findViewById(R.id.base_title_tv);
		titleTv.setText(getString(R.string.pms_project_title));
		mTabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
		mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
		// Keeps two pages on each side of the current one alive, so their lists are not rebuilt
		// when swiping between nearby tabs.
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
		// The page listener is set on the tab strip, not on the pager, before the strip is bound
		// to the pager.
		mTabStrip.setOnPageChangeListener(new MyPagerListener());
		
		mTabStrip.setViewPager(mViewPager);
	}
	
	private void initFragment() {
		int count = ProjectType.getLength();
		for (int i = 0; i < count; i++) {
			// The string index "0", "1" and so on matches the pager position, so getItem(position)
			// returns the fragment for ProjectType position.
			mFragments.add(ProjectFactoryFragment.newFragment("" + i));
		}
	}

	

	@Override
	public void onClick(View v) {
		if (v == mBackIv) {
			getActivity().finish();
		}else if (v == mSearchIv) {
			Intent intent = new Intent(getActivity(), SearchActivity.class);
			// Sent as an int extra holding the selected tab index.
			intent.putExtra("type", mType);
			startActivity(intent);
		}
	}
	
	private class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return ProjectType.getName(position);
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}

		@Override
		public int getCount() {
			// Must equal the size of mFragments; both come from ProjectType.getLength, otherwise
			// getItem would index past the list.
			return ProjectType.getLength();
		}
		
	}
	
	private class MyPagerListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			mType = position;
		}
		
	}
}
