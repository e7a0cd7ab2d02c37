/*
 * Factory that keeps the isMine flag in the fragment's arguments Bundle, which the system hands
 * back when it recreates the fragment.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 我的提问
 */
public class MyQuestionsFragment extends Fragment {

    public static MyQuestionsFragment newInstance(boolean isMine) {
        MyQuestionsFragment fragment = new MyQuestionsFragment();
        Bundle args = new Bundle();
        args.putBoolean("isMine", isMine);
        fragment.setArguments(args);
        return fragment;
    }
}
