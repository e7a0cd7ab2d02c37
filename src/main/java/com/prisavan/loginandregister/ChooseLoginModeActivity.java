package com.prisavan.loginandregister;

import android.app.Activity;

/**
 * 选择登录方式（完整应用的页面，此处只需能打开）
 */
public class ChooseLoginModeActivity extends Activity {
}
