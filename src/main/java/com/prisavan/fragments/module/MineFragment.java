package com.prisavan.fragments.module;

import android.support.v4.app.Fragment;

/**
 * 我的（模板 1）
 */
public class MineFragment extends Fragment {
}
