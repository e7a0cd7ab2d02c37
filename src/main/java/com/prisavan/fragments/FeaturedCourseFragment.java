package com.prisavan.fragments;

import android.support.v4.app.Fragment;

/**
 * 精选课程
 */
public class FeaturedCourseFragment extends Fragment {
}
