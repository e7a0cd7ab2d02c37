package com.prisavan.fragments;

import android.support.v4.app.Fragment;

/**
 * 我的
 */
public class MyFragment extends Fragment {
}
