package com.prisavan.fragments;

import android.support.v4.app.Fragment;

/**
 * 班级学习
 */
public class MyClassFragment extends Fragment {
}
