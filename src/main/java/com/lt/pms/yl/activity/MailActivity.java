package com.lt.pms.yl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lt.pms.yl.R;
import com.lt.pms.yl.fragment.MailFragment;
import com.lt.pms.yl.ui.PagerSlidingTabStrip;

/**
 * 邮件：每个菜单（menu_id 1 收件箱，2 发件箱）一页MailFragment，添加按钮写邮件
 */
public class MailActivity extends BaseActivity {

	private static final String[] MENUS = {"收件箱", "发件箱"};

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.supplier);
		init();
		initTitleLayout("邮件");
		setAddClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MailActivity.this, AddMailActivity.class));
			}
		});
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public CharSequence getPageTitle(int position) {
				return MENUS[position];
			}

			@Override
			public Fragment getItem(int position) {
				return MailFragment.newInstance("" + (position + 1));
			}

			@Override
			public int getCount() {
				return MENUS.length;
			}
		});
		((PagerSlidingTabStrip) findViewById(R.id.tabs)).setViewPager(viewPager);
		showContent();
	}
}
