/*
 * Login screen that pairs a ViewPager with the base activity's tabs. Swiping calls setCurrentTab,
 * and a tab change reported by the base calls onTabChange, which moves the pager. The adapter
 * returns LoginFragment for position 0 and RegFragment otherwise, using fragments created once in
 * initContentView.
 */
package com.melberel.project.app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.fenvero.project.demo.R;
import com.melberel.project.app.fragments.LoginFragment;
import com.melberel.project.app.fragments.RegFragment;
import com.melberel.project.base.BaseTitleActivity;

public class LoginActivity extends BaseTitleActivity
		implements BaseTitleActivity.OnMainTabChangeListener {
	private ViewPager mViewPager = null;
	private LoginFragment loginFragment = null;
	private RegFragment regFragment = null;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setScreenTitle("登录");
		// Starts on tab 0, matching the pager's first page.
		setCurrentTab(0);
		setOnMainTabChangeListener(this);
	}

	@Override
	protected View initContentView() {
		View rootView = LayoutInflater.from(this).inflate(R.layout.activity_login, null);
		mViewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
		// getItem reads loginFragment and regFragment when it is called, not when the adapter is
		// created, so it sees the instances assigned just below.
		mViewPager.setAdapter(new MyFragmentAdapter(getSupportFragmentManager()));

		loginFragment = new LoginFragment();
		regFragment = new RegFragment();
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				setCurrentTab(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		return rootView;
	}

	@Override
	public void onTabChange(int tabIndex) {
		mViewPager.setCurrentItem(tabIndex);
	}

	class MyFragmentAdapter extends FragmentPagerAdapter {
		public MyFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			// Any position other than 0 maps to regFragment.
			return position == 0 ? loginFragment : regFragment;
		}

		@Override
		public int getCount() {
			return 2;
		}
	}
}
