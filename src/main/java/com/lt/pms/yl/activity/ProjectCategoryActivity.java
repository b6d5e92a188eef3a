/*
 * Shows one project's sections as swipeable tabs built from a navigation list. The list is fetched
 * from the server and cached per project id, and the cache is used when the request fails. Each
 * entry's type picks which category fragment is added. The page listener copies the selected
 * entry's type and isadd flag into mType and mIsAdd. Those two fields decide whether the more
 * button is visible and what its popup menu holds; its add and search items open the matching
 * screens for the current section.
 */
package com.lt.pms.yl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.util.VolleyHttpCallback;
import com.lt.pms.yl.R;
import com.lt.pms.yl.db.NavigationDao;
import com.lt.pms.yl.fragment.category.CategoryBidFragment;
import com.lt.pms.yl.fragment.category.CategoryChangeFragment;
import com.lt.pms.yl.fragment.category.CategoryContractFragment;
import com.lt.pms.yl.fragment.category.CategoryCostFragment;
import com.lt.pms.yl.fragment.category.CategoryDataFragment;
import com.lt.pms.yl.fragment.category.CategoryInfoFragment;
import com.lt.pms.yl.fragment.category.CategoryMonthlyFragment;
import com.lt.pms.yl.fragment.category.CategoryPlanFragment;
import com.lt.pms.yl.fragment.category.CategoryQualityFragment;
import com.lt.pms.yl.model.Navigation;
import com.lt.pms.yl.ui.PagerSlidingTabStrip;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjectCategoryActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = ProjectCategoryActivity.class.getSimpleName();
	private String mProjectName;
	private String mProjectId;
	private ViewPager mViewPager;
	private PagerSlidingTabStrip mTabStrip;
	private List<Navigation> mNavList;
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	private ImageView mMoreIv;
	/**
	 * Set from the selected tab's navigation entry by onPageSelected, and read by prepareMenu and
	 * the menu click handler.
	 */
	private int mIsAdd;
	private int mType;
	/**
	 * Created on the first tap and reused; its items are rebuilt on every show.
	 */
	private PopupMenu mPopupMenu;
	private NavigationDao mDao;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.project_category);
		mDao = new NavigationDao(this);
		
		initView();
		getData();
	}
	//初始化控件
	private void initView(){
		init();
		mProjectId = getIntent().getStringExtra("id");
		mProjectName = getIntent().getStringExtra("name");
		
		initTitleLayout(mProjectName);
		mMoreIv = (ImageView) findViewById(R.id.base_more_btn);
		// Hidden until the tabs arrive; initData then runs onPageSelected for the first page.
		mMoreIv.setVisibility(View.INVISIBLE);
		mMoreIv.setOnClickListener(this);
		
		mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
	}
	private void getDBData() {
		// Used only after a failed request. An empty or missing cached copy shows the error view,
		// and unparseable JSON is only logged.
		String json = mDao.getDataById(mProjectId);
		if(!TextUtils.isEmpty(json)){
			try {
				JSONObject response = new JSONObject(json);
				mNavList = Navigation.parse(response);
				initData();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			showError();
		}
	}
	@Override
	public void getData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", getUsername());
		params.put("password", getPassword());
		params.put("method", "getProjectNavigations");
		get(this, params, TAG, false,  new VolleyHttpCallback(){
			@Override
			public void onSuccess(JSONObject response) {
				mNavList = Navigation.parse(response);
				// An empty navigation list shows the no-data view and leaves the existing cache
				// untouched; otherwise the cache for this project is replaced before the tabs are
				// built.
				if(mNavList.size()==0){
					showNoData();
				}else{
					mDao.deleteById(mProjectId);
					mDao.saveData(response.toString(),mProjectId);
					initData();
				}
			}

			@Override
			public void onFailure(Exception e) {
				getDBData();
			}
		});
	}
	private void initData() {
		initFragment();
	    // Fragments must exist before the adapter is set, because the adapter reads them by
	    // position.
	    mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
	    mTabStrip.setOnPageChangeListener(new MyPagerListener());
	    mTabStrip.setViewPager(mViewPager);
	    // Setting the listener does not report the page already selected, so it is called here to
	    // set mType, mIsAdd and the more button.
	    new MyPagerListener().onPageSelected(mViewPager.getCurrentItem());
	    
	    showContent();
	}
	private void initFragment() {
		// Each type from 0 to 8 adds its own fragment with the project id and the type as a
		// string; any other type adds nothing.
		for(Navigation n: mNavList){
			switch (n.getType()) {
			case 0://项目信息
				mFragments.add(CategoryInfoFragment.newInstance(mProjectId, "0"));
				break;
			case 1://项目任务
				mFragments.add(CategoryPlanFragment.newInstance(mProjectId, "1"));
				break;
			case 2://项目资料
				mFragments.add(CategoryDataFragment.newInstance(mProjectId, "2"));
				break;
			case 3://投标管理
				mFragments.add(CategoryBidFragment.newInstance(mProjectId, "3"));
				break;
			case 4://合同管理
				mFragments.add(CategoryContractFragment.newInstance(mProjectId, "4"));
				break;
			case 5://月计量管理
				mFragments.add(CategoryMonthlyFragment.newInstance(mProjectId, "5"));
				break;
			case 6://变更管理
				mFragments.add(CategoryChangeFragment.newInstance(mProjectId, "6"));
				break;
			case 7://成本管理
				mFragments.add(CategoryCostFragment.newInstance(mProjectId, "7"));
				break;
			case 8://质量工作
				mFragments.add(CategoryQualityFragment.newInstance(mProjectId, "8"));
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		if(v == mMoreIv){
			showPopupMenu();
		}
	}
	private void showPopupMenu(){
		// The click listener and the forced-icon setting are applied once, when the popup is first
		// built.
		if(mPopupMenu==null){
			mPopupMenu = new PopupMenu(this, mMoreIv);
			
			setIconEnable();
			mPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					// Order 0 is the add item and order 1 the search item; both share item id 0,
					// so the order tells them apart.
					if(item.getOrder()==0){
						// Types 2, 5, 6 and 8 each open their own add screen with the project id;
						// type 5 also passes the type as a string.
						if(mType==2){
							Intent intent = new Intent(ProjectCategoryActivity.this,AddProjectDataActivity.class);
							intent.putExtra("id", mProjectId);
							startActivity(intent);
						}else if(mType==5){
							Intent intent = new Intent(ProjectCategoryActivity.this,AddMonthlyActivity.class);
							intent.putExtra("id", mProjectId);
							intent.putExtra("type", ""+mType);
							startActivity(intent);
						}else if(mType==6){
							Intent intent = new Intent(ProjectCategoryActivity.this,AddProjectChangeActivity.class);
							intent.putExtra("id", mProjectId);
							startActivity(intent);
						}else if(mType==8){
							Intent intent = new Intent(ProjectCategoryActivity.this,AddProjectQualityActivity.class);
							intent.putExtra("id", mProjectId);
							startActivity(intent);
						}
						overridePendingTransition(R.anim.activity_in, R.anim.staystill);
					}else{
						// Search receives the project id, name and type, with the type as an int.
						Intent intent = new Intent(ProjectCategoryActivity.this,SearchActivity.class);
						intent.putExtra("id", mProjectId);
						intent.putExtra("name", mProjectName);
						intent.putExtra("type", mType);
						startActivity(intent);
					}
					return true;
				}
			});
		}
		prepareMenu();
		mPopupMenu.show();
	}
	private void prepareMenu(){
		mPopupMenu.getMenu().clear();
		// For example, type 5 with isadd 1 gets only the add item, type 4 gets only search, and
		// type 2 with isadd 1 gets both.
		if(mIsAdd==1&&(mType==2||mType==5||mType==6||mType==8)){
			mPopupMenu.getMenu().add(0,0,0,"添加").setIcon(R.drawable.btn_add_normal);
		}
		switch (mType) {
		case 2:
			mPopupMenu.getMenu().add(0,0,1,"搜索").setIcon(R.drawable.btn_search_normal);
			break;
		case 4:
			mPopupMenu.getMenu().add(0,0,1,"搜索").setIcon(R.drawable.btn_search_normal);
			break;
		}
	}
	
	// Forces the popup menu to show item icons via reflection
	private void setIconEnable() { 
		try { 
			// Finds the declared field named mPopup and calls setForceShowIcon(true) on the helper
			// it holds. Any failure is only logged, and the menu then shows without forced icons.
			Field[] fields = mPopupMenu.getClass().getDeclaredFields();  
			for (Field field: fields) { 
				if ("mPopup".equals(field.getName())) { 
					field.setAccessible(true);
					Object menuPopupHelper = field.get(mPopupMenu); 
					Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
					Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class); 
					setForceIcons.invoke(menuPopupHelper, true);
					break; 
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	private class MyPagerAdapter extends FragmentPagerAdapter {
		
		public MyPagerAdapter(final FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public CharSequence getPageTitle(final int position) {
			// Titles and count come from mNavList while pages come from mFragments, so the two
			// lists are matched by position.
			return mNavList.get(position).getName();
		}

		@Override
		public Fragment getItem(final int position) {
			return mFragments.get(position);
		}

		@Override
		public int getCount() {
			return mNavList.size();
		}
	}
	private class MyPagerListener implements ViewPager.OnPageChangeListener{
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(final int position) {
			// Type 2 or 4 always shows the more button because it has a search item. Types 5, 6
			// and 8 show it only when isadd is 1; for example, type 6 with isadd 0 hides it.
			mType = mNavList.get(position).getType();
			mIsAdd = mNavList.get(position).getIsadd();
			if(mType==2||mType==4){
				mMoreIv.setVisibility(View.VISIBLE);
			}else{
				if(mIsAdd==1&&(mType==2||mType==5||mType==6||mType==8)){
					mMoreIv.setVisibility(View.VISIBLE);
				}else{
					mMoreIv.setVisibility(View.INVISIBLE);
				}
			}
			
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// Replaces the default close transition with the staystill and activity_out animations.
		overridePendingTransition(R.anim.staystill, R.anim.activity_out);
	}
}
