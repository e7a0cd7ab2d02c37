package com.prisavan.fragments.module2;

import com.prisavan.fragments.HomePageFragment;

/**
 * 发现（题库模板 3 的首页）
 */
public class FindFragment extends HomePageFragment {
}
