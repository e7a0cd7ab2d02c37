package com.prisavan.fragments;

import android.support.v4.app.Fragment;

/**
 * 免费领取课程
 */
public class FreeCollarFragment extends Fragment {
}
