package com.prisavan.fragments;

import android.support.v4.app.Fragment;

/**
 * 公开课
 */
public class PublicClassFragment extends Fragment {
}
