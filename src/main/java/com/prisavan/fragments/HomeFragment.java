package com.prisavan.fragments;

/**
 * 首页
 */
public class HomeFragment extends HomePageFragment {
}
