package com.prisavan.fragments.bktk_module;

import android.support.v4.app.Fragment;

/**
 * 我的（模块项目 / 模板 4）
 */
public class MyBKTKFragment extends Fragment {
}
