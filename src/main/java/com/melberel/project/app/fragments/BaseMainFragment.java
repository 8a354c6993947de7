/*
 * Hosts a row of TopMenu tabs above a ViewPager of ContentFragment pages and keeps the two in
 * step. onCreateView inflates the layout and wires the pager and the search button. setMenus then
 * labels each TopMenu child, creates one ContentFragment per tab with page ids counted from 1, and
 * selects the first tab; it needs mMenuContainer, so it must run after onCreateView. A tab click
 * and a pager selection both go through updateMenuActiveState, and a selection also asks that
 * page's fragment to load. mMenuList and fragments share indexes, so tab i is page i.
 */
package com.melberel.project.app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenvero.project.demo.R;
import com.melberel.project.app.MainActivity;
import com.melberel.project.app.SearchActivity;
import com.melberel.project.widget.TopMenu;

import java.util.ArrayList;

public abstract class BaseMainFragment extends Fragment {

    /**
     * Set in onActivityCreated; the search click listener uses it to start SearchActivity.
     */
    private MainActivity mainActivity;

    protected ArrayList<TopMenu> mMenuList = new ArrayList<>();
    protected LinearLayout mMenuContainer;
    protected ViewPager mViewPager = null;
    /**
     * Filled by setMenus with one page per tab; the adapter reads this list on each call.
     */
    public ArrayList<ContentFragment> fragments = new ArrayList<>();


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mainActivity = (MainActivity) getActivity();
        // Uses the child fragment manager because the pages live inside this fragment; mViewPager
        // was already set in onCreateView, which runs before this callback.
        mViewPager.setAdapter(new MyFragmentAdapter(getChildFragmentManager()));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.base_main_fragment_layout, null);
        mMenuContainer = (LinearLayout) view.findViewById(R.id.main_fragment_sub_menu_container);
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mViewPager.addOnPageChangeListener(onPageChangeListener);
        mViewPager.setCurrentItem(0);
        // Keeps up to ten pages on each side of the current one alive, so pages that have loaded
        // are not destroyed when the user swipes away.
        mViewPager.setOffscreenPageLimit(10);
        view.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.startActivity(new Intent(mainActivity, SearchActivity.class));
            }
        });
        return view;
    }


    /**
     * menus needs at least as many strings as the container has TopMenu children; extra strings
     * are ignored. Each child gets its index as tag, which menuOnClickListener reads back. An
     * empty container makes fragments.get(0) throw, and a second call appends to mMenuList and
     * fragments again.
     */
    public void setMenus(ArrayList<String> menus) {
        int index = 0;
        int length = mMenuContainer.getChildCount();
        for (int i = 0; i < length; i++) {
            TopMenu topMenu = (TopMenu) mMenuContainer.getChildAt(i);
            topMenu.setOnClickListener(menuOnClickListener);
            topMenu.setMenuText(menus.get(i));
            topMenu.setTag(index);
            mMenuList.add(topMenu);
            ContentFragment content = new ContentFragment();
            // Page ids start at 1: child 0 gets id 1 and child 4 gets id 5, and ContentFragment
            // uses the id to pick its channel.
            content.setPageId(index + 1);
            fragments.add(content);
            index++;
        }
        // Page 0 is loaded explicitly here; later pages load through onPageSelected as they are
        // shown.
        fragments.get(0).updateData();
        mMenuList.get(0).setActive(true);
        onMenuClick(0);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Leaves only the tab at position active; a position outside the list leaves every tab
     * inactive.
     */
    private void updateMenuActiveState(int position) {
        for (int i = 0; i < mMenuList.size(); i++) {
            if (position == i) {
                mMenuList.get(i).setActive(true);
            } else {
                mMenuList.get(i).setActive(false);
            }
        }
    }

    /**
     * Subclasses may override this. By default it moves the pager, which fires onPageSelected and
     * loads the page when the page changes.
     */
    protected void onMenuClick(int position) {
        mViewPager.setCurrentItem(position);
    }

    /**
     * getCount reads fragments.size() on each call, so the pager offers as many pages as setMenus
     * created.
     */
    class MyFragmentAdapter extends FragmentPagerAdapter {

        public MyFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        // Runs for swipes and for setCurrentItem alike. ContentFragment.updateData acts only on
        // its first call, so returning to a page does not reload it.
        @Override
        public void onPageSelected(int position) {
            updateMenuActiveState(position);
            fragments.get(position).updateData();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private View.OnClickListener menuOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the Integer index stored by setMenus; if this listener were attached to a
            // view with no such tag, the unboxing would fail.
            int position = (int) v.getTag();
            updateMenuActiveState(position);
            onMenuClick(position);
        }
    };
}
