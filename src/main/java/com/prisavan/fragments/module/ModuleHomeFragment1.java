package com.prisavan.fragments.module;

import com.prisavan.fragments.HomePageFragment;

/**
 * 首页（模板 1）
 */
public class ModuleHomeFragment1 extends HomePageFragment {
}
