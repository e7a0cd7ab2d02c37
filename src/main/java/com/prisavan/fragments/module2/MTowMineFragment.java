package com.prisavan.fragments.module2;

import android.support.v4.app.Fragment;

/**
 * 我的（题库模板 3）
 */
public class MTowMineFragment extends Fragment {
}
