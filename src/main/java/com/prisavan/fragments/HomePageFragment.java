/*
 * Shared base for the home-tab fragments: it inflates fragment_home into the container without
 * attaching it, so the fragment manager adds the returned view itself.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisavan.R;

/**
 * 四个首页共用的页面（含 home_scrollview，点首页菜单时滚回顶部）
 */
public class HomePageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }
}
