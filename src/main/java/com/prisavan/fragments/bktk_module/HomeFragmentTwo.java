package com.prisavan.fragments.bktk_module;

import com.prisavan.fragments.HomePageFragment;

/**
 * 首页（模块项目 / 模板 4）
 */
public class HomeFragmentTwo extends HomePageFragment {
}
