package com.prisavan.fragments.bktk_module;

import android.support.v4.app.Fragment;

/**
 * 题库
 */
public class QuestionBankFragment extends Fragment {
}
