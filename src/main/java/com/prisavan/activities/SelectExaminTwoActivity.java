package com.prisavan.activities;

import android.app.Activity;

/**
 * 选择考试（完整应用的页面，此处只需能打开）
 */
public class SelectExaminTwoActivity extends Activity {
}
