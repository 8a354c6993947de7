/*
 * The home tab: BaseMainFragment with its five channel menus named. The names are set before
 * BaseMainFragment.onActivityCreated gives the pager its adapter, so the adapter finds the five
 * ContentFragments; their order follows ContentFragment's CHANNEL_ID list.
 */
package com.melberel.project.app.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;

import java.util.ArrayList;

public class MainFragment extends BaseMainFragment {

    private static final String[] CHANNEL_NAMES = {"要闻动态", "政策法规", "扶贫动态", "通知公告", "典型经验"};

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        ArrayList<String> menus = new ArrayList<>();
        for (String name : CHANNEL_NAMES) {
            menus.add(name);
        }
        setMenus(menus);
        super.onActivityCreated(savedInstanceState);
    }
}
